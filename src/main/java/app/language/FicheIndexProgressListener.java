/*
 * Accepts progress reports from AesCipher and discards them; neither the loader nor any value is
 * kept.
 */
package app.language;

import com.emc.activity.FicheTraiteActivity.FicheIndexClient.FicheIndexLoader;

public class FicheIndexProgressListener implements AesCipher.ProgressListener {
    public FicheIndexProgressListener(FicheIndexLoader ficheIndexLoader) {
    }

    @Override
    public void onProgress(int pi) {
    }
}
