// Stand-in for the android-plist-parser library (com.longevitysoft.android.xml.plist, not served): an <array>.
package com.longevitysoft.android.xml.plist.domain;

import java.util.ArrayList;
import java.util.List;

public class Array {

	final List<Object> items = new ArrayList<>();

	public int size() {
		return items.size();
	}

	public Object get(int i) {
		return items.get(i);
	}
}
