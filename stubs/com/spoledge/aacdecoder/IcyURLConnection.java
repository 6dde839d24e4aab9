/*
 * Stand-in for IcyURLConnection of the AAC decoder library (com.spoledge.aacdecoder,
 * aacdecoder-android, not on Maven Central): an HTTP connection over a plain socket that also
 * accepts the "ICY 200 OK" status line SHOUTcast servers answer with, which java.net's own
 * HttpURLConnection rejects. Written from what the app calls (engine/StreamRecorder through
 * IcyURLStreamHandler.openUrl, and AACPlayer here).
 *
 * connect() sends "GET <path> HTTP/1.0" with Host, User-Agent, Accept, Connection: close and every
 * request property set before it (Icy-MetaData only when the caller sets it, so a recording gets
 * the bare audio), reads the status line ("ICY nnn" or "HTTP/x.y nnn") and the headers, and
 * follows up to 5 redirects (http and https) while getInstanceFollowRedirects() is true.
 * The JVM's ProxySelector is followed: through an HTTP proxy the request line carries the
 * absolute URI (https is tunnelled with CONNECT), a SOCKS proxy is used as a SOCKS socket.
 * https runs TLS over the same socket with host name checking. A connect timeout of 0 (unset)
 * means 15 s here; the read timeout is used as set (0: reads wait for ever, disconnect() ends
 * them). getInputStream() gives the body after the headers; a status of 400 or more throws as
 * HttpURLConnection does.
 */
package com.spoledge.aacdecoder;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class IcyURLConnection extends HttpURLConnection {

	private static final int DEFAULT_CONNECT_TIMEOUT = 15000;
	private static final int MAX_REDIRECTS = 5;
	private static final int MAX_LINE = 8192;
	private static final int MAX_HEADERS = 200;

	/** Closed by disconnect(), also while connect() is still waiting on it. */
	private volatile Socket socket;
	private volatile boolean disconnected;
	private InputStream body;
	private String statusLine;
	/** Response headers in the order received: {name, value}. */
	private final List<String[]> headers = new ArrayList<String[]>();
	private boolean proxied;

	public IcyURLConnection(URL url) {
		super(url);
	}

	@Override
	public synchronized void connect() throws IOException {
		if (connected)
			return;
		// Read before connected is set: URLConnection refuses them afterwards.
		Map<String, List<String>> requestProperties = getRequestProperties();
		URL target = url;
		for (int hop = 0; ; hop++) {
			try {
				open(target, requestProperties);
			} catch (IOException e) {
				closeSocket();
				throw e;
			} catch (RuntimeException e) {
				closeSocket();
				throw e;
			}
			String location = getHeaderValue("location");
			boolean redirect = responseCode == HTTP_MOVED_PERM || responseCode == HTTP_MOVED_TEMP
					|| responseCode == HTTP_SEE_OTHER || responseCode == 307 || responseCode == 308;
			if (redirect && location != null && getInstanceFollowRedirects() && hop < MAX_REDIRECTS) {
				URL next = new URL(target, location);
				String p = next.getProtocol();
				if ("http".equalsIgnoreCase(p) || "https".equalsIgnoreCase(p)) {
					closeSocket();
					target = next;
					continue;
				}
			}
			break;
		}
		url = target;
		connected = true;
	}

	/** Connects to target (or its proxy), sends the request and reads status line and headers. */
	private void open(URL target, Map<String, List<String>> requestProperties) throws IOException {
		String protocol = target.getProtocol();
		boolean https = "https".equalsIgnoreCase(protocol);
		if (!https && !"http".equalsIgnoreCase(protocol))
			throw new ProtocolException("Not an http or https address: " + target);
		String host = target.getHost();
		if (host == null || host.length() == 0)
			throw new IOException("No host in " + target);
		String bareHost = host.startsWith("[") && host.endsWith("]") ? host.substring(1, host.length() - 1) : host;
		int defaultPort = https ? 443 : 80;
		int port = target.getPort() < 0 ? defaultPort : target.getPort();
		int connectTimeout = getConnectTimeout() > 0 ? getConnectTimeout() : DEFAULT_CONNECT_TIMEOUT;

		Proxy proxy = selectProxy(https ? "https" : "http", bareHost, port);
		Socket s;
		if (proxy.type() == Proxy.Type.HTTP && proxy.address() instanceof InetSocketAddress) {
			InetSocketAddress pa = (InetSocketAddress) proxy.address();
			s = begin(new Socket());
			s.connect(new InetSocketAddress(pa.getHostString(), pa.getPort()), connectTimeout);
			proxied = true;
		} else if (proxy.type() == Proxy.Type.SOCKS) {
			s = begin(new Socket(proxy));
			s.connect(InetSocketAddress.createUnresolved(bareHost, port), connectTimeout);
			proxied = true;
		} else {
			s = begin(new Socket());
			s.connect(new InetSocketAddress(bareHost, port), connectTimeout);
			proxied = false;
		}
		s.setSoTimeout(getReadTimeout());
		String hostHeader = host + (port == defaultPort ? "" : ":" + port);
		String file = target.getFile().length() == 0 ? "/" : target.getFile();
		if (https) {
			if (proxy.type() == Proxy.Type.HTTP)
				tunnel(s, bareHost + ":" + port, hostHeader);
			SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(s, bareHost, port, true);
			SSLParameters params = ssl.getSSLParameters();
			params.setEndpointIdentificationAlgorithm("HTTPS");
			ssl.setSSLParameters(params);
			s = begin(ssl);
			ssl.startHandshake();
		} else if (proxy.type() == Proxy.Type.HTTP) {
			// A proxy needs the absolute URI in the request line.
			file = "http://" + hostHeader + file;
		}

		StringBuilder request = new StringBuilder();
		request.append(getRequestMethod()).append(' ').append(file).append(" HTTP/1.0\r\n");
		request.append("Host: ").append(hostHeader).append("\r\n");
		boolean agent = false, accept = false;
		for (Map.Entry<String, List<String>> e : requestProperties.entrySet()) {
			String name = e.getKey();
			if (name == null || name.equalsIgnoreCase("Host") || name.equalsIgnoreCase("Connection"))
				continue;
			agent |= name.equalsIgnoreCase("User-Agent");
			accept |= name.equalsIgnoreCase("Accept");
			for (String value : e.getValue())
				request.append(name).append(": ").append(value == null ? "" : value).append("\r\n");
		}
		if (!agent) {
			String a = System.getProperty("http.agent");
			request.append("User-Agent: ").append(a != null && a.length() > 0 ? a : "RadioBox").append("\r\n");
		}
		if (!accept)
			request.append("Accept: */*\r\n");
		request.append("Connection: close\r\n\r\n");
		OutputStream out = s.getOutputStream();
		out.write(request.toString().getBytes(StandardCharsets.ISO_8859_1));
		out.flush();

		InputStream in = new BufferedInputStream(s.getInputStream());
		readResponseHead(in);
		body = "HEAD".equals(getRequestMethod()) ? new ByteArrayInputStream(new byte[0]) : in;
	}

	/** Registers the socket so that disconnect() can close it even while it connects. */
	private Socket begin(Socket s) throws IOException {
		socket = s;
		if (disconnected) {
			s.close();
			throw new IOException("Disconnected");
		}
		return s;
	}

	/** Asks an HTTP proxy for a tunnel to hostPort (for https). */
	private void tunnel(Socket s, String hostPort, String hostHeader) throws IOException {
		OutputStream out = s.getOutputStream();
		out.write(("CONNECT " + hostPort + " HTTP/1.1\r\nHost: " + hostHeader + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.flush();
		// Read byte by byte: nothing after the empty line may be taken from the socket.
		InputStream in = s.getInputStream();
		String status = readLine(in);
		while (readLine(in).length() > 0) {
			// proxy headers are not needed
		}
		String[] parts = status.trim().split("\\s+");
		if (parts.length < 2 || !parts[1].startsWith("2"))
			throw new IOException("Proxy refused the tunnel to " + hostPort + ": " + status);
	}

	private void readResponseHead(InputStream in) throws IOException {
		headers.clear();
		String status = readLine(in);
		// Some servers send an empty line before the status.
		if (status.length() == 0)
			status = readLine(in);
		String[] parts = status.trim().split("\\s+", 3);
		if (parts.length < 2 || !parts[0].matches("(?i)ICY|HTTP/\\d+(\\.\\d+)?") || !parts[1].matches("\\d{3}"))
			throw new ProtocolException("Not an HTTP or ICY response: " + status);
		statusLine = status;
		responseCode = Integer.parseInt(parts[1]);
		responseMessage = parts.length > 2 ? parts[2] : "";
		for (String line; (line = readLine(in)).length() > 0; ) {
			if ((line.charAt(0) == ' ' || line.charAt(0) == '\t') && !headers.isEmpty()) {
				String[] last = headers.get(headers.size() - 1);
				last[1] = last[1] + " " + line.trim();
				continue;
			}
			int c = line.indexOf(':');
			if (c > 0 && headers.size() < MAX_HEADERS)
				headers.add(new String[] { line.substring(0, c).trim(), line.substring(c + 1).trim() });
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int c; (c = in.read()) != '\n'; ) {
			if (c < 0) {
				if (line.size() > 0)
					break;
				throw new EOFException("Connection closed in the response headers");
			}
			if (c != '\r' && line.size() < MAX_LINE)
				line.write(c);
		}
		return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
	}

	private static Proxy selectProxy(String scheme, String host, int port) {
		try {
			ProxySelector selector = ProxySelector.getDefault();
			if (selector != null) {
				List<Proxy> list = selector.select(new URI(scheme, null, host, port, "/", null, null));
				if (list != null)
					for (Proxy p : list)
						if (p != null && (p.type() == Proxy.Type.DIRECT || p.address() instanceof InetSocketAddress))
							return p;
			}
		} catch (Exception e) {
			// no usable proxy: connect directly
		}
		return Proxy.NO_PROXY;
	}

	/** The last value of the header name (any case), or null. Needs no connection. */
	private String getHeaderValue(String name) {
		if (name == null)
			return null;
		for (int i = headers.size() - 1; i >= 0; i--)
			if (headers.get(i)[0].equalsIgnoreCase(name))
				return headers.get(i)[1];
		return null;
	}

	/** Connects when needed; null when that fails, as URLConnection does. */
	private boolean ensureConnected() {
		try {
			connect();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public InputStream getInputStream() throws IOException {
		if (!getDoInput())
			throw new ProtocolException("doInput is false");
		connect();
		if (responseCode >= 400) {
			if (responseCode == HTTP_NOT_FOUND || responseCode == HTTP_GONE)
				throw new FileNotFoundException(url.toString());
			throw new IOException("Server returned HTTP response code: " + responseCode + " for URL: " + url);
		}
		return body;
	}

	@Override
	public InputStream getErrorStream() {
		return connected && responseCode >= 400 ? body : null;
	}

	@Override
	public int getResponseCode() throws IOException {
		connect();
		return responseCode;
	}

	@Override
	public String getResponseMessage() throws IOException {
		connect();
		return responseMessage;
	}

	/** The last value of the named response header, in any case; null when absent. */
	@Override
	public String getHeaderField(String name) {
		return ensureConnected() ? getHeaderValue(name) : null;
	}

	/** 0 is the status line ("ICY 200 OK", "HTTP/1.0 200 OK"), then the headers in order. */
	@Override
	public String getHeaderField(int n) {
		if (!ensureConnected() || n < 0 || n > headers.size())
			return null;
		return n == 0 ? statusLine : headers.get(n - 1)[1];
	}

	/** null for 0 (the status line), then the header names in order. */
	@Override
	public String getHeaderFieldKey(int n) {
		if (!ensureConnected() || n <= 0 || n > headers.size())
			return null;
		return headers.get(n - 1)[0];
	}

	/** Names as first spelt, merged regardless of case; the null key holds the status line. */
	@Override
	public Map<String, List<String>> getHeaderFields() {
		if (!ensureConnected())
			return Collections.emptyMap();
		Map<String, List<String>> m = new LinkedHashMap<String, List<String>>();
		Map<String, String> spelling = new LinkedHashMap<String, String>();
		m.put(null, Collections.singletonList(statusLine));
		for (String[] h : headers) {
			String lower = h[0].toLowerCase(Locale.US);
			String key = spelling.get(lower);
			if (key == null) {
				spelling.put(lower, h[0]);
				key = h[0];
				m.put(key, new ArrayList<String>());
			}
			m.get(key).add(h[1]);
		}
		for (Map.Entry<String, List<String>> e : m.entrySet())
			e.setValue(Collections.unmodifiableList(e.getValue()));
		return Collections.unmodifiableMap(m);
	}

	/** Closes the socket; a read or a connect waiting on it in another thread ends at once. */
	@Override
	public void disconnect() {
		disconnected = true;
		closeSocket();
	}

	private void closeSocket() {
		Socket s = socket;
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	@Override
	public boolean usingProxy() {
		return proxied;
	}
}
