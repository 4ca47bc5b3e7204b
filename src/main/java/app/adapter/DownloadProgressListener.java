/*
 * Implements AesCipher.ProgressListener with no effect: the constructor ignores its task, and
 * onProgress discards every value.
 */
package app.adapter;

import android.os.AsyncTask;

import app.language.AesCipher;

public class DownloadProgressListener implements AesCipher.ProgressListener
{
    public DownloadProgressListener(AsyncTask task) {
    }

    @Override public void onProgress(int progress) {}

}
