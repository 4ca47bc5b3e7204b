package app.language;

import com.emc.activity.FicheTraiteActivity.FicheIndexClient.FicheIndexLoader;

public class FicheIndexProgressListener implements ProgressReporter.ProgressListener {
    public FicheIndexProgressListener(FicheIndexLoader ficheIndexLoader) {
    }

    /**
     * Progress values are accepted and ignored.
     */
    @Override
    public void onProgress(int pi) {
    }
}
