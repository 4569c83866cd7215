// Stand-in for the RevMob ad SDK, which is not served: it shows no ad and makes no network call.
// It only logs the ad that would be shown.
package com.revmob;

import android.app.Activity;
import android.util.Log;

public class RevMob {
	private static final String TAG = "RevMob";

	public static RevMob start(Activity activity) {
		Log.i(TAG, "start: " + activity.getClass().getSimpleName());
		return new RevMob();
	}

	public void showFullscreen(Activity activity) {
		Log.i(TAG, "fullscreen ad asked for by " + activity.getClass().getSimpleName());
	}
}
