/*
 * Runs one update check off the UI thread and then decides whether to show the update popup.
 * doInBackground calls the update web service and stores the result in
 * UpdateDialogManager.modelInfo and UpdateState. It persists that result and sets the static
 * popupPending flag by comparing against the stored last-seen version, launch count and last-popup
 * date. onPostExecute then shows the popup, or re-shows a stored blocking update while offline,
 * and reports one outcome through the static delegate. The two phases share data only through
 * those static fields and CFUPersistence.
 */
package app.update2;

import android.app.Activity;
import android.os.AsyncTask;

import com.garvirio.corelib.model.CFUVersionInfo;
import com.garvirio.corelib.persistance.CFUPersistence;
import com.garvirio.corelib.util.CLUtilities;
import com.garvirio.corelib.ws.CLCheckFUpdateWS;

import app.date.DateHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class UpdateCheckTask extends AsyncTask<Void, Void, Void> {
	public final UpdateDialogManager manager;
	public final Activity activity;

	public UpdateCheckTask(UpdateDialogManager manager, Activity activity) {
		this.manager = manager;
		this.activity = activity;
	}

	@Override
	public Void doInBackground(Void... params) {
		if (UpdateDialogManager.dialog != null && UpdateDialogManager.dialog.isShowing()) UpdateDialogManager.dialog.dismiss(); // ignore existing pending popup
		UpdateDialogManager.popupPending = false; // ignore existing pending popup
		// Returning here leaves popupPending false and modelInfo at its previous value, so no
		// fresh popup is queued; onPostExecute may still re-show a stored blocking update.
		if (!CLUtilities.getInstance().getStatusConnection(activity.getApplicationContext()) || UpdateDialogManager.popupDisabled) return null; // no need to check if user offline or if popup is disabled
		UpdateDialogManager.modelInfo = CLCheckFUpdateWS.getInstance().clCheckForUpdateWS(activity.getApplicationContext(), manager.appVersion, manager.locale);
		UpdateDialogManager.lastNewVersion = CFUPersistence.getInstance().getLastNewVersionUpdate(activity.getApplicationContext());
		UpdateState.getInstance().versionInfo = UpdateDialogManager.modelInfo;

		try {
			// This branch is also taken when popupDisabled was set while the web call ran.
			if (UpdateDialogManager.modelInfo == null || !UpdateDialogManager.modelInfo.hasUpdate() || UpdateDialogManager.popupDisabled) { // no update info available, no popup
				CFUPersistence.getInstance().saveUpdateInfo(null, activity.getApplicationContext());
			} else {
				// update info available
				CFUPersistence.getInstance().saveUpdateInfo(UpdateDialogManager.modelInfo, activity.getApplicationContext());
				Calendar c = Calendar.getInstance();
				SimpleDateFormat df = new SimpleDateFormat("dd/M/yyyy HH:mm:ss");
				String lastLaunchPopup = df.format(c.getTime());

				// A version that differs from the stored one counts as new: the popup is always
				// queued and the version is saved, so later runs with that version fall into the
				// same-version branch.
				if (!UpdateDialogManager.modelInfo.getVersion().equals(UpdateDialogManager.lastNewVersion)) { // new version available
                    if (!UpdateDialogManager.modelInfo.isWillBlock()) { // non-blocking update
                        //First time we load to memory CFU version
                        UpdateDialogManager.popupPending = true;
                        // Resetting the count and the popup date starts the counters that the
                        // same-version branch later compares against displayLaunch and
                        // displayEvery.
                        CFUPersistence.getInstance().saveLaunchCount(0, activity.getApplicationContext());
                        CFUPersistence.getInstance().saveLastLaunchPopup(lastLaunchPopup, activity.getApplicationContext());
                    } else { // blocking update
                        UpdateDialogManager.popupPending = true;
                    }
                    CFUPersistence.getInstance().saveLastNewVersionUpdate(UpdateDialogManager.modelInfo.getVersion(), activity.getApplicationContext());
				} else { // same version as already handled
					// For a known non-blocking update the popup is queued when the stored launch
					// count reaches displayLaunch (for example, count 3 with displayLaunch 3). It
					// is also queued when at least displayEvery days, if positive, have passed
					// since the stored popup date. Each hit resets both counters.
					if (!UpdateDialogManager.modelInfo.isWillBlock()) { // non-blocking update
						 // Check if launch count is reached
                        if (CFUPersistence.getLaunchCount(activity.getApplicationContext())>=UpdateDialogManager.modelInfo.getDisplayLaunch()){
                            UpdateDialogManager.popupPending = true;
                            CFUPersistence.getInstance().saveLaunchCount(0, activity.getApplicationContext());
                            CFUPersistence.getInstance().saveLastLaunchPopup(lastLaunchPopup, activity.getApplicationContext());
                        }
                        String lastLaunchPopup1 = CFUPersistence.getLastLunshPopup(activity.getApplicationContext());
                        Date lastLaunch=DateHelper.getInstance().parseDate(lastLaunchPopup);
                        if (lastLaunchPopup1!=null && lastLaunchPopup1.length()>0) {
                            // Check if last displayEvery days is reached
                            if (DateHelper.getInstance().countDaysBetween(DateHelper.getInstance().parseDate(lastLaunchPopup1),lastLaunch )>=UpdateDialogManager.modelInfo.getDisplayEvery() && UpdateDialogManager.modelInfo.getDisplayEvery()>0){
                                UpdateDialogManager.popupPending = true;
                                CFUPersistence.getInstance().saveLastLaunchPopup(lastLaunchPopup, activity.getApplicationContext());
                                CFUPersistence.getInstance().saveLaunchCount(0, activity.getApplicationContext());
                            }
                        }else{
                            UpdateDialogManager.popupPending = true;
                            CFUPersistence.getInstance().saveLastLaunchPopup(lastLaunchPopup, activity.getApplicationContext());
                            CFUPersistence.getInstance().saveLaunchCount(0, activity.getApplicationContext());
                        }
					} else { // blocking update
						// Blocking updates are queued on every check of the same version, ignoring
						// both counters.
						UpdateDialogManager.popupPending = true;
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}

	@Override
	public void onPostExecute(Void result) {
		super.onPostExecute(result);
		boolean haveUpdate = false;
		// popupDisabled is checked again because it is a public static flag that can change while
		// the background work runs.
		if (UpdateDialogManager.popupPending && UpdateDialogManager.modelInfo != null && !UpdateDialogManager.popupDisabled) {
			if (activity != null)
				manager.showUpdatePopup(UpdateDialogManager.modelInfo, activity);
			UpdateDialogManager.popupPending = false;
			haveUpdate = true;
		}
		if (!haveUpdate) {
			// offline: show the stored blocking update again
			CFUVersionInfo cfu = CFUPersistence.getUpdateInfo(activity.getApplicationContext());
			// The fallback applies only while offline and only to a stored update that blocks; a
			// stored non-blocking update is not re-shown.
			if (!CLUtilities.getInstance().getStatusConnection(activity.getApplicationContext()) && cfu != null && cfu.isWillBlock() && !UpdateDialogManager.popupDisabled) {
				manager.showUpdatePopup(cfu, activity);
				haveUpdate = true;
				UpdateDialogManager.popupPending = false;
			}
		}

		if (UpdateDialogManager.modelInfo != null) {
			// A last-version URL of "-1" is reported as an error, and the available and no-update
			// callbacks are then skipped.
			if (UpdateDialogManager.modelInfo.getLastVersionUrl().equals("-1")) {
				UpdateDialogManager.delegate.CFUVersionErrorReceived();
				return;
			}
		}


		// The delegate receives one outcome: update available when either branch above set
		// haveUpdate, otherwise no update.
		if (!haveUpdate) {
			if (UpdateDialogManager.delegate != null) {
				UpdateDialogManager.delegate.CFUVersionNoUpdateAvailable();
			}
		} else {
			if (UpdateDialogManager.delegate != null) {
				UpdateDialogManager.delegate.CFUVersionUpdateAvailable();
			}
		}
	}
}
