/*
 * Base for the app's screens. On resume it marks the app active, reloads the config and syncs
 * music; on pause it marks the app inactive, saves the config and syncs music after a delay.
 */
package com.cydazo.onet;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

public class BaseActivity extends Activity {

	protected App mApp;
	protected Config mConfig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp = App.get();
		mConfig = mApp.getConfig();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mApp.setActive(true);
		mConfig.load(this);
		App.get().syncMusic();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mApp.setActive(false);
		mConfig.save(this);
		// The delayed sync reads mActive only after 2500 ms, so if another screen resumes in
		// between, music keeps playing instead of pausing.
		delayedSyncMusic(2500L);
	}

	private void delayedSyncMusic(final long delay) {
		(new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(delay);
				} catch (InterruptedException e) {
				}
				App.get().syncMusic();							
			}
		})).start();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		View banner = findViewById(R.id.smart_banner);

		if (banner != null) {
			ViewGroup parent = (ViewGroup)banner.getParent();
			parent.removeAllViews();
			getLayoutInflater().inflate(R.layout.ad_smart_banner, parent);
		}
	}

}
