/*
 * Accepts progress reports from AesCipher and discards them; neither the loader nor any value is
 * kept.
 */
package app.language;

import com.emc.activity.FicheTraiteActivity.ArticleIndexClient.ArticleIndexLoader;

public class FicheFirstIndexListener implements AesCipher.ProgressListener {
    public FicheFirstIndexListener(ArticleIndexLoader articleIndexLoader) {
    }

    @Override
    public void onProgress(int length) {
    }
}
