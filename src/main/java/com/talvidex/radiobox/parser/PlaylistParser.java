package com.talvidex.radiobox.parser;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Expands a playlist address (.pls, .m3u, .asx) into the stream addresses it lists. The kind is
 * taken from the end of the address. Any other address is not read and is returned as the only
 * entry.
 */
public class PlaylistParser {
	private static final int TIMEOUT = 15000;

	private static final Pattern PLS_FILE = Pattern.compile("^\\s*File\\d+\\s*=\\s*(.+?)\\s*$",
			Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
	private static final Pattern ASX_REF = Pattern.compile("<ref\\s[^>]*?href\\s*=\\s*[\"']([^\"']+)[\"']",
			Pattern.CASE_INSENSITIVE);

	private final String url;
	private List<String> urls;

	private PlaylistParser(String url) {
		this.url = url == null ? null : url.trim();
	}

	/** The context is not needed for reading; the address is read on the first getUrls(). */
	public static PlaylistParser getInstance(Context ctx, String url) {
		return new PlaylistParser(url);
	}

	/**
	 * The stream addresses of the playlist, in playlist order. Empty when the playlist lists
	 * nothing.
	 *
	 * @throws IOException when the playlist cannot be read (bad address, no answer, an error status)
	 */
	public List<String> getUrls() throws IOException {
		if (urls == null) {
			String path = url == null ? "" : url.toLowerCase(Locale.US);
			String kind = path.endsWith(".pls") ? "pls" : path.endsWith(".m3u") ? "m3u" : path.endsWith(".asx") ? "asx" : null;
			urls = new ArrayList<String>();
			if (kind == null) {
				if (path.length() > 0)
					urls.add(url);
			} else {
				String text = read(new URL(url));
				if (kind.equals("m3u")) {
					for (String line : text.split("\r\n|\r|\n")) {
						line = line.trim();
						if (line.length() > 0 && !line.startsWith("#"))
							urls.add(line);
					}
				} else {
					Matcher m = (kind.equals("pls") ? PLS_FILE : ASX_REF).matcher(text);
					while (m.find())
						urls.add(m.group(1).trim());
				}
			}
		}
		return urls;
	}

	private static String read(URL u) throws IOException {
		URLConnection c = u.openConnection();
		c.setConnectTimeout(TIMEOUT);
		c.setReadTimeout(TIMEOUT);
		InputStream in = c.getInputStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1; )
				out.write(buf, 0, n);
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}
}
