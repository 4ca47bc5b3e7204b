/*
 * Builds a rating prompt that can't be cancelled, with three buttons; each stores the user's
 * choice through the preferences editor and then calls the callback. "Later" resets launch_count
 * and date_firstlaunch to zero. Feedback and rate both set dontshowagain: feedback opens a mail
 * chooser with a device report, and rate opens the store listing. The dialog is shown only while
 * AutoUpdateScheduler.dialogRateIsShown is false.
 */
package app.download;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.Html;

import androidx.appcompat.app.AlertDialog;

import app.language.AppUtils;
import app.language.AutoUpdateScheduler;
import app.support.LanguageManager;

public class RateDialog {
	public int launchesUntilPrompt = 10;
	public int daysUntilPrompt = 10;
	public RateDialog() {

	}

	public RateDialog showRatePrompt(final Activity context, final SharedPreferences.Editor editor,
									 final RateCallback callback) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context, 2131820565);

		builder.setMessage(context.getString(2131755307));
		builder.setTitle(context.getResources().getString(2131755308));

		// ask later listener
		builder.setNeutralButton(context.getResources()
				.getString(2131755304), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				// With a null editor nothing is saved, but the callback still runs.
				if (editor != null) {
					editor.putLong("launch_count", 0);
					editor.putLong("date_firstlaunch", 0);
					editor.commit();
				}
				// Every button calls the callback, so callback must be non-null.
				callback.onComplete();
			}
		});
		// feedback e-mail listener
		builder.setNegativeButton(context.getResources().getString(2131755305),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if (editor != null) {
							editor.putBoolean("dontshowagain", true);
							editor.commit();
						}

						String subject = context.getString(2131755353);
						String[] to = { "contact@support.example" };

						String msg = "";
						// The first report line holds the last user connection time when
						// connected, or a fixed string when not.
						if (AppUtils.getConnectedState(context)) {
							String TimeLastSyncro = AppUtils
									.getLastUserConnexion(context);
							msg += context.getString(2131755589)
									+ " "
									+ TimeLastSyncro
									+ " <br>";
						} else {
							msg += context.getString(2131755589)
									+ " "
									+ context.getString(2131755282)
									+ " <br>";
						}
						// The version string is fixed here, and currentLanguage must be
						// non-null.
						msg += context.getString(2131755590)
								+ " " + "3.4.6" + " ("
								+ LanguageManager.currentLanguage
										.toUpperCase() + ")" + "<br>";
						msg += context.getString(2131755591)
								+ " " + Build.VERSION.RELEASE
								+ " <br>";
						msg += context.getString(2131755222)
								+ " " + Build.MODEL + " <br>";
						msg += context.getString(2131755581)
								+ " " + AppUtils.getUdidDevice(context) + " <br>";

						// The report lines are wrapped between dashed separators in small font,
						// with blank lines above for the user's own text. Html.fromHtml below
						// turns this markup into styled text.
						msg = "<html><FONT SIZE=1><br></FONT><br><br><br><FONT SIZE=1>-----------------------------------------------------------------------------------------------<br>"
								+ msg
								+ "<br>-----------------------------------------------------------------------------------------------</FONT></html>";

						// SENDTO with a mailto URI addresses the first recipient, and the full
						// array is also passed as EXTRA_EMAIL.
						Intent intent = new Intent(
								Intent.ACTION_SENDTO,
								Uri.fromParts("mailto", to[0], null));
						intent.putExtra(Intent.EXTRA_EMAIL, to);
						intent.putExtra(Intent.EXTRA_SUBJECT, subject);
						intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(msg));
						context.startActivity(Intent.createChooser(intent, null));
						dialog.dismiss();
						callback.onComplete();
					}

				});
		// rate listener
		builder.setPositiveButton(context.getResources().getString(2131755306),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						context.startActivity(new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("market://details?id=com.emc.activity")));

						if (editor != null) {
							editor.putBoolean("dontshowagain", true);
							editor.commit();
						}

						dialog.dismiss();
						callback.onComplete();
					}
				});

		Dialog dialog = builder.create();
		// Back presses and outside taps can't close the dialog, so it ends only through a button,
		// which always calls the callback.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		// The flag is set here but never cleared, so later calls build the dialog without showing
		// it.
		if (!AutoUpdateScheduler.dialogRateIsShown) {
			dialog.show();
			AutoUpdateScheduler.dialogRateIsShown = true;
		}
		// This flag is set even when the dialog was not shown.
		AutoUpdateScheduler.updateInProgress = true;
		return this;
	}

	public interface RateCallback {
		void onComplete();
	}
}
