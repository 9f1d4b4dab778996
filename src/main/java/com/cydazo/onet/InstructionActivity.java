/*
 * Instructions screen: shows the instruction layout full-screen with no title bar, and its back
 * button finishes the activity.
 */
package com.cydazo.onet;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class InstructionActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView, so this call comes before the
		// layout is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.instruction);

		findViewById(R.id.backInstruction).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
