/*
 * Takes a task in its constructor without storing it, and ignores every progress value reported to
 * it.
 */
package ui;

import android.os.AsyncTask;

import app.language.AesCipher;

public class FicheTraiteHListener implements AesCipher.ProgressListener {

    public FicheTraiteHListener(AsyncTask callback) {
    }

    @Override
    public void onProgress(int percent) {
        // progress is not shown
    }
}
