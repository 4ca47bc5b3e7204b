/*
 * A Runnable whose run body is empty, so running it does nothing.
 */
package app.language;

import com.emc.activity.SplashScreen;

public class SplashEmptyRunnable implements Runnable {

    public SplashEmptyRunnable(SplashScreen.InitTask task) {
    }

    @Override
    public void run() {

    }
}
