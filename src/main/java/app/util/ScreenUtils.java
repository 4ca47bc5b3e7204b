/*
 * Picks an activity's orientation from its screen. onCreateStatic requests landscape when
 * isXLargeScreen accepts the device, and portrait otherwise.
 */
package app.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;

public class ScreenUtils {

    public static boolean isXLargeScreen(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        // The diagonal in inches comes from pixels over dpi on each axis. For example, 1280 by 800
        // pixels at 160 dpi gives 8 and 5 inches, so sqrt(64 + 25) is about 9.43.
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        double screenInches = Math.sqrt(x + y);

        // The size bucket must be LARGE or above and the rounded diagonal at least 7. A 6.5-inch
        // screen rounds to 7 and passes, while 6.4 fails.
        if (((activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
                || (activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE)
                && Math.round(screenInches) >= 7) {
            return true;
        }
        return false;
    }

    // Large screens of at least 7 inches are kept in landscape, others in portrait
    public static void onCreateStatic(Bundle savedInstanceState, Activity activity) {
        if (ScreenUtils.isXLargeScreen(activity)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }


}
