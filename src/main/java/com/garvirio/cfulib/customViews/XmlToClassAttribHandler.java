/*
 * Keeps a context, its resources and a view's XML attribute set together for reading attributes,
 * with the namespace field starting from a fixed default string.
 */
package com.garvirio.cfulib.customViews;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;

public class XmlToClassAttribHandler {
	public AttributeSet attributes;
	public Context context;
	public Resources resources;
	public String namespaceUri = "http://namespace.example";

	public XmlToClassAttribHandler(Context context, AttributeSet attributes) {
		this.context = context;
		// Resources are fetched once here, so later reads reuse this reference.
		resources = context.getResources();
		this.attributes = attributes;
	}

}
