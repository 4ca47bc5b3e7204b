/*
 * Takes a decrypt task in its constructor without storing it, and ignores every progress value
 * reported to it.
 */
package ui;

import com.emc.smartphone.ShowFicheArticle;

import app.language.AesCipher;

public class ArticleCallbackB implements AesCipher.ProgressListener {

    public ArticleCallbackB(ShowFicheArticle.FileDecryptTask callback) {
    }

    @Override
    public void onProgress(int percent) {
        // progress is not shown
    }
}
