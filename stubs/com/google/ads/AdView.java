// Stand-in for the ad service's banner: a solid placeholder of its AdSize with a word on it; no network.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
	AdRequest request;

	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
		float density = getResources().getDisplayMetrics().density;
		setWidth((int) (size.width * density));
		setHeight((int) (size.height * density));
		setGravity(Gravity.CENTER);
		setBackgroundColor(0xFF1565C0);
		setTextColor(Color.WHITE);
		setText("Ad");
	}

	/**
	 * Only kept here; the SDK fetches an ad.
	 */
	public void loadAd(AdRequest request) {
		this.request = request;
	}
}
