/*
 * Receives decryption progress callbacks and ignores them; the task given to the constructor is
 * not kept.
 */
package app.ui;

import android.os.AsyncTask;

import app.language.AesCipher;

public class DecryptProgressListener implements AesCipher.ProgressListener {
    public DecryptProgressListener(AsyncTask decryptTask) {
    }

    @Override
    public void onProgress(int progress) {
    }
}
