/*
 * Keeps a static FirebaseAnalytics handle that is created lazily, plus a shared tracker instance.
 * getFirebaseAnalyticsInstance must run with a Context before logScreen, because logScreen sends
 * its "openScreen" event through that static handle.
 */
package app.download;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public final class AnalyticsTracker {
	public static AnalyticsTracker instance = new AnalyticsTracker();
	public static FirebaseAnalytics firebaseAnalytics;

	/**
	 * The handle is built only on the first call. Later calls ignore the Context passed in and
	 * return the cached handle.
	 */
	public static FirebaseAnalytics getFirebaseAnalyticsInstance(Context _context) {
		if (firebaseAnalytics == null) {
			firebaseAnalytics = FirebaseAnalytics.getInstance(_context);

		}

		return  firebaseAnalytics;
	}
	public static synchronized AnalyticsTracker getInstance() {
		if (instance == null) {
			instance = new AnalyticsTracker();
		}		
		return instance;

	}

	// manual logging of the screen displayed
	public void logScreen(String nomScreen) {
		Bundle bundle = new Bundle();
		bundle.putString("ScreenName", nomScreen);
		// This needs firebaseAnalytics to have been set by getFirebaseAnalyticsInstance first.
		firebaseAnalytics.logEvent("openScreen", bundle);
	}
}
