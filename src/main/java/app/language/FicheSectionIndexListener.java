/*
 * Accepts progress reports from AesCipher and discards them; the section loader passed in is not
 * kept.
 */
package app.language;

import com.emc.activity.FicheTraiteActivity.FicheSectionLoader;

public class FicheSectionIndexListener implements AesCipher.ProgressListener {
    public FicheSectionIndexListener(FicheSectionLoader ficheSectionLoader) {
    }

    @Override
    public void onProgress(int length) {
    }
}
