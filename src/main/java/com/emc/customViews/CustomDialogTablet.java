/*
 * Shows a given view as a dialog's whole content, without a title bar or the default frame.
 */
package com.emc.customViews;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

/**
 * Dialog without a title or frame that shows the given view as its whole content.
 */
public class CustomDialogTablet extends Dialog {

	public CustomDialogTablet(Activity activity, View content) {
		super(activity);
		// Android requires window features to be requested before setContentView, so this order
		// must stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(content);
		// A transparent window background removes the default dialog frame, so only the content
		// view draws.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
}
