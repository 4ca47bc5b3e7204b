/*
 * Lazily created singleton holding the Activity last passed to the update popup.
 */
package app.update2;

import android.app.Activity;

public class ActivityHolder {
	public Activity activity;

	public static ActivityHolder instance = null;

	public static ActivityHolder getInstance() {
		if (instance == null) instance = new ActivityHolder();
		return instance;
	}

}
