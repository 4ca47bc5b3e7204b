/*
 * A text view that draws its text in the bold font file bundled under the app's assets. Each of
 * the three constructors calls init right after the super call, so the font applies whether the
 * view is inflated from XML or built in code.
 */
package com.garvirio.videoplayer.customViews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class KiamatDoomsdayBoldTextView extends AppCompatTextView {
    public KiamatDoomsdayBoldTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public KiamatDoomsdayBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public KiamatDoomsdayBoldTextView(Context context) {
        super(context);
        init();
    }

    /**
     * initialisation of application font.
     * in this customView Font folder contains in Asset Folder.
     */
    public final void init() {
        // Layout editor previews skip the asset load and keep the default typeface.
        if (!isInEditMode()) {
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "font/KiamatDoomsday - Bold.ttf");
            setTypeface(tf);
        }
    }
}
