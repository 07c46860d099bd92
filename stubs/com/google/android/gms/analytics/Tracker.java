// Stand-in for Google Analytics' Tracker: each hit, with the tracker's fields, is kept in hits
// and logged instead of being sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
	public final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
	private final Map<String, String> mFields = new HashMap<String, String>();

	Tracker(String trackingId) {
		mFields.put("&tid", trackingId);
	}

	public void setAppName(String appName) {
		mFields.put("&an", appName);
	}

	public void setScreenName(String screenName) {
		mFields.put("&cd", screenName);
	}

	/**
	 * Records the hit in hits and logs it; the real Tracker dispatches hits to Google Analytics.
	 */
	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(mFields);
		hit.putAll(params);
		hits.add(hit);
		Log.i("Analytics", "hit " + hit);
	}
}
