/*
 * Holds one eagerly created shared AppHelper, which getInstance returns.
 */
package app.download;

public class AppHelper {
	public static AppHelper instance = new AppHelper();
	public static AppHelper getInstance() {
		
		return instance;
	}
}
