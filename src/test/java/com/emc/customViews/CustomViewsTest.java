/*
 * Tests two custom views on a bare Activity under the plain Application. One checks when
 * MyScrollView's stop callback fires, measured against the main looper's paused clock. The other
 * checks that CustomDialogPhonePopup shows the view it is given in a window as wide as the screen.
 */
package com.emc.customViews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CustomViewsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private int stops;

    /**
     * Measures with EXACTLY specs and lays out at the origin, so the view gets a fixed size
     * without a real layout pass.
     */
    private static void layOut(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    @Test
    public void scrollViewReportsTheStopOnceTheScrollHasComeToRest() {
        MyScrollView scroll = new MyScrollView(activity, null);
        View content = new View(activity);
        // Content 1000 tall inside a 100-tall scroll view leaves room to scroll to 50.
        content.setMinimumHeight(1000);
        scroll.addView(content);
        activity.setContentView(scroll);
        layOut(scroll, 100, 100);
        scroll.setOnScrollStopListner(new MyScrollView.onScrollStopListner() {
            @Override
            public void onScrollStoped() {
                stops++;
            }
        });

        // The task is started before the scroll it must notice.
        scroll.startScrollerTask();
        scroll.scrollTo(0, 50);
        // After 100 ms of looper time the scroll has not yet been reported as stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0, stops);
        // After 200 ms in all the listener has fired exactly once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, stops);
    }

    @Test
    public void phonePopupShowsTheViewItIsGivenAcrossTheScreen() {
        TextView form = new TextView(activity);
        CustomDialogPhonePopup popup = new CustomDialogPhonePopup(activity, form);

        popup.show();

        assertTrue(popup.isShowing());
        // The form's root view is the dialog's decor view, which shows the popup made the form its
        // content.
        assertSame(popup.getWindow().getDecorView(), form.getRootView());
        // The dialog's window is set to MATCH_PARENT width.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, popup.getWindow().getAttributes().width);
        popup.dismiss();
        assertFalse(popup.isShowing());
    }
}
