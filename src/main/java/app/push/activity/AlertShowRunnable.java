/*
 * Shows a dialog from the stored AlertDialog.Builder; builder.show() builds a fresh AlertDialog on
 * each call, so running this twice shows two dialogs.
 */
package app.push.activity;

import android.app.AlertDialog;

import com.melvirex.activity.VideoActivity;

/**
 * Runnable qui affiche l'alerte construite par le builder
 */
public class AlertShowRunnable implements Runnable {
    public final VideoActivity activity;

    public final AlertDialog.Builder builder;

    public AlertShowRunnable(VideoActivity activity, AlertDialog.Builder builder) {
        this.activity = activity;
        this.builder = builder;
    }

    @Override
    public void run() {
        builder.show();
    }
}
