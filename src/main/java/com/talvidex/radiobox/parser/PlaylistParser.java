package com.talvidex.radiobox.parser;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Expands a playlist address (.pls, .m3u, .m3u8, .asx) into the stream addresses it lists. The
 * kind is taken from the end of the address' path (the query is ignored); when the content says
 * otherwise ("[playlist]" or "<asx"), the content wins. Any other address is not read and is
 * returned as the only entry.
 */
public class PlaylistParser {
	private static final int TIMEOUT = 15000;
	/** A playlist is small; a stream answered in its place is cut off here. */
	private static final int MAX_BYTES = 64 * 1024;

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
	 * The stream addresses of the playlist, in playlist order, relative entries resolved against
	 * the playlist's address. Empty when the playlist lists nothing.
	 *
	 * @throws IOException when the playlist cannot be read (bad address, no answer, not 200)
	 */
	public List<String> getUrls() throws IOException {
		if (urls == null) {
			String kind = kindOf(url);
			urls = kind == null ? single(url) : parse(kind, read(new URL(url)), new URL(url));
		}
		return urls;
	}

	private static List<String> single(String url) {
		List<String> l = new ArrayList<String>();
		if (url != null && url.length() > 0)
			l.add(url);
		return l;
	}

	/** "pls", "m3u" or "asx" by the path's ending, or null for anything else. */
	static String kindOf(String url) {
		if (url == null)
			return null;
		String path = url.toLowerCase(Locale.US);
		int cut = path.indexOf('#');
		if (cut >= 0)
			path = path.substring(0, cut);
		cut = path.indexOf('?');
		if (cut >= 0)
			path = path.substring(0, cut);
		if (path.endsWith(".pls"))
			return "pls";
		if (path.endsWith(".m3u") || path.endsWith(".m3u8"))
			return "m3u";
		if (path.endsWith(".asx"))
			return "asx";
		return null;
	}

	private static String read(URL u) throws IOException {
		URLConnection c = u.openConnection();
		c.setConnectTimeout(TIMEOUT);
		c.setReadTimeout(TIMEOUT);
		c.setRequestProperty("User-Agent", "RadioBox");
		try {
			if (c instanceof HttpURLConnection) {
				int code = ((HttpURLConnection) c).getResponseCode();
				if (code != HttpURLConnection.HTTP_OK)
					throw new IOException("Playlist " + u + " answered " + code);
			}
			InputStream in = c.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while (out.size() < MAX_BYTES && (n = in.read(buf)) != -1)
				out.write(buf, 0, n);
			in.close();
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			if (c instanceof HttpURLConnection)
				((HttpURLConnection) c).disconnect();
		}
	}

	static List<String> parse(String kind, String text, URL base) {
		if (text.startsWith("\uFEFF"))
			text = text.substring(1);
		String head = text.trim().toLowerCase(Locale.US);
		if (head.startsWith("[playlist]"))
			kind = "pls";
		else if (head.startsWith("<asx"))
			kind = "asx";
		List<String> l = new ArrayList<String>();
		if (kind.equals("m3u")) {
			for (String line : text.split("\r\n|\r|\n")) {
				line = line.trim();
				if (line.length() > 0 && !line.startsWith("#"))
					add(l, base, line);
			}
		} else {
			Matcher m = (kind.equals("pls") ? PLS_FILE : ASX_REF).matcher(text);
			while (m.find())
				add(l, base, m.group(1).trim().replace("&amp;", "&"));
		}
		return l;
	}

	private static void add(List<String> l, URL base, String entry) {
		try {
			l.add(base == null ? entry : new URL(base, entry).toString());
		} catch (IOException e) {
			l.add(entry);
		}
	}
}
