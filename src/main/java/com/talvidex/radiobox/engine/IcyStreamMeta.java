package com.talvidex.radiobox.engine;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the current song of a SHOUTcast/Icecast stream from its ICY metadata: asks with
 * "Icy-MetaData: 1", skips icy-metaint audio bytes, reads the length byte (x16) and the block,
 * and parses StreamTitle='Artist - Title';. The stream is read on the first getter call and kept
 * until refreshMeta(). http addresses go through a plain socket, so servers answering
 * "ICY 200 OK" work too; the JVM's proxy settings (ProxySelector) are followed. https addresses
 * go through HttpsURLConnection.
 */
public class IcyStreamMeta {
	private static final int TIMEOUT = 10000;
	private static final int MAX_REDIRECTS = 3;
	/** Servers may send an empty block when the title did not change; a few are read at most. */
	private static final int MAX_BLOCKS = 3;
	private static final Pattern FIELD = Pattern.compile("(\\w+)='(.*?)';?(?=\\s*\\w+='|\\s*$)", Pattern.DOTALL);

	private final URL streamUrl;
	private Map<String, String> metadata;

	public IcyStreamMeta(URL streamUrl) {
		this.streamUrl = streamUrl;
	}

	/** The part of StreamTitle before " - ", or "" when there is none. */
	public String getArtist() throws IOException {
		String t = getStreamTitle();
		int i = t.indexOf(" - ");
		return i < 0 ? "" : t.substring(0, i).trim();
	}

	/** The part of StreamTitle after " - ", or the whole StreamTitle when there is no " - ". */
	public String getTitle() throws IOException {
		String t = getStreamTitle();
		int i = t.indexOf(" - ");
		return i < 0 ? t.trim() : t.substring(i + 3).trim();
	}

	/** The whole StreamTitle, or "" when the stream sends no metadata. */
	public String getStreamTitle() throws IOException {
		String t = getMetadata().get("StreamTitle");
		return t == null ? "" : t;
	}

	/** Reads the stream again on the next getter call. */
	public void refreshMeta() {
		metadata = null;
	}

	private Map<String, String> getMetadata() throws IOException {
		if (metadata == null)
			metadata = parseMetadata(fetch(streamUrl));
		return metadata;
	}

	static Map<String, String> parseMetadata(String block) {
		Map<String, String> m = new HashMap<String, String>();
		Matcher mt = FIELD.matcher(block);
		while (mt.find())
			m.put(mt.group(1), mt.group(2));
		return m;
	}

	private static String fetch(URL url) throws IOException {
		for (int hop = 0; ; hop++) {
			if ("https".equalsIgnoreCase(url.getProtocol()))
				return fetchHttps(url);
			if (!"http".equalsIgnoreCase(url.getProtocol()))
				throw new IOException("Not an http stream: " + url);
			Socket s = open(url);
			try {
				InputStream in = s.getInputStream();
				String status = readLine(in);
				Map<String, String> headers = new HashMap<String, String>();
				for (String line; (line = readLine(in)).length() > 0; ) {
					int c = line.indexOf(':');
					if (c > 0)
						headers.put(line.substring(0, c).trim().toLowerCase(Locale.US), line.substring(c + 1).trim());
				}
				String[] parts = status.split("\\s+");
				int code = parts.length > 1 && parts[1].matches("\\d{3}") ? Integer.parseInt(parts[1]) : -1;
				if (code >= 300 && code < 400 && headers.containsKey("location") && hop < MAX_REDIRECTS) {
					url = new URL(url, headers.get("location"));
					continue;
				}
				if (code != 200)
					throw new IOException("Stream " + url + " answered: " + status);
				return readBlock(in, headers.get("icy-metaint"));
			} finally {
				s.close();
			}
		}
	}

	/** Connects to the host, or to the HTTP/SOCKS proxy the JVM's ProxySelector names for it. */
	private static Socket open(URL url) throws IOException {
		String host = url.getHost();
		int port = url.getPort() < 0 ? 80 : url.getPort();
		Proxy proxy = Proxy.NO_PROXY;
		try {
			List<Proxy> l = ProxySelector.getDefault().select(new URI("http", null, host, port, "/", null, null));
			if (l != null && !l.isEmpty())
				proxy = l.get(0);
		} catch (Exception e) {
			// no usable proxy: connect directly
		}
		String file = url.getFile().length() == 0 ? "/" : url.getFile();
		Socket s;
		if (proxy.type() == Proxy.Type.HTTP) {
			InetSocketAddress pa = (InetSocketAddress) proxy.address();
			s = new Socket();
			s.connect(new InetSocketAddress(pa.getHostString(), pa.getPort()), TIMEOUT);
			file = "http://" + host + ":" + port + file;
		} else {
			s = proxy.type() == Proxy.Type.SOCKS ? new Socket(proxy) : new Socket();
			s.connect(proxy.type() == Proxy.Type.SOCKS ? InetSocketAddress.createUnresolved(host, port)
					: new InetSocketAddress(host, port), TIMEOUT);
		}
		try {
			s.setSoTimeout(TIMEOUT);
			OutputStream out = s.getOutputStream();
			out.write(("GET " + file + " HTTP/1.0\r\nHost: " + host + (port == 80 ? "" : ":" + port)
					+ "\r\nUser-Agent: RadioBox\r\nAccept: */*\r\nIcy-MetaData: 1\r\nConnection: close\r\n\r\n")
					.getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
		} catch (IOException e) {
			s.close();
			throw e;
		}
		return s;
	}

	private static String fetchHttps(URL url) throws IOException {
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		try {
			c.setConnectTimeout(TIMEOUT);
			c.setReadTimeout(TIMEOUT);
			c.setRequestProperty("User-Agent", "RadioBox");
			c.setRequestProperty("Icy-MetaData", "1");
			if (c.getResponseCode() != 200)
				throw new IOException("Stream " + url + " answered " + c.getResponseCode());
			InputStream in = c.getInputStream();
			try {
				return readBlock(in, c.getHeaderField("icy-metaint"));
			} finally {
				in.close();
			}
		} finally {
			c.disconnect();
		}
	}

	/** Skips metaint audio bytes and returns the first non-empty metadata block ("" if none). */
	private static String readBlock(InputStream in, String metaint) throws IOException {
		int interval;
		try {
			interval = metaint == null ? 0 : Integer.parseInt(metaint.trim());
		} catch (NumberFormatException e) {
			interval = 0;
		}
		if (interval <= 0)
			return "";
		byte[] audio = new byte[Math.min(interval, 8192)];
		for (int b = 0; b < MAX_BLOCKS; b++) {
			for (int left = interval; left > 0; )
				left -= readFully(in, audio, Math.min(left, audio.length));
			int len = in.read() * 16;
			if (len < 0)
				throw new EOFException();
			if (len == 0)
				continue;
			byte[] meta = new byte[len];
			readFully(in, meta, len);
			int end = len;
			while (end > 0 && meta[end - 1] == 0)
				end--;
			return decode(meta, end);
		}
		return "";
	}

	private static int readFully(InputStream in, byte[] buf, int len) throws IOException {
		for (int off = 0, n; off < len; off += n)
			if ((n = in.read(buf, off, len - off)) < 0)
				throw new EOFException();
		return len;
	}

	/** UTF-8 when the bytes are valid UTF-8, else ISO-8859-1 (older servers). */
	private static String decode(byte[] b, int len) {
		try {
			return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.decode(ByteBuffer.wrap(b, 0, len)).toString();
		} catch (CharacterCodingException e) {
			return new String(b, 0, len, StandardCharsets.ISO_8859_1);
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int c; (c = in.read()) != '\n'; ) {
			if (c < 0)
				throw new EOFException("Stream closed in the headers");
			if (c != '\r' && line.size() < 8192)
				line.write(c);
		}
		return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
	}
}
