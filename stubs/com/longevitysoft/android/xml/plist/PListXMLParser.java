// Stand-in for the android-plist-parser library (com.longevitysoft.android.xml.plist, not served): its parser, reading with dd-plist.
package com.longevitysoft.android.xml.plist;

import java.io.InputStream;

import com.dd.plist.PropertyListParser;
import com.longevitysoft.android.xml.plist.domain.PList;

public class PListXMLParser {

	private PListXMLHandler handler;

	public void setHandler(PListXMLHandler handler) {
		this.handler = handler;
	}

	/** Reads a whole plist document and hands it to the handler. */
	public void parse(InputStream is) throws Exception {
		handler.plist = new PList(PropertyListParser.parse(is));
	}
}
