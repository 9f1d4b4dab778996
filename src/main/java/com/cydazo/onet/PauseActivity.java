/*
 * Shows the pause screen over a running game, binds its orientation, music, sound and hint widgets
 * to the shared mConfig, and reports the player's choice back as an activity result. onCreate
 * reads the score passed in, installs the listeners and then fills the widgets from mConfig.
 * Resume returns RESULT_OK, restart returns RESULT_RESTART after a confirmation, and main menu
 * returns RESULT_MAIN_MENU, asking first only when the score is not zero.
 */
package com.cydazo.onet;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.Spinner;
import android.widget.ToggleButton;

public class PauseActivity extends BaseActivity {
	
	public static final String SCORE = "score";
	
	/**
	 * Result codes read by PlayActivity.onActivityResult: main menu finishes the game, and restart
	 * starts again at level 1.
	 */
	public static final int RESULT_MAIN_MENU = 100;
	public static final int RESULT_RESTART = 101;
	
	private Spinner mOrientation;
	private ToggleButton mMusic;
	private ToggleButton mSound;
	private ToggleButton mHint;
	private Button mResume;
	private Button mRestart;
	private Button mMainMenu;
	
	private int mScore;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        // The no-title feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        setContentView(R.layout.pause);

        // Default result, so leaving by Resume or the back key returns RESULT_OK; the caller
        // ignores it and the game carries on through its onResume.
        setResult(RESULT_OK);
        
        mOrientation = (Spinner) findViewById(R.id.orientation);
        mMusic = (ToggleButton) findViewById(R.id.music);
        mSound = (ToggleButton) findViewById(R.id.sound);
        mHint = (ToggleButton) findViewById(R.id.hint);
        mResume = (Button) findViewById(R.id.resume);
        mRestart = (Button) findViewById(R.id.restart);
        mMainMenu = (Button) findViewById(R.id.main_menu);
        
        Bundle extras = getIntent().getExtras();  
        // A missing score key reads as 0, which lets main menu leave without a dialog.
        mScore = extras.getInt(SCORE, 0);
        
        // Listeners are installed before updateView, so a toggle whose state changes there fires
        // its listener; it only writes back the value just read from mConfig, though the music one
        // also calls mApp.syncMusic.
        initHandlers();
        updateView();
    }
    
    /* 
     * Widget sizes are only known once the layout has been rendered.
     * Hide the logo when the buttons don't get their full size.
     */
    @Override
	public void onWindowFocusChanged (boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus) {
		    if(mMusic.getHeight() != mSound.getHeight() || mResume.getHeight() == 0) {
		    	findViewById(R.id.logo).setVisibility(View.GONE);
		    }
		}
	}
    
    void initHandlers() {
    	mResume.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
    	});
    	mRestart.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(PauseActivity.this)
					.setMessage(R.string.restart_confirm)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							setResult(RESULT_RESTART);
							finish();
						}
					})
					.setNegativeButton(R.string.no, null)
					.show();
			}
    	});
    	mMainMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a score of 0 there is nothing to lose, so main menu closes at once.
				if(mScore == 0) {
					setResult(RESULT_MAIN_MENU);
					finish();
				} else {
					new AlertDialog.Builder(PauseActivity.this)
						.setMessage(R.string.main_menu_confirm)
						.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								setResult(RESULT_MAIN_MENU);
								finish();
							}
						})
						.setNegativeButton(R.string.no, null)
						.show();
				}
			}
    	});
        // The spinner position is stored as is; PlayActivity.onResume compares it with the
        // Config.ORIENTATION_* constants, so the spinner's entry order has to match them.
        mOrientation.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// save the orientation setting
				mConfig.mOrientation = position;
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
        });
        mMusic.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// toggle the music setting
				mConfig.mMusicEnabled = isChecked;
				// update the music state
				mApp.syncMusic();
			}
        });
        // Sound and hint changes only take effect when the game reads mConfig again: sound at each
        // playSound call, and hint visibility in updateConfig on resume.
        mSound.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// toggle the sound setting				
				mConfig.mSoundEnabled = isChecked;
			}
        });
        mHint.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// toggle the hint setting				
				mConfig.mHintEnabled = isChecked;
			}
        });
    }
    
    private void updateView() {
    	// mConfig.mOrientation is used directly as the spinner index.
    	mOrientation.setSelection(mConfig.mOrientation);
		mMusic.setChecked(mConfig.mMusicEnabled);
		mSound.setChecked(mConfig.mSoundEnabled);
		mHint.setChecked(mConfig.mHintEnabled);
	}
}
