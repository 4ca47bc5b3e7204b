// Stand-in for the android-plist-parser library (com.longevitysoft.android.xml.plist, not served): a <dict>.
package com.longevitysoft.android.xml.plist.domain;

import java.util.HashMap;
import java.util.Map;

public class Dict {

	final Map<java.lang.String, Object> map = new HashMap<>();

	public Object getConfigurationObject(java.lang.String key) {
		return map.get(key);
	}

	public String getConfiguration(java.lang.String key) {
		return (String) map.get(key);
	}

	public Array getConfigurationArray(java.lang.String key) {
		return (Array) map.get(key);
	}
}
