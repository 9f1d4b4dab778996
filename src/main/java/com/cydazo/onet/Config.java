/*
 * Keeps the user settings as public fields and copies them to and from the private
 * SharedPreferences file "config". load resets every field to its default, then overwrites it with
 * any stored value. save clears the file, writes all five values and commits before it returns.
 */
package com.cydazo.onet;

import android.content.Context;
import android.content.SharedPreferences;

public class Config {

	private static final String CONFIG = "config";

	private static final String ORIENTATION = "orientation";
	private static final String MUSIC_ENABLED = "music_enabled";
	private static final String SOUND_ENABLED = "sound_enabled";
	private static final String HINT_ENABLED = "hint_enabled";
	private static final String LAST_USER = "last_user";

	/**
	 * Values for mOrientation; load falls back to ORIENTATION_LANDSCAPE when none is stored.
	 */
	public static final int ORIENTATION_AUTO = 0;
	public static final int ORIENTATION_LANDSCAPE = 1;
	public static final int ORIENTATION_PORTRAIT = 2;

	public int mOrientation;
	public boolean mMusicEnabled;
	public boolean mSoundEnabled;
	public boolean mHintEnabled;
	public String mLastUser;

	private void loadDefaults() {
		mOrientation = ORIENTATION_LANDSCAPE;
		mMusicEnabled = true;
		mSoundEnabled = true;
		mHintEnabled = true;
		mLastUser = "";
	}

	public void load(Context context) {
		// Defaults must come first, because each getter below uses the current field as its
		// fallback.
		loadDefaults();
		SharedPreferences sp = context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
		mOrientation = sp.getInt(ORIENTATION, mOrientation);
		mMusicEnabled = sp.getBoolean(MUSIC_ENABLED, mMusicEnabled);
		mSoundEnabled = sp.getBoolean(SOUND_ENABLED, mSoundEnabled);
		mHintEnabled = sp.getBoolean(HINT_ENABLED, mHintEnabled);
		mLastUser = sp.getString(LAST_USER, mLastUser);
	}

	public void save(Context context) {
		SharedPreferences sp = context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		// Clearing first drops any stored keys that are not written below.
		e.clear();
		e.putInt(ORIENTATION, mOrientation);
		e.putBoolean(MUSIC_ENABLED, mMusicEnabled);
		e.putBoolean(SOUND_ENABLED, mSoundEnabled);
		e.putBoolean(HINT_ENABLED, mHintEnabled);
		e.putString(LAST_USER, mLastUser);
		e.commit();
	}

}
