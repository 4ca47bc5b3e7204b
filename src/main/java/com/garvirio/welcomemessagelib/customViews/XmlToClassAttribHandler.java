/*
 * Bundles a context, that context's Resources and an XML attribute set, all taken at construction,
 * in public fields that custom views can share; siteUrl starts at a fixed address.
 */
package com.garvirio.welcomemessagelib.customViews;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;

/**
 * reading attributs of xml and pass between custom views.
 */

public class XmlToClassAttribHandler {
    public Context context;
    public AttributeSet attrs;
    public Resources resources;
    public XmlToClassAttribHandler(Context c,AttributeSet attrs) {
        this.context = c;
        this.resources = c.getResources();
        this.attrs = attrs;
    }

    public String siteUrl = "http://welcome-message.example";
}
