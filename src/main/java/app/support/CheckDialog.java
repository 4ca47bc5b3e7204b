package app.support;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

/**
 * 带选择框的对话框
 */

public class CheckDialog extends BaseDialog {
    public Button positiveButton;
    public Button negativeButton;
    public TextView titleView;
    public TextView messageView;
    public ToggleButton checkBox;

    public String title;
    public String message;
    public int    positiveButtonTextId;
    public int    negativeButtonTextId;

    public boolean cancelable;

    public OnDialogClickListener         positiveListener;
    public OnDialogClickListener         negativeListener;
    public LinearLayout buttonLayout;

    /**
     * null, empty and whitespace-only text all count as blank. Example: "  " gives true.
     */
    public static boolean isBlank(CharSequence text) {
        return text == null || TextUtils.isEmpty(text.toString().trim());
    }


    /**
     * The click listeners shown ignore the returned boolean and always dismiss the dialog.
     */
    public interface OnDialogClickListener {
        /**
         * @param checkStatus the inverse of the toggle's checked state
         */
        boolean onClick(View v, boolean checkStatus);
    }

}
