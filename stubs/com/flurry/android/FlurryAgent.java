// Stand-in for the Flurry analytics SDK, which is not served with these members: it sends nothing
// and only logs the session opened or closed.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	public static void onStartSession(Context context, String apiKey) {
		Log.i(TAG, "session opened for " + context.getClass().getSimpleName());
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "session closed for " + context.getClass().getSimpleName());
	}
}
