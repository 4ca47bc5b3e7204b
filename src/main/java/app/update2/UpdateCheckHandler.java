/*
 * Implements the core library's update-check hooks by sharing state through the UpdateState and
 * UpdateDialogManager singletons. checkCFUpdate copies the host activity, app version and delegate
 * into both singletons and builds a language_country locale. It starts UpdateCheckTask only when a
 * stored device identifier exists. dismissCFUPopUp and checkBlockingCFU read the version info that
 * task leaves in UpdateState, so they act only after a check has stored a result. The push and
 * welcome hooks do nothing.
 */
package app.update2;

import android.app.Activity;

import com.garvirio.corelib.controller.CLCoreDelegate;
import com.garvirio.corelib.controller.CLCoreWsHandler;
import com.garvirio.corelib.controller.MPLusServices;
import com.garvirio.corelib.forgroundManager.ForegroundManager;
import com.garvirio.corelib.persistance.CFUPersistence;
import com.garvirio.corelib.persistance.CLPersistModelManager;

import java.util.Locale;

public class UpdateCheckHandler extends CLCoreWsHandler {
	@Override
	public void checkCFUpdate(CLCoreDelegate delegate) {
		UpdateState.getInstance().delegate = delegate;
		UpdateState state = UpdateState.getInstance();
		state.activity = mActivity;
		state.appVersion = mAppVersion;

		// locale sent to the update service, e.g. "en_US"
		String locale;
		// Any exception while reading the default locale falls back to en_US.
		try {
			String language = Locale.getDefault().getLanguage();
			String country = Locale.getDefault().getCountry();
			Locale.getDefault().toString();
			locale = language + "_" + country;
		} catch (Exception ex) {
			ex.printStackTrace();
			locale = "en_US";
		}

		UpdateDialogManager manager = UpdateDialogManager.getInstance();
		manager.locale = locale;
		manager.appVersion = state.appVersion;
		manager.activity = state.activity;
		// The delegate is static on UpdateDialogManager, so the task and the dialog's button
		// handlers reach it without holding an instance.
		UpdateDialogManager.delegate = state.delegate;

		// Without a device identifier no check runs and the delegate receives no callback at all.
		if (!CLPersistModelManager.getMpDeviceIdentifier(manager.activity).isEmpty()) {
			new UpdateCheckTask(manager, state.activity).execute();
		}
	}

	@Override
	public void dismissCFUPopUp(boolean onNewLaunch) {
		if (ForegroundManager.get().getPushPriority() != null && ForegroundManager.get().getPushPriority().equals(MPLusServices.ServicePriority.AP_Not_With_Blocking_CFU)) {
			// Only a non-blocking popup is closed, and only on a new launch while pushes have the
			// non-blocking priority.
			if (onNewLaunch && UpdateState.getInstance().versionInfo != null && !UpdateState.getInstance().versionInfo.isWillBlock()) {
				try {
					if (UpdateDialogManager.dialog != null) {
						UpdateDialogManager.dialog.dismiss();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	@Override
	public void handlePushNotification(Activity activity) {
	}

	@Override
	public void welcomeMsg(CLCoreDelegate delegate) {
	}

	@Override
	public void checkBlockingCFU() {
		if (UpdateState.getInstance().versionInfo != null)
			CFUPersistence.getInstance().saveLastCFUVersionIsBloquante(UpdateState.getInstance().versionInfo.isWillBlock(), mActivity);
	}
}
