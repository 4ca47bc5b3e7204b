// Stand-in for the android-plist-parser library (com.longevitysoft.android.xml.plist, not served): a <string> (or other scalar, as text).
package com.longevitysoft.android.xml.plist.domain;

public class String {

	private final java.lang.String value;

	String(java.lang.String value) {
		this.value = value;
	}

	public java.lang.String getValue() {
		return value;
	}
}
