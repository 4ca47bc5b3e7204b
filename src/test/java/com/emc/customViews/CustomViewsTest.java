package com.emc.customViews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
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

    private static void layOut(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    @Test
    public void scrollViewReportsTheStopOnceTheScrollHasComeToRest() {
        MyScrollView scroll = new MyScrollView(activity, null);
        View content = new View(activity);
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

        scroll.startScrollerTask();
        scroll.scrollTo(0, 50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0, stops);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, stops);
    }

    @Test
    public void zoomingImageZoomsOnAPinch() {
        ZommingImageView image = new ZommingImageView(activity, null);
        image.setImageBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        layOut(image, 1000, 1000);
        long t = SystemClock.uptimeMillis();

        image.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_DOWN, 1, 300, 700));
        image.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 300, 700));
        for (int step = 1; step <= 4; step++) {
            image.dispatchTouchEvent(pinch(t + step * 20, MotionEvent.ACTION_MOVE, 2, 300 - 50 * step, 700 + 50 * step));
        }

        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        assertTrue(image.zoom > 1.5f);
        // the bitmap first fits the view at 10x, the pinch scales that
        assertEquals(10f * image.zoom, values[Matrix.MSCALE_X], 0.01f);
    }

    private static MotionEvent pinch(long time, int action, int pointers, float x0, float x1) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? x0 : x1;
            coords[i].y = 500;
        }
        return MotionEvent.obtain(time, time, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void phonePopupShowsTheViewItIsGivenAcrossTheScreen() {
        TextView form = new TextView(activity);
        CustomDialogPhonePopup popup = new CustomDialogPhonePopup(activity, form);

        popup.show();

        assertTrue(popup.isShowing());
        assertSame(popup.getWindow().getDecorView(), form.getRootView());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, popup.getWindow().getAttributes().width);
        popup.dismiss();
        assertFalse(popup.isShowing());
    }
}
