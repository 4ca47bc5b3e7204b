/*
 * Dialog that shows a title, a message, an optional "ask again" toggle and two buttons. Callers
 * fill the public fields before the view is created. onCreateView copies those fields into the
 * inflated views and gives each button a listener that reports the toggle state and then closes
 * the dialog.
 */
package app.support;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
    /**
     * Both ids must be valid string resource ids by the time the view is created, because they are
     * passed to setText(int).
     */
    public int    positiveButtonTextId;
    public int    negativeButtonTextId;

    public boolean cancelable;
    /**
     * When false the toggle is hidden (GONE), but the button listeners still read its checked
     * state and report it.
     */
    public boolean withAskAgainOption;

    public OnDialogClickListener         positiveListener;
    public OnDialogClickListener         negativeListener;
    public LinearLayout buttonLayout;

    /**
     * Shows the title, the message, the "ask again" toggle when asked for, and the two buttons,
     * which run their listener and close the dialog.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_check, container, false);
        titleView = (TextView) view.findViewById(R.id.dialog_title);
        messageView = (TextView) view.findViewById(R.id.dialog_message);
        checkBox = (ToggleButton) view.findViewById(R.id.dialog_ask_again);
        positiveButton = (Button) view.findViewById(R.id.dialog_positive);
        negativeButton = (Button) view.findViewById(R.id.dialog_negative);
        titleView.setText(title);
        messageView.setText(message);
        checkBox.setVisibility(withAskAgainOption ? View.VISIBLE : View.GONE);
        positiveButton.setText(positiveButtonTextId);
        negativeButton.setText(negativeButtonTextId);
        positiveButton.setOnClickListener(new ConfirmClickListener(this));
        negativeButton.setOnClickListener(new CancelClickListener(this));
        return view;
    }

    /**
     * True for null or for text that is empty after trimming: "   " gives true and " a " gives
     * false.
     */
    public static boolean isBlank(CharSequence text) {
        return text == null || TextUtils.isEmpty(text.toString().trim());
    }


    /**
     * The return value is not read by ConfirmClickListener or CancelClickListener; both dismiss
     * the dialog whatever it returns.
     */
    public interface OnDialogClickListener {
        /**
         * @param checkStatus the inverse of the toggle's checked state
         */
        boolean onClick(View v, boolean checkStatus);
    }

}
