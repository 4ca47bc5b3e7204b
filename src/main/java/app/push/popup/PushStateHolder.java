package app.push.popup;

import android.app.Activity;

// Classe Singleton pour gérer l'état global
public class PushStateHolder {
    public static PushStateHolder instance;

    /**
     * Passed as the existStatusBar extra to the web, YouTube and video screens; it is false until
     * set.
     */
    public boolean existStatusBar = false;

    // Méthode pour obtenir l'instance unique
    public static PushStateHolder getInstance() {
        if (instance == null) {
            instance = new PushStateHolder();
        }
        return instance;
    }

    public Activity activity;
}
