package com.km.funnyfacedecorator;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

public class ApplicationController extends Application {

	private Tracker mTracker;

	/**
	 * The app's one tracker, made on first use.
	 */
	public synchronized Tracker getTracker() {
		if (mTracker == null) {
			mTracker = new Tracker();
		}
		return mTracker;
	}
}
