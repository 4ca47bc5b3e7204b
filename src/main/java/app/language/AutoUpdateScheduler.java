/*
 * Runs a rate-prompt step on each start, then an automatic update check. startAutoUpdate counts
 * launches in the "apprater" preferences and shows the rate dialog when due. Every path ends in
 * rateCallback.onComplete, called directly or handed to the dialog. onComplete starts an update
 * only when auto-update is enabled, the static updateInProgress flag is clear, and a day has
 * passed since the last update.
 */
package app.language;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.WindowManager;

import app.download.RateDialog;

import java.util.Date;

public class AutoUpdateScheduler {
	public static boolean updateInProgress = false;
	public static boolean dialogRateIsShown = false;

	public static void startAutoUpdate( final Activity activity, final boolean force, final UpdateChecker.UpdateCallback callback ) {
		RateDialog rd = new RateDialog();
		RateDialog.RateCallback rateCallback = new RateDialog.RateCallback() {
			@Override
			public void onComplete() {
				dialogRateIsShown = false;
				// 86400000 ms is 24 hours. Math.abs makes a clock set backwards count too, so a
				// last update 90,000,000 ms away in either direction qualifies.
				boolean shouldCheck = Math.abs( new Date().getTime() - AppUtils.getLastTimeAutoUpdate( activity ) ) >= 86400000L;
				if ( !updateInProgress && AppUtils.getValueAutoUpdate( activity ) && shouldCheck ) {
					updateInProgress = true;
					// The time is saved before the update starts, so a failed update still waits a
					// full day before the next try.
					AppUtils.setLastTimeAutoUpdate( activity, new Date().getTime() );
					try {
						System.out.println( "FLAG_KEEP_SCREEN_ON ACTIVATED" );
						activity.getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
					} catch ( Exception e ) {
						e.printStackTrace();
					}
					// The screen stays on only while the update runs. Both outcomes clear the
					// flag, but only success reaches the caller's callback.
					UpdateChecker.updateEmc( activity, force, new UpdateChecker.UpdateCallback() {
						@Override
						public void onSuccess() {
							try {
								activity.getWindow().clearFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
								System.out.println( "FLAG_KEEP_SCREEN_ON DESACTIVATED" );
							} catch ( Exception e ) {
								e.printStackTrace();
							}
							callback.onSuccess();
							updateInProgress = false;
						}

						@Override
						public void onFailure() {
							try {
								activity.getWindow().clearFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
								System.out.println( "FLAG_KEEP_SCREEN_ON DESACTIVATED" );
							} catch ( Exception e ) {
								e.printStackTrace();
							}
							updateInProgress = false;
						}
					} );
				}
				updateInProgress = false;
			}
		};
		try {
			SharedPreferences prefs = activity.getSharedPreferences( "apprater", 0 );
			if ( prefs.getBoolean( "dontshowagain", false ) ) {
				rateCallback.onComplete();
				return;
			} else {
				SharedPreferences.Editor editor = prefs.edit();
				long launch_count = prefs.getLong( "launch_count", 0 ) + 1;
				editor.putLong( "launch_count", launch_count );
				Long date_firstLaunch = prefs.getLong( "date_firstlaunch", 0 );
				if ( date_firstLaunch == 0 ) {
					date_firstLaunch = System.currentTimeMillis();
					editor.putLong( "date_firstlaunch", date_firstLaunch );
				}
				// Show the rate dialog if the criteria is satisfied
				if ( ( launch_count < rd.launchesUntilPrompt ) && ( System.currentTimeMillis() < date_firstLaunch + rd.daysUntilPrompt * 24 * 60 * 60 * 1000 ) ) {
					rateCallback.onComplete();
				} else {
					rd.showRatePrompt( activity, editor, rateCallback );
				}
				// Commits the launch count and first-launch date after the dialog has been given
				// the same editor.
				editor.commit();
			}

		} catch ( Exception e ) {
			e.printStackTrace();
			// A preference error still lets the update check run.
			rateCallback.onComplete();
		}

	}
}
