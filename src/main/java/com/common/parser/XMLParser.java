package com.common.parser;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

public class XMLParser {

	public static XMLParser newInstance() {
		return new XMLParser();
	}

	/**
	 * Returns the text of each element named in names that stands under an element tag. Names that
	 * are not there have no entry.
	 */
	public Hashtable<String, String> parserXML2Map(String xml, String tag, String[] names) throws Exception {
		// Later matches overwrite earlier ones, so a name that repeats keeps its last text.
		Hashtable<String, String> map = new Hashtable<String, String>();
		List<String> wanted = Arrays.asList(names);
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		// Counts open tag elements, so nested ones close correctly; names outside any tag are
		// skipped.
		int depth = 0;
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				if (tag.equals(parser.getName())) {
					depth++;
				} else if (depth > 0 && wanted.contains(parser.getName())) {
					// nextText moves on to the end tag and throws if the element has child
					// elements.
					map.put(parser.getName(), parser.nextText().trim());
				}
			} else if (event == XmlPullParser.END_TAG && tag.equals(parser.getName())) {
				depth--;
			}
		}
		return map;
	}
}
