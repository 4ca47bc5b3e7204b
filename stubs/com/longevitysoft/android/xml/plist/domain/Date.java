// Stand-in for the android-plist-parser library (com.longevitysoft.android.xml.plist, not served): a <date>, read back as local yyyy-MM-dd'T'HH:mm:ss text.
package com.longevitysoft.android.xml.plist.domain;

import java.text.SimpleDateFormat;

public class Date {

	private final java.lang.String value;

	Date(java.util.Date date) {
		value = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(date);
	}

	/** The subscription DAOs parse this text back with the same pattern. */
	public java.lang.String getValue() {
		return value;
	}
}
