/*
 * Stand-in for IcyURLStreamHandler of the AAC decoder library (com.spoledge.aacdecoder,
 * aacdecoder-android, not on Maven Central): opens IcyURLConnection for an http address, so that
 * servers answering "ICY 200 OK" can be read. engine/StreamRecorder calls openUrl(URL) and casts
 * the result to IcyURLConnection; the connection is not made until connect() or getInputStream().
 */
package com.spoledge.aacdecoder;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class IcyURLStreamHandler extends URLStreamHandler {

	/** An unconnected IcyURLConnection for url (http; others fail on connect). */
	public URLConnection openUrl(URL url) throws IOException {
		return openConnection(url);
	}

	@Override
	protected URLConnection openConnection(URL url) throws IOException {
		return new IcyURLConnection(url);
	}
}
