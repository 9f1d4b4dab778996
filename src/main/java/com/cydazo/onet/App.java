/*
 * Keeps the process-wide application instance, the loaded Config and one looping MediaPlayer for
 * background music. Screens reach it through get(), mark the app active or inactive, and call
 * syncMusic, which plays only while music is enabled and the app is active.
 */
package com.cydazo.onet;

import android.app.Application;
import android.media.MediaPlayer;

import com.appbrain.AppBrain;

public class App extends Application {

	/**
	 * Set in onCreate; get() and the static pauseMusic both read it.
	 */
	private static App mApp;
	private Config mConfig;

	private MediaPlayer mMusicPlayer = null;
	private boolean mActive = false;

	@Override
	public void onCreate() {
		super.onCreate();

		mApp = this;
		mConfig = new Config();
		mConfig.load(getApplicationContext());

		AppBrain.initApp(this);
	}

	public Config getConfig() {
		return mConfig;
	}

	public synchronized void syncMusic() {
		boolean shouldPlay = mConfig.mMusicEnabled && mActive;
		// Taken before the try. If an existing player throws, it is released and syncMusic runs
		// once more with a null player, so retry is then false and at most one repeat happens.
		boolean retry = (mMusicPlayer != null);

		try {
			if (mMusicPlayer == null && shouldPlay) {
				mMusicPlayer = MediaPlayer.create(mApp, R.raw.effect);
				if (mMusicPlayer != null) {
					mMusicPlayer.setLooping(true);
					mMusicPlayer.start();
				}
			} else if (shouldPlay) {
				mMusicPlayer.start();
			} else {
				mMusicPlayer.pause();
			}
		} catch (Exception e) {
			releaseMusicPlayer();

			if (retry) {
				syncMusic();
			}
		}
	}
	

	public boolean toggleMusic() {
		mConfig.mMusicEnabled = !mConfig.mMusicEnabled;
		syncMusic();
		return mConfig.mMusicEnabled;
	}

	public static void pauseMusic() {
		if (mApp.mMusicPlayer != null) {
			mApp.mMusicPlayer.pause();
		}
	}

	public synchronized void releaseMusicPlayer() {
		if (mMusicPlayer != null) {
			try {
				mMusicPlayer.release();
			} catch (Exception e) {
			}
			mMusicPlayer = null;
		}
	}

	public boolean toggleSound() {
		mConfig.mSoundEnabled = !mConfig.mSoundEnabled;
		return mConfig.mSoundEnabled;
	}

	public boolean isActive() {
		return mActive;
	}

	public void setActive(boolean active) {
		mActive = active;
	}

	public static App get() { return mApp; }

}
