package com.talvidex.radiobox.engine;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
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
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the current song of a SHOUTcast/Icecast stream from its ICY metadata: asks with
 * "Icy-MetaData: 1", skips icy-metaint audio bytes, reads the length byte (x16) and the block,
 * and parses StreamTitle='Artist - Title';. The stream is read once, on the first getter call.
 * http addresses only, over a plain socket, so servers answering "ICY 200 OK" work too; through
 * the HTTP proxy the JVM's ProxySelector names (http.proxyHost/http.proxyPort), if any.
 */
public class IcyStreamMeta {
	private static final int TIMEOUT = 10000;
	/** Servers may send an empty block when the title did not change; a few are read at most. */
	private static final int MAX_BLOCKS = 3;
	private static final Pattern STREAM_TITLE = Pattern.compile("StreamTitle='(.*?)';");

	private final URL streamUrl;
	private String streamTitle;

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
	private String getStreamTitle() throws IOException {
		if (streamTitle == null) {
			Matcher m = STREAM_TITLE.matcher(fetch(streamUrl));
			streamTitle = m.find() ? m.group(1) : "";
		}
		return streamTitle;
	}

	private static String fetch(URL url) throws IOException {
		if (!"http".equalsIgnoreCase(url.getProtocol()))
			throw new IOException("Not an http stream: " + url);
		String host = url.getHost();
		int port = url.getPort() < 0 ? 80 : url.getPort();
		String hostPort = host + (port == 80 ? "" : ":" + port);
		String file = url.getFile().length() == 0 ? "/" : url.getFile();
		InetSocketAddress proxy = httpProxy(host, port);
		boolean proxied = proxy != null;
		Socket s = new Socket();
		try {
			s.connect(proxied ? proxy : new InetSocketAddress(host, port), TIMEOUT);
			s.setSoTimeout(TIMEOUT);
			OutputStream out = s.getOutputStream();
			out.write(("GET " + (proxied ? "http://" + hostPort + file : file) + " HTTP/1.0\r\nHost: " + hostPort
					+ "\r\nUser-Agent: RadioBox\r\nAccept: */*\r\nIcy-MetaData: 1\r\nConnection: close\r\n\r\n")
					.getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
			InputStream in = s.getInputStream();
			String status = readLine(in);
			String[] parts = status.split("\\s+");
			if (parts.length < 2 || !parts[1].equals("200"))
				throw new IOException("Stream " + url + " answered: " + status);
			String metaint = null;
			for (String line; (line = readLine(in)).length() > 0; )
				if (line.toLowerCase(Locale.US).startsWith("icy-metaint:"))
					metaint = line.substring(line.indexOf(':') + 1).trim();
			return readBlock(in, metaint);
		} finally {
			s.close();
		}
	}

	/** Skips metaint audio bytes and returns the first non-empty metadata block ("" if none). */
	private static String readBlock(InputStream in, String metaint) throws IOException {
		int interval;
		try {
			interval = metaint == null ? 0 : Integer.parseInt(metaint);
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

	/** The HTTP proxy the JVM's ProxySelector names for host, or null (connect directly). */
	private static InetSocketAddress httpProxy(String host, int port) {
		try {
			Proxy p = ProxySelector.getDefault().select(new URI("http", null, host, port, "/", null, null)).get(0);
			if (p.type() == Proxy.Type.HTTP) {
				InetSocketAddress a = (InetSocketAddress) p.address();
				return new InetSocketAddress(a.getHostString(), a.getPort());
			}
		} catch (Exception e) {
			// no usable proxy: connect directly
		}
		return null;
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
