/*
 * Holds one shared analytics tracker and turns each screen name the engine reports into a
 * screen-view hit that carries that name.
 */
package com.drasato.krakoidsed;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Screen views for Google Analytics. setup() makes the tracker; the engine names screens through
 * nativeScreenName.
 */
public class Analytics {
	static Tracker mTracker;

	public static void setup(Context context, String trackingId, String appName) {
		mTracker = GoogleAnalytics.getInstance(context).newTracker(trackingId);
		mTracker.setAppName(appName);
	}

	/**
	 * setup() must run first, because mTracker stays null until then; the name set here stays on
	 * the tracker, so later hits carry it too.
	 */
	public static void nativeScreenName(String name) {
		mTracker.setScreenName(name);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
}
