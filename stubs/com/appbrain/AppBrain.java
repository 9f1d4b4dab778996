/*
 * Stand-in for the ad SDK's entry point, which is not rebuilt here: init does nothing and the
 * interstitial shows nothing.
 */
package com.appbrain;

import android.content.Context;

public class AppBrain {

	public static class Ads {
		public void showInterstitial(Context context) {
		}
	}

	private static final Ads ADS = new Ads();

	public static void initApp(Context context) {
	}

	public static Ads getAds() {
		return ADS;
	}
}
