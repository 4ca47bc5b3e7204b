/*
 * Lazily created singleton that carries the delegate, activity, app version and latest fetched
 * version info between UpdateCheckHandler and UpdateCheckTask.
 */
package app.update2;

import android.app.Activity;

import com.garvirio.corelib.controller.CLCoreDelegate;
import com.garvirio.corelib.model.CFUVersionInfo;

public class UpdateState {
	public CFUVersionInfo versionInfo;
	public CLCoreDelegate delegate = null;

	public static UpdateState instance = null;
	public Activity activity;
	public String appVersion;

	public static UpdateState getInstance() {
		if (instance == null)
			instance = new UpdateState();
		return instance;
	}
}
