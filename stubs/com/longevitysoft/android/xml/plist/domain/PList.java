// Stand-in for the android-plist-parser library (com.longevitysoft.android.xml.plist, not served): a parsed document, built from dd-plist objects.
package com.longevitysoft.android.xml.plist.domain;

import com.dd.plist.NSArray;
import com.dd.plist.NSDate;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;

public class PList {

	private final Object root;

	public PList(NSObject root) {
		this.root = convert(root);
	}

	public Object getRootElement() {
		return root;
	}

	static Object convert(NSObject o) {
		if (o instanceof NSDictionary) {
			Dict dict = new Dict();
			for (java.util.Map.Entry<java.lang.String, NSObject> e : ((NSDictionary) o).entrySet()) {
				dict.map.put(e.getKey(), convert(e.getValue()));
			}
			return dict;
		}
		if (o instanceof NSArray) {
			Array array = new Array();
			for (NSObject item : ((NSArray) o).getArray()) {
				array.items.add(convert(item));
			}
			return array;
		}
		if (o instanceof NSDate) {
			return new Date(((NSDate) o).getDate());
		}
		if (o instanceof NSNumber && ((NSNumber) o).isBoolean()) {
			return ((NSNumber) o).boolValue() ? new True() : new False();
		}
		// Numbers become text here; the library has Integer and Real types for them.
		return new String(o.toString());
	}
}
