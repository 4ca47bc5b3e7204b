/*
 * Keeps one AppSingleton in a public static field, created on the first getInstance call.
 */
package app.support;

public class AppSingleton {

    public static AppSingleton instance;

    public static AppSingleton getInstance() {
        if (instance == null) {
            instance = new AppSingleton();
        }
        return instance;
    }
}
