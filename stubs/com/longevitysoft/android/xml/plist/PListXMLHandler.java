// Stand-in for the android-plist-parser library (com.longevitysoft.android.xml.plist, not served): holds the parsed document.
package com.longevitysoft.android.xml.plist;

import com.longevitysoft.android.xml.plist.domain.PList;

public class PListXMLHandler {

	PList plist;

	public PList getPlist() {
		return plist;
	}
}
