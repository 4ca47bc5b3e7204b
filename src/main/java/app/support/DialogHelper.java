/*
 * Builds and shows a CheckDialog with a given title, text, button labels and listeners. The
 * options are first put into the static dialogOptions map, shared through
 * DialogArguments.arguments, and then copied key by key onto the dialog's fields. Any dialog
 * already showing under the same tag is removed in the same transaction, which is added to the
 * back stack.
 */
package app.support;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

import java.util.Map;

public class DialogHelper {

    /**
     * Shared by every call; each call overwrites all five keys before they are read.
     */
    public static DialogOptions dialogOptions = new DialogOptions();

    public static void showStandardDialog(Activity activity, String dialogTitle, String dialogText, int positiveBtnLable,
                                          int negativeBtnLable, final CheckDialog.OnDialogClickListener positiveButtonClickListener, final CheckDialog.OnDialogClickListener negativeButtonClickListener,boolean displayAskMeAgain, boolean isCancelable) {
        FragmentManager fm = activity.getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // Removed in the same transaction that shows the new dialog, so only one dialog carries
        // this tag.
        Fragment prev = fm.findFragmentByTag("STANDARD_DIALOG_FRAGMENT");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);


        dialogOptions.values.put("title", dialogTitle);
        dialogOptions.values.put("content", dialogText);
        dialogOptions.values.put("positive_res_id", positiveBtnLable);
        dialogOptions.values.put("negative_res_id", negativeBtnLable);
        dialogOptions.values.put("with_ask_again_option", displayAskMeAgain);


        CheckDialog standardDialogFragment = new CheckDialog();
        // Points to the same map object, not a copy.
        DialogArguments.arguments = dialogOptions.values;
        new CheckDialog();

        // copy the stored options onto the dialog
        for (Map.Entry<String, Object> entry : DialogArguments.arguments.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            // A null value leaves the matching field at its default; keys that are not listed are
            // ignored.
            if (key.equals("title")) {
                if (value != null) {
                    standardDialogFragment.title = (String) value;
                }
                continue;
            }
            if (key.equals("content")) {
                if (value != null) {
                    standardDialogFragment.message = (String) value;
                }
                continue;
            }
            if (key.equals("positive_res_id")) {
                if (value != null) {
                    // The casts match the boxed types put into the map above.
                    standardDialogFragment.positiveButtonTextId = (Integer) value;
                }
                continue;
            }
            if (key.equals("negative_res_id")) {
                if (value != null) {
                    standardDialogFragment.negativeButtonTextId = (Integer) value;
                }
                continue;
            }
            if (key.equals("with_ask_again_option") && value != null) {
                standardDialogFragment.withAskAgainOption = (Boolean) value;
            }
        }

        // Listeners go straight onto the fragment and are not kept in the shared map.
        standardDialogFragment.positiveListener = positiveButtonClickListener;
        standardDialogFragment.negativeListener = negativeButtonClickListener;

        standardDialogFragment.setCancelable(isCancelable);
        // Commits ft, with both the removal and the back-stack entry.
        standardDialogFragment.show(ft, "STANDARD_DIALOG_FRAGMENT");

    }

}
