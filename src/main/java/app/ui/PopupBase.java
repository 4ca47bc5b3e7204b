/*
 * Wraps a PopupWindow around a content view that a subclass supplies. The constructor creates the
 * window and looks up the WindowManager; the subclass sets contentView; prepare() then installs
 * the view and the window settings and switches auto update off in the stored preferences.
 * prepare() has to run after contentView is set, because the window takes the view at that moment;
 * showing the window is left to the caller.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import app.language.AppUtils;

/**
 * A popup window around contentView. Auto update is off from prepare() until the popup is
 * dismissed (the subclass's dismiss listener turns it back on).
 */
public class PopupBase {

    /** The context the popup was made with; screens are started from it. */
    public Context activity;
    public PopupWindow mWindow;
    public WindowManager windowManager;
    public View contentView;

    public PopupBase(Context context) {
        activity = context;
        mWindow = new PopupWindow(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Readies the window before it is shown: wrapped size, focusable so that text can be typed,
     * and closed by a touch outside it.
     */
    public void prepare() {
        // A background drawable lets a touch outside dismiss the window; color 0 is fully
        // transparent, so nothing extra is drawn.
        mWindow.setBackgroundDrawable(new ColorDrawable(0));
        mWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mWindow.setTouchable(true);
        mWindow.setFocusable(true);
        mWindow.setOutsideTouchable(true);
        mWindow.setContentView(contentView);
        AppUtils.disableAutoUpdate(activity);
    }

    public void dismiss() {
        mWindow.dismiss();
    }
}
