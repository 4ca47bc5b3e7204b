/*
 * Sets a typeface loaded from an app asset font file on a text view, whether it is built in code
 * or inflated from a layout; both constructors call init after the superclass setup.
 */
package com.emc.customViews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view that draws with the NexusSansPro regular font from the assets.
 */
public class RegularNexusTextViewCustom extends AppCompatTextView {

	public RegularNexusTextViewCustom(Context context) {
		super(context);
		init();
	}

	public RegularNexusTextViewCustom(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public final void init() {
		// In the layout editor preview the default typeface stays.
		if (!isInEditMode()) {
			// Each view loads its own Typeface from the asset file.
			setTypeface(Typeface.createFromAsset(getContext().getAssets(), "font/NexusSansPro/NexusSansProRegular.otf"));
		}
	}
}
