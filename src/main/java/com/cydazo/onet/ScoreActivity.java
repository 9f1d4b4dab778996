/*
 * Shows a score table read from DBAdapter's getAllData cursor, one row per record, spread over
 * four text views holding the row number, name, level and score columns. The view on the row whose
 * score equals the "highlight" intent extra is coloured yellow after all rows are appended. The
 * back button finishes the activity.
 */
package com.cydazo.onet;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ScoreActivity extends BaseActivity{
	public static final String HIGHLIGHT="highlight";
	private Button mBack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.score);
		
		TextView no=(TextView)findViewById(R.id.no);
		TextView name=(TextView)findViewById(R.id.name);
		TextView level=(TextView)findViewById(R.id.level);
		TextView score=(TextView)findViewById(R.id.score);
		// Defaults to -1 when the extra is absent, so no row matches unless a stored score equals
		// -1.
		int hlScore=getIntent().getIntExtra(HIGHLIGHT,-1);
		int hl=-1;
		
		int i=0;
		DBAdapter db=new DBAdapter(this);
		db.open();
		Cursor c=db.getAllData();
		if (c.moveToFirst()){
			do {
				no.append(Integer.toString(++i)+"\n");
				name.append(c.getString(0)+"\n");
				level.append(c.getString(1)+"\n");
				score.append(c.getString(2)+"\n");
				if (c.getInt(2)==hlScore){
					// i was already incremented, so i-1 is the 0-based line; a later equal score
					// overwrites this, so the last match wins.
					hl=i-1;
				}
			} while (c.moveToNext());
		}
		c.close();
		db.close();
		
		if (hl>=0){
			highlight(no,hl);
			highlight(name,hl);
			highlight(level,hl);
			highlight(score,hl);
		}
		
		mBack = (Button) findViewById(R.id.backScore);
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	// Colours the given line (0-based) of the text view yellow
	private void highlight(TextView tv, int line){
		String s=tv.getText().toString();
		int start=0;
		for(int i=0 ; i<line ; i++){
			start=s.indexOf('\n',start)+1;
			// indexOf gave -1 because there are too few lines, so the text is left unchanged.
			if (start==0)return;
		}
		int end=s.indexOf('\n',start);
		// Covers a final line without a trailing newline.
		if (end==-1) end=s.length();
		SpannableString span = new SpannableString(s);
		span.setSpan(new ForegroundColorSpan(Color.YELLOW), start , end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setText(span);
	}
}
