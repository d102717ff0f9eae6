// Stand-in for Google Analytics' Tracker: it keeps the screen name, logs each hit with it and
// sends nothing.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

	private String mScreenName;

	public void setScreenName(String screenName) {
		mScreenName = screenName;
	}

	public void send(Map<String, String> hit) {
		Map<String, String> params = new HashMap<String, String>(hit);
		params.put("&cd", mScreenName);
		Log.i("Tracker", "hit " + params);
	}
}
