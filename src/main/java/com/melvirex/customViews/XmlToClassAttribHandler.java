/*
 * Holds a Context, its Resources and an AttributeSet in public fields.
 */
package com.melvirex.customViews;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;

public class XmlToClassAttribHandler 
{
	public String siteUrl = "http://attrs.example";
	public Context context;
	public AttributeSet attributeSet;	
	public Resources resources;
	
	public XmlToClassAttribHandler(Context context, AttributeSet attributeSet)
	{
		this.context = context;
		// Resources are read once here, so the context must not be null.
		resources = context.getResources();
		
		this.attributeSet = attributeSet;
	}
}
