/*
 * A PopupWindow that turns auto-update off through AppUtils when shown and back on when closed,
 * using the shared AppData context. It also passes dismissal on to an optional DismissListener.
 */
package app.download;

import android.view.View;
import android.widget.PopupWindow;

import app.language.AppUtils;

import com.emc.activity.AppData;

public class AutoUpdatePopup extends PopupWindow implements
		PopupWindow.OnDismissListener {
	public static interface DismissListener {
		void onDismiss();
	}

	public DismissListener dismissListener;


	public AutoUpdatePopup(View contentView, int width, int Height,
			boolean focusable) {
		super(contentView, width, Height, focusable);
	}


	@Override
	public void dismiss() {
		super.dismiss();
		// Auto-update is turned back on here and again in onDismiss when that callback is
		// registered, so either path restores it.
		AppUtils.enableAutoUpdate(AppData.mContext);
	}

	@Override
	public void onDismiss() {
		// A null listener is skipped, and the listener is notified before auto-update is turned
		// back on.
		if (dismissListener != null){
			dismissListener.onDismiss();
		}
		AppUtils.enableAutoUpdate(AppData.mContext);
	}

	@Override
	public void showAtLocation(View v, int d, int x, int y) {
		super.showAtLocation(v, d, x, y);
		// The popup is shown before auto-update is turned off.
		AppUtils.disableAutoUpdate(AppData.mContext);
	}

}
