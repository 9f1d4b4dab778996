/*
 * Stand-in for the banner view of the ad SDK, which is not rebuilt here: an empty View that
 * inflates from layout XML and shows no ad.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// no ad content: wrap_content takes no room
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec));
	}

	public void loadAd(AdRequest request) {
	}
}
