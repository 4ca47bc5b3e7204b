// Stand-in for the android-plist-parser library (com.longevitysoft.android.xml.plist, not served): <true/>.
package com.longevitysoft.android.xml.plist.domain;

public class True {

	public Boolean getValue() {
		return Boolean.TRUE;
	}
}
