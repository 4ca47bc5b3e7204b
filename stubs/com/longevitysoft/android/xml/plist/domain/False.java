// Stand-in for the android-plist-parser library (com.longevitysoft.android.xml.plist, not served): <false/>, which callers tell apart by their cast to True.
package com.longevitysoft.android.xml.plist.domain;

public class False {
}
