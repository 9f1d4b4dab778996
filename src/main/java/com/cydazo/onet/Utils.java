package com.cydazo.onet;

import android.content.Context;
import android.util.DisplayMetrics;

public class Utils {

	/**
	 * Height of the screen in pixels when held upright: the longer side of the display.
	 */
	public static int screenPortraitHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return Math.max(dm.widthPixels, dm.heightPixels);
	}
}
