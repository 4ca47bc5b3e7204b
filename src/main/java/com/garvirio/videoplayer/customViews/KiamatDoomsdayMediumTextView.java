/*
 * A text view that draws its text in the medium font file from the app's assets. Every constructor
 * calls init after super, so the font is set however the view is created.
 */
package com.garvirio.videoplayer.customViews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class KiamatDoomsdayMediumTextView extends AppCompatTextView {

    public KiamatDoomsdayMediumTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public KiamatDoomsdayMediumTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public KiamatDoomsdayMediumTextView(Context context) {
        super(context);
        init();
    }

    /**
     * Initialisation of application font.
     */
    public final void init() {
        // Skipped in layout editor previews, where the default typeface stays; each instance loads
        // its own Typeface.
        if (!isInEditMode()) {
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "font/KiamatDoomsday - Medium.ttf");
            setTypeface(tf);
        }
    }
}
