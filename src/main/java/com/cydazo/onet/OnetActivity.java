/*
 * Runs the main menu screen. Each button opens the play, score, instruction or credits screen,
 * toggles music, or asks to exit. The screen picks a portrait or landscape background both at
 * creation and when an orientation change is delivered here. Leaving through the exit dialog shows
 * an interstitial ad before finishing. The shared music player is released only when this activity
 * is really finishing.
 */
package com.cydazo.onet;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.appbrain.AppBrain;

public class OnetActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout mLayout;
	private Button mPlay;
	private Button mScore;
	private Button mInstruction;
	private Button mCredits;
	private Button mExit;
	private Button mMusic;	  

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.main);

		mPlay = (Button) findViewById(R.id.play);
		mPlay.setOnClickListener(this);

		mScore = (Button) findViewById(R.id.score);
		mScore.setOnClickListener(this);

		mInstruction = (Button) findViewById(R.id.instruction);
		mInstruction.setOnClickListener(this);

		mCredits = (Button) findViewById(R.id.credits);
		mCredits.setOnClickListener(this);

		mExit = (Button) findViewById(R.id.exit);
		mExit.setOnClickListener(this);

		mMusic = (Button) findViewById(R.id.sound);
		mMusic.setOnClickListener(this);
		
		mLayout = (RelativeLayout) findViewById(R.id.main_root);

		// Starts or pauses music to match the loaded config, then draws the icon from the same
		// flag.
		mApp.syncMusic();
		updateMusicIcon();

		// Any orientation value other than portrait, including undefined, gets the landscape
		// background.
		int value = getResources().getConfiguration().orientation;

		if (value == Configuration.ORIENTATION_PORTRAIT) {
			mLayout.setBackgroundResource(R.drawable.bg_main_p);
		} else {
			mLayout.setBackgroundResource(R.drawable.bg_main_l);
		}
	}

	@Override
	public void onClick(View v) {
		// Buttons are matched by identity against the fields set in onCreate.
		if (v == mPlay) {
			Intent i = new Intent(this, PlayActivity.class);
			startActivity(i);
		} else if (v == mScore) {
			Intent i = new Intent(this, ScoreActivity.class);
			startActivity(i);
		} else if (v == mInstruction) {
			Intent i = new Intent(this, InstructionActivity.class);
			startActivity(i);
		} else if (v == mCredits) {
			Intent j = new Intent(this, CreditActivity.class);
			startActivity(j);
		} else if (v == mExit) {
			// Exit goes through the same confirmation dialog as the back key.
			onBackPressed();
		} else if (v == mMusic) { 			
			mApp.toggleMusic();
			updateMusicIcon();			
		}
	}

	private void updateMusicIcon() {
		if (mMusic.getBackground() != null) {
			// Clearing the old drawable's callback detaches it from the button before it is
			// replaced.
			mMusic.getBackground().setCallback(null);
		}

		int rId = mConfig.mMusicEnabled ? R.drawable.sound1 : R.drawable.sound0;
		mMusic.setBackgroundResource(rId);           
	}

	@Override
	protected void onResume() {
		super.onResume();
		// BaseActivity.onResume has just reloaded the config, so the icon follows the stored music
		// flag.
		updateMusicIcon();
	}

	@Override
	public void onBackPressed() {
		new AlertDialog.Builder(this).setMessage(R.string.exit_confirm)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Shown with this activity as host, just before the activity finishes.
						AppBrain.getAds().showInterstitial(OnetActivity.this);
						finish();
					}
				}).setNegativeButton(R.string.no, null).show();
	}

	@Override
	protected void onDestroy() {
		// A destroy that is not a finish, such as a recreation, keeps the player so the music
		// continues.
		if (isFinishing()) {
			mApp.releaseMusicPlayer();
		}
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			mLayout.setBackgroundResource(R.drawable.bg_main_p);            
		} else {
			mLayout.setBackgroundResource(R.drawable.bg_main_l);            
		}
		// The base class then re-inflates the ad banner.
		super.onConfigurationChanged(newConfig);
	}    
}
