// Stand-in for the ad client library, which no registry serves: there is no ad network here, so an
// ad is never ready and show() has nothing to show.
package com.dexati.adclient;

import android.app.Application;
import android.util.Log;

public class AdMobManager {

	public static boolean isReady(Application application) {
		Log.i("AdMobManager", "isReady: no ad network, no ad");
		return false;
	}

	public static void show() {
	}
}
