/*
 * Widens the frameless dialog to the full screen width.
 */
package com.emc.customViews;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * The frameless dialog of CustomDialogTablet, as wide as a phone's screen.
 */
public class CustomDialogPhonePopup extends CustomDialogTablet {

	public CustomDialogPhonePopup(Activity activity, View content) {
		super(activity, content);
		// The window spans the full width and wraps its content's height, replacing the default
		// dialog window size.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
