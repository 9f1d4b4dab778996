package com.cydazo.onet;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.cydazo.onet.OnetView.GameListener;

/**
 * Game screen. Time is counted in ticks of 1000/15 = 66 ms, so 15 ticks make about one second.
 * Every "timeleft" and "lastmatch" value is in ticks.
 */
public class PlayActivity extends BaseActivity {

	// Ad Views
	private AdView mAdView;
	private ViewGroup mAdContTop;
	private ViewGroup mAdContBottom;	
	
	private OnetView mOnet;
	private ProgressBar mTimer;

	private TextView mScore;
	private TextView mBonus;
	private TextView mHintText;
	
	private Button mPauseButton;
	private Button mHintButton;
	
	private boolean mPaused = false; 

	private View mNextAd; // pre-loaded ad view 
	
	private SoundPool mSoundPool;
	private int mSelectSound;
	private int mMatchSound;
	private int mMissSound;
	private int mRandomSound;
	private int mFinishSound;

	private static final int MAX_DURATION = 420;	// max: 7 minutes
	private static final int MAX_LEVEL = 5;			// max level: 5
	private static final int HINT_COUNT = 5;		// 5 hint per game
	private static final int BASIC_SCORE = 20;		// min score for each match
	private static final int BONUS_SCORE = 10;		// max. bonus score per match
	private static final int BONUS_TIME = 20;		// time in seconds over which the bonus drops to zero
	private static final int UPDATE_FREQ = 15;		// ticks per second (15fps)

	/**
	 * Indexed by level-1, so level must stay in 1..5. Portrait swaps width and height.
	 */
	private static final int[] ONET_WIDTH = {8, 10, 13, 16, 16};
	private static final int[] ONET_HEIGHT = {5, 6, 8, 9, 9};	
	
	private final Game mGame = new Game();
	
	private Handler mHandler = new Handler() ;
		
	/**
	 * Each run is one tick and re-posts itself until time runs out. While paused it does not
	 * re-post, so the chain must be restarted with startTimer.
	 */
	private Runnable myTimer = new Runnable() {
	   public void run() { 
		   if(!mPaused) {
			   mGame.timeleft--;
			   mTimer.setProgress(mGame.timeleft);
			   if(mGame.timeleft <= 0) {
				   	gameOver();
			   } else {
			   		startTimer();
			   }
		   }
	 	} 
	};	
	
    final GameListener gamelistener = new GameListener() {
		@Override
		public void onSelected() {
			playSound(mSelectSound);			
		}
		@Override
		public void onMatch() {
			playSound(mMatchSound);
			int bonus;
			// Ticks since the previous match. With BONUS_TIME*UPDATE_FREQ = 300, a match after
			// 150 ticks earns 10 - 10*150/300 = 5, plus 20 = 25. From 300 ticks on, only the basic
			// 20 is earned.
			int elapsed = mGame.lastmatch - mGame.timeleft;
			mGame.lastmatch = mGame.timeleft;
			if(mOnet.isHinted()) {
				// A hinted match earns no basic score and costs -3*20/2 = -30.
				bonus = -3*BASIC_SCORE/2;
			} else {
				bonus = Math.max(0, BONUS_SCORE - BONUS_SCORE * elapsed / (BONUS_TIME*UPDATE_FREQ));
				bonus += BASIC_SCORE;
			}
			if(mGame.model.isFinished()) {
				// For example, 1500 ticks left adds 1500/15 = 100.
				bonus += mGame.timeleft/UPDATE_FREQ;					// + 1 score for each remaining second 
				// Stops the timer before the level-complete dialog appears.
				mPaused = true;
			} else {
				gravitate();					
			}
			final int finalBonus = bonus;
			runOnUiThread(new Runnable() {
				public void run() {
					if(finalBonus != 0) addBonus(finalBonus);
					updateScore();
					if(mGame.model.isFinished() && mGame.timeleft > 0) {
						// check next level, which plays the finish sound
						nextLevel();
					}
				}
			});
		}
		@Override
		public void onMissed() {
			playSound(mMissSound);			
		}
		@Override
		public void onRandomize() {
			playSound(mRandomSound);			
		}
    };    
    
	final Runnable bonusCallback = new Runnable() {
	  public void run() { 
		  	// The score is clamped at 0, so hint penalties never make it negative.
		  	mGame.score = Math.max(0, mGame.score + mGame.bonus);
		  	mGame.bonus = 0;
		  	updateScore();
	    } 
	};
		
    private final OnClickListener onPause = new View.OnClickListener() {           
        public void onClick(View v) {  
        	onBackPressed();
        }
    };
    
    private final OnClickListener onHint = new View.OnClickListener() {           
        public void onClick(View v) {  
        	// Pressing again while a hint is showing does nothing and costs nothing.
        	if(!mOnet.isHinted()) {
	        	if(mGame.hint>0) {
	        		mGame.hint--;
	        		mOnet.showHint();
	        		updateHint();
	        	} else {
	    			Toast.makeText(PlayActivity.this, "No more hint", Toast.LENGTH_SHORT).show();
	        	}
        	}
        }
    };
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play);
        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        mOnet = (OnetView) findViewById(R.id.onet);
        mTimer = (ProgressBar) findViewById(R.id.timer);
        mScore = (TextView) findViewById(R.id.score);
        mBonus = (TextView) findViewById(R.id.bonus);
        mPauseButton = (Button) findViewById(R.id.pause);
        mHintButton = (Button) findViewById(R.id.hintButton);
        mHintText = (TextView) findViewById(R.id.hintText);
        
        mAdView = (AdView) findViewById(R.id.ad_view);
        mAdContTop = (ViewGroup) findViewById(R.id.ad_container_top);
        mAdContBottom = (ViewGroup) findViewById(R.id.ad_container_bottom);
        
        mOnet.setListener(gamelistener);
        
        if(savedInstanceState == null) {
	        startLevel(1);
        } else {
			mGame.score = savedInstanceState.getInt("score");
			mGame.level = savedInstanceState.getInt("level");
			mGame.timeleft = savedInstanceState.getInt("timeleft");
			mGame.lastmatch = savedInstanceState.getInt("lastmatch");
			mGame.hint = savedInstanceState.getInt("hint");
			mGame.gameOver = savedInstanceState.getBoolean("gameOver");
			boolean portrait = savedInstanceState.getBoolean("portrait");
			// A restored level outside 1..5 would index past the size tables.
			int width = portrait ? ONET_HEIGHT[mGame.level-1] : ONET_WIDTH[mGame.level-1]; 
			int height = portrait ? ONET_WIDTH[mGame.level-1] : ONET_HEIGHT[mGame.level-1];
	        mGame.model = new OnetModel(width, height,
	        		savedInstanceState.getIntArray("model")
	        		);
	        mOnet.setModel(mGame.model);
	        
	        // 10 seconds delay before preloading the next ad
	        preloadAdDelayed();
	        updateView();
        }
        // At most 2 sounds play at once.
        mSoundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        mSelectSound = mSoundPool.load(this, R.raw.select, 1);
        mMatchSound = mSoundPool.load(this, R.raw.match, 1);
        mMissSound = mSoundPool.load(this, R.raw.miss, 1);
        mRandomSound = mSoundPool.load(this, R.raw.random, 1);
        mFinishSound = mSoundPool.load(this, R.raw.finish, 1);
        
        mPauseButton.setOnClickListener(onPause);
        mHintButton.setOnClickListener(onHint);
        
        // Called by hand because the system only calls it on a change. It sets the grid
        // orientation and ad placement for the current screen, so mGame.model must already be set.
        onConfigurationChanged(getResources().getConfiguration());
        // Lets a restored activity resume a finished game or a finished level.
        if(mGame.gameOver) {
        	gameOver();
        } else if(mGame.model.isFinished()) {
        	nextLevel();
        }
    }
        
    /**
     * Preload the next ad after a delay.
     */
	private void preloadAdDelayed() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
		        	preloadAd();
			}
		},10000);
	}
	
	/**
	 * Preload the next ad
	 */
	private void preloadAd() {
        // Inflated only once until nextAd takes it. Handing it off and clearing it keeps one view
        // from being added to two parents.
        if(mNextAd == null) {
        	// inflate the medium rectangle ad layout
        	mNextAd = getLayoutInflater().inflate(R.layout.ad_iab_mrect, null);
        }
	}
	
	/**
	 * Retrieve the next ad view
	 * @return next ad view
	 */
	private View nextAd() {
		preloadAd();
		View ad = mNextAd;
		mNextAd = null;
		return ad;
	}
	
	private void startLevel(int level) {
		// Only level 1 resets score, bonus and hints. Later levels carry them over.
		if(level == 1) {
			mGame.score = 0;
			mGame.bonus = 0;
			mGame.hint = HINT_COUNT;
		} 
		mGame.level = level;		
        // 420 s * 15 = 6300 ticks.
        mGame.timeleft = MAX_DURATION*UPDATE_FREQ;
        // The first match bonus is measured from the start of the level.
        mGame.lastmatch = mGame.timeleft;
        mGame.model = new OnetModel(
        		ONET_WIDTH[mGame.level-1], ONET_HEIGHT[mGame.level-1]
        		);
        // laid out for the current screen, as onConfigurationChanged does
        mGame.model.setPortrait(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
        mOnet.setModel(mGame.model);
        updateView();
        // restart the timer
        startTimer();
 	}
	
	private void nextLevel() {
		mPaused = true;
		String message ="Good, you've finished level " + mGame.level;
		String button ="Next Level";
		if(mGame.level >= MAX_LEVEL) {
			message ="Congratulation, you've conquered Onet Fruit!";
			button ="Finish";
		}
		playSound(mFinishSound);
		
    	// Hide AD
		mAdView.setVisibility(View.INVISIBLE);
		
		// Not cancelable, so the game stays paused until the button is pressed.
		new AlertDialog.Builder(PlayActivity.this)
		.setCancelable(false)
		.setMessage(message)
		.setNeutralButton(button , new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mPaused = false;
				// Show AD again
				if(mAdView.getVisibility() == View.INVISIBLE) {
					mAdView.setVisibility(View.VISIBLE);
					mAdView.loadAd(new AdRequest());
				}
				if(mGame.level < MAX_LEVEL) {
					startLevel(mGame.level+1);	
				} else {
					gameOver();
				}
			}
		}).setView(nextAd())
		.show();
	}
	
	private void updateConfig() {
		mHintButton.setVisibility(mConfig.mHintEnabled?View.VISIBLE:View.GONE);
		mHintText.setVisibility(!mConfig.mHintEnabled?View.GONE:View.VISIBLE);
	}
	
	private void updateView() {
		mTimer.setMax(MAX_DURATION*UPDATE_FREQ);
		mTimer.setProgress(mGame.timeleft);
		updateScore();
		updateHint();
	}
	
	private void updateScore() {
		mScore.setText(mGame.score + "");
		if(mGame.bonus == 0) {
			mBonus.setText("");
		} else {
			// Shows the sign, for example "+25" or "-30".
			mBonus.setText(String.format("%+d", mGame.bonus));
		}
	}
	
	private void updateHint() {
		mHintText.setText(mGame.hint + "");
	}
	
	private void startTimer() {
		// Removing first keeps a single tick chain, however often this is called.
		mHandler.removeCallbacks(myTimer);
		mHandler.postDelayed(myTimer, 1000/UPDATE_FREQ);
	}
	
	private void gameOver() {
        DBAdapter db = new DBAdapter(this);
        // check high score data
        db.open(); 
       	Cursor data = db.getAllData();
       	Cursor minData = db.getMinData();
       	minData.moveToFirst();
       	
       	mPaused = true;
       	mGame.gameOver = true;
       	mAdView.setVisibility(View.INVISIBLE);
       	
       	// No score, or the table already holds 10 entries and this score is not above the lowest
       	// (column 3). Either way there is no name entry.
       	if(mGame.score == 0 || (	// the player hasn't done any moves yet
       			data.getCount()>=10 && 
       			mGame.score <= minData.getInt(3))) {
       		// game over
			new AlertDialog.Builder(this)
				.setCancelable(false)
				.setNeutralButton("Game Over",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).show();
       	} else {
       		// the dialog can't be canceled, so the lowest entry is removed right away
       		if(data.getCount()>=10) {
       			// remove the one has been replaced
       			db.deleteData(minData.getLong(0));
       		}
       		
    		View view = getLayoutInflater().inflate(R.layout.enter_name, null);
    		((LinearLayout) view.findViewById(R.id.ad_container)).addView(nextAd());
    		
    		final EditText ed = (EditText) view.findViewById(R.id.name);
    		ed.setSingleLine(true);
    		ed.setText(mConfig.mLastUser);
    		ed.selectAll();
			new AlertDialog.Builder(this).setCancelable(false)
				.setMessage("You're on top 10 highest score!")
				.setNeutralButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String user = ed.getText().toString().trim();
						// An empty name re-enters gameOver. With one entry already removed the
						// table holds fewer than 10, so the name dialog is shown again.
						if(user.length() == 0) {
							gameOver();
						} else {
							DBAdapter db = new DBAdapter(PlayActivity.this);
							db.open();
							db.insertData(user, mGame.level, mGame.score);
							mConfig.mLastUser = user;
							db.close();
			                // finish the play Activity
			                finish();
			                // and open HighScore Activity
							Intent scoreActivity = new Intent(getApplicationContext(), ScoreActivity.class);
		                	scoreActivity.putExtra(ScoreActivity.HIGHLIGHT, mGame.score);
							startActivity(scoreActivity);						
						}
					}
				}).setView(view)
				.show();
       	}
       	// The dialogs do not block, so this closes the handle while they are still open. The save
       	// path opens its own adapter.
       	data.close();
       	minData.close();
       	db.close();
	}
	
	private void gravitate() {
		// Level 4 rotates clockwise and level 5 counter-clockwise.
		final int[] gravities = {OnetModel.GRAVITY_ROTATE_CW, OnetModel.GRAVITY_ROTATE_CCW};
        if(mGame.level >= 4 && mGame.level <=5) {
        	mOnet.gravitate(gravities[mGame.level-4]);
        } else {
        	// Other levels reshuffle only when no matching pair is left.
        	if(!mGame.model.isPaired()) {
        		mOnet.randomize();
        	}
        }
	}
	
	public void playSound(int sound) {
		if(mConfig.mSoundEnabled) {
			// Full left and right volume, priority 1, no loop, normal rate.
			mSoundPool.play(sound, 1, 1, 1, 0, 1);
		}
	}
	
	private void addBonus(int bonus) {
		// Any pending bonus is folded in at once, clamped at 0 as in bonusCallback. The new one
		// shows for one second before bonusCallback adds it.
		mGame.score = Math.max(0, mGame.score + mGame.bonus);
		mGame.bonus = bonus;
		mHandler.removeCallbacks(bonusCallback);
		mHandler.postDelayed(bonusCallback, 1000);
	}
	
	/*
	 * Called when the back button is pressed
	 */
	@Override
	public void onBackPressed() {
		mPaused = true;					// pause the game
		// Stops the tick chain. onResume restarts it when the pause screen closes.
		mHandler.removeCallbacks(myTimer);
		Intent intent = new Intent(this, PauseActivity.class);
		intent.putExtra(PauseActivity.SCORE, mGame.score);
		startActivityForResult(intent, 0);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mPaused = true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// continue the game, unless it waits in the dialog of a finished level or game
		mPaused = mGame.gameOver || mGame.model.isFinished();
		// the orientation chosen by the pause screen spinner index
		switch(mConfig.mOrientation) {
		case Config.ORIENTATION_AUTO:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			break;
		case Config.ORIENTATION_LANDSCAPE:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		case Config.ORIENTATION_PORTRAIT:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		default:
			break;
		}
		updateConfig();
		// Restarts the ticks stopped by a pause. startTimer prevents a second chain; a paused tick
		// does not count.
		startTimer();
	}
	
	@Override
	protected void onDestroy() {
		mSoundPool.release();
		mSoundPool = null;
		super.onDestroy();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// the model is always saved in landscape layout, then turned back for the running screen
		boolean portrait = mGame.model.isPortrait();
        mGame.model.setPortrait(false);
		// a bonus still waiting for bonusCallback is saved folded in
		outState.putInt("score", Math.max(0, mGame.score + mGame.bonus));
		outState.putInt("level", mGame.level);
		outState.putInt("timeleft", mGame.timeleft);
		outState.putInt("lastmatch", mGame.lastmatch);
		outState.putInt("hint", mGame.hint);
		outState.putBoolean("gameOver", mGame.gameOver);
        outState.putIntArray("model", mGame.model.getData());
        mGame.model.setPortrait(portrait);
	}
	
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		// RESULT_OK from Resume has no case. The game goes on through onResume.
		switch(resultCode) {
		case PauseActivity.RESULT_MAIN_MENU:
			// Finish PlayActivity
			this.finish();
			break;
		case PauseActivity.RESULT_RESTART:
			startLevel(1);
			break;
		}
	}	
	
	// Called when the screen orientation changes
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);	
		if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
	        mGame.model.setPortrait(true);
	        // The ad moves only when it is in the other container, so repeated calls change
	        // nothing.
	        if(mAdView.getParent() == mAdContTop) {
				mAdContTop.removeAllViews();
				mAdContBottom.addView(mAdView);
				// INVISIBLE is kept while a dialog hides the ad. GONE from a low-resolution
				// landscape becomes VISIBLE.
				if(mAdView.getVisibility() != View.INVISIBLE)
					mAdView.setVisibility(View.VISIBLE);
				// reload the ad when it is shown in its new place
				if(mAdView.isShown()) mAdView.loadAd(new AdRequest());
	        }
		} else {
			mGame.model.setPortrait(false);
	        if(mAdView.getParent() == mAdContBottom) {
				mAdContBottom.removeAllViews();
				mAdContTop.addView(mAdView);
				// hide ads on low resolutions screen
				if(Utils.screenPortraitHeight(this) <= 480) {
					mAdView.setVisibility(View.GONE);
				}
				// reload the ad when it is shown in its new place
				if(mAdView.isShown()) mAdView.loadAd(new AdRequest());
	        }
		}
	}
	
	/**
	 * Game state saved and restored across recreation. level is 1..5, and timeleft and lastmatch
	 * are in ticks.
	 */
	class Game {
        OnetModel model;
        int score;
        int bonus;
        int level;
        int timeleft;
        int lastmatch;
        int hint;
        boolean gameOver;
	}
}
