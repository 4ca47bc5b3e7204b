/*
 * Adds only the two-argument constructor used for inflation, so it inherits the asset font its
 * parent's init sets.
 */
package com.emc.customViews;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Text view in the app's custom font, the NexusSansPro regular of RegularNexusTextViewCustom.
 */
public class TextViewCustomFont extends RegularNexusTextViewCustom {

	public TextViewCustomFont(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
