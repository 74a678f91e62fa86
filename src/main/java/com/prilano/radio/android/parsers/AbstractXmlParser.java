package com.prilano.radio.android.parsers;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Abstract class used to implement XML parsing
 *
 * @param <T> the object type to return
 */
public abstract class AbstractXmlParser<T> {
	
	/**
	 * English locale keeps day and month names parseable whatever the device language.
	 */
	protected DateFormat formatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss ZZZZZ", Locale.ENGLISH);
	
	/**
	 * Performs XML parsing and returns a parsed object
	 * @param parser XML node to parse
	 * @return T
	 */
	public abstract T parse(XmlPullParser parser);
	
	/**
	 * Skip processing the current XML object node, including all of its
	 * nested child nodes
	 * @param parser XmlPullParser object
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	protected void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
	    // Call only while the parser is on a START_TAG; that open tag counts as depth 1.
	    int depth = 1;
		
	    // For <a><b/></a> starting on a: b opens to 2, b closes to 1, a closes to 0. The loop
	    // stops on a's END_TAG.
	    while (depth != 0) {
	        switch (parser.next()) {
	        case XmlPullParser.END_TAG:
	            depth--;
	            break;
	        case XmlPullParser.START_TAG:
	            depth++;
	            break;
	        }
	    }
	}
}
