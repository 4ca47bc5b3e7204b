/*
 * Keeps one lazily created shared holder whose public field lets other code reach a stored
 * Activity.
 */
package app.welcome;

import android.app.Activity;

public class ActivityHolder {

    public Activity activity ;
    public static ActivityHolder instance ;

    public static ActivityHolder getInstance() {
        if(instance==null)
        {
            instance= new ActivityHolder();
        }
        return instance;
    }


}
