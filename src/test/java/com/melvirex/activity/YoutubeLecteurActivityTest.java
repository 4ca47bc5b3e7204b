/*
 * Opens YoutubeLecteurActivity with an id_video extra and checks three things. The player loads
 * that id, and going full screen hides the navigation bar and turns the screen to landscape. The
 * close button then clears PushManager.isAlert and finishes the screen.
 */
package com.melvirex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.push.PushController;
import app.push.PushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class YoutubeLecteurActivityTest {

    @Test
    public void playsTheVideoItIsOpenedWithAndGoesFullScreenOnAPhone() {
        // No push was opened here, so the push state the close button touches is set by hand;
        // isAlert starts at 4 so that its reset to 0 can be seen.
        PushManager.mPushInterface = PushController.getInstance().pushInterface;
        PushManager.isAlert = 4;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YoutubeLecteurActivity.class)
                .putExtra("id_video", "dQw4w9WgXcQ");

        YoutubeLecteurActivity activity = Robolectric.buildActivity(YoutubeLecteurActivity.class, intent).setup().get();
        // The player view posts its initialisation result to the main looper, so the video is
        // loaded only after this idle.
        shadowOf(Looper.getMainLooper()).idle();

        // The player view's only child is the text view showing the loaded id, and a tap on it
        // toggles full screen.
        TextView screen = (TextView) activity.playerView.getChildAt(0);
        assertEquals("dQw4w9WgXcQ", screen.getText().toString());
        screen.performClick();
        assertEquals(View.GONE, activity.navBar.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        activity.closeButton.performClick();
        assertEquals(0, PushManager.isAlert);
        assertTrue(activity.isFinishing());
    }
}
