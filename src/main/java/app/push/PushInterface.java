/*
 * Callbacks the push code calls to put up its popups, each given the Activity to show on; the two
 * alert methods return the Dialog they built, showInfo and showNotice return a boolean, and
 * getLabel returns a string.
 */
package app.push;

import android.app.Activity;
import android.app.Dialog;

/**
 * What the app does with a push that was opened: each call records one kind of popup (alert,
 * link/video dialog, web link, video), which PushController.handleAlert shows.
 */
public interface PushInterface {
    Dialog showAlert(Activity activity, String titre, String description, String bouton);

    Dialog showAlertWithFlag(Activity activity, String titre, String description, String bouton, boolean showOKCancel, String action);

    /**
     * The YouTube developer key.
     */
    String getLabel();

    boolean showInfo(Activity activity, String titre, String msg);

    boolean showNotice(Activity activity, String msg, String url);
}
