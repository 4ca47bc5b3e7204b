/*
 * Builds and shows the update popup, and holds the static state that the check task and handler
 * share: the current dialog, the fetched version info, the pending and disabled flags, and the
 * delegate. showUpdatePopup dismisses any dialog that is showing and records the activity in
 * ActivityHolder. It then builds a new dialog through showAlertPush, shows it unless the activity
 * is finishing, and stretches its window to fill the screen. The button handlers report cancel or
 * accept through the static delegate.
 */
package app.update2;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.garvirio.corelib.controller.CLCoreDelegate;
import com.garvirio.corelib.model.CFUVersionInfo;

import app.res.LayoutIds;
import app.res.StyleIds;

public class UpdateDialogManager {
	public String locale;
	public String appVersion;


	public static Dialog dialog = null;
	public Activity activity = null;
	/**
	 * Cleared at the start of doInBackground, set there when a popup is due, and reset in
	 * onPostExecute once a popup is shown.
	 */
	public static boolean popupPending = false;

	public static CFUVersionInfo modelInfo;
	public static String lastNewVersion;
	public static boolean popupDisabled = false; // true = never show popup

	public static UpdateDialogManager instance = null;

	public static CLCoreDelegate delegate;

	/**
	 * Constructing an instance resets both static flags; getInstance constructs only once, so this
	 * happens on the first call alone.
	 */
	public UpdateDialogManager() {
		popupPending = false;
		popupDisabled = false;
	}

	public static UpdateDialogManager getInstance() {
		if (instance == null) instance = new UpdateDialogManager();

		return instance;
	}

	/**
	 * Returns null if any step throws, for example a missing view or null text in versionInfo;
	 * showUpdatePopup checks for null before showing or resizing.
	 */
	public static Dialog showAlertPush(final Activity activity, final CFUVersionInfo versionInfo) {
		try {

			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
				dialog = new Dialog(activity, StyleIds.CFUDialogStyleOreo);
			}else{
				dialog = new Dialog(activity, StyleIds.CFUDialogStyle);
			}

			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(LayoutIds.mplus_popup_cfu);
			// Neither back nor an outside touch closes the dialog, so it closes only through its
			// buttons or code that calls dismiss.
			dialog.setCancelable(false);
			dialog.getWindow().setGravity(Gravity.CENTER);
			dialog.setCanceledOnTouchOutside(false);
			WindowManager.LayoutParams wlp = dialog.getWindow().getAttributes();


			TextView titleCFUTextView = (TextView) dialog.findViewById(ViewIds.cfu_title);
			TextView contentCFUTextView = (TextView) dialog.findViewById(ViewIds.cfu_content);
			Button negativeButton = (Button) dialog.findViewById(ViewIds.cfu_negative_button);
			Button positiveButton = (Button) dialog.findViewById(ViewIds.cfu_positive_button);


			// Lets long descriptions scroll inside the content view.
			contentCFUTextView.setMovementMethod(new ScrollingMovementMethod());


			titleCFUTextView.setText(versionInfo.getVersionTitle());
			contentCFUTextView.setText(versionInfo.getVersionDescription());

			negativeButton.setText(versionInfo.getCancelBtnText());
			String acceptBtnText = versionInfo.getAcceptBtnText();
			if (acceptBtnText.length()>20){
				positiveButton.setText(acceptBtnText.substring(0,8) + "..." + acceptBtnText.substring(acceptBtnText.length()-7,acceptBtnText.length()-1));
			} else {
				positiveButton.setText(versionInfo.getAcceptBtnText());
			}

			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface arg0) {
				}
			});

			negativeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
					if (delegate != null) {
						delegate.CFUVersionPopupCanceled();
					}
				}
			});
			positiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Opens the last-version URL with whatever app handles ACTION_VIEW; a blocking
					// popup stays open after the URL is opened.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(versionInfo.getLastVersionUrl()));
					activity.startActivity(intent);
					if (!versionInfo.isWillBlock()) dialog.dismiss();
					if (delegate != null) {
						delegate.CFUVersionPopupAccepted();
					}
				}
			});
			// Blocking updates hide the cancel button, leaving accept as the only button.
			if (versionInfo.isWillBlock()) {
				negativeButton.setVisibility(View.GONE);
			} else {
				negativeButton.setVisibility(View.VISIBLE);
			}

			return dialog;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}


	public void showUpdatePopup(CFUVersionInfo versionInfo, Activity arrActivity) {
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

			ActivityHolder.getInstance().activity = arrActivity;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		dialog = null;
		dialog = showAlertPush(arrActivity, versionInfo);

        // A finishing activity gets no show call, but the built dialog still stays in the static
        // field and its window is still resized below.
        if (arrActivity != null && !arrActivity.isFinishing()) {
            if (dialog != null) {
                dialog.show();
            }
        }

        if (dialog != null) {
            // Full-screen size is applied by copying the window's current attributes and
            // overriding width and height with MATCH_PARENT.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setAttributes(lp);
        }
	}

}
