package app.language;

import com.emc.activity.SplashScreen;

/**
 * A Runnable that does nothing when run.
 */
public class SplashEmptyRunnable implements Runnable {

    public SplashEmptyRunnable(SplashScreen.StartTask task) {
    }

    @Override
    public void run() {

    }
}
