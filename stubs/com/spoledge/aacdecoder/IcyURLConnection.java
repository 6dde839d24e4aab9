/*
 * Stand-in for IcyURLConnection of the AAC decoder library (com.spoledge.aacdecoder,
 * aacdecoder-android, not on Maven Central): an http GET over a plain socket that also accepts
 * the "ICY 200 OK" status line SHOUTcast servers answer with, which java.net's own
 * HttpURLConnection rejects. Holds what engine/StreamRecorder (through IcyURLStreamHandler) and
 * AACPlayer here call. connect() sends a GET through the HTTP proxy the JVM's ProxySelector
 * names (http.proxyHost/http.proxyPort), if any, and fails unless the status is 200 (a connect
 * timeout of 0 means 15 s); getInputStream() gives the body after the headers; disconnect()
 * closes the socket, which also ends a connect or a read waiting on it in another thread.
 */
package com.spoledge.aacdecoder;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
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

public class IcyURLConnection extends HttpURLConnection {

	private static final int DEFAULT_CONNECT_TIMEOUT = 15000;

	private volatile Socket socket;
	private volatile boolean disconnected;
	private InputStream body;
	private boolean proxied;

	public IcyURLConnection(URL url) {
		super(url);
	}

	@Override
	public synchronized void connect() throws IOException {
		if (connected)
			return;
		if (!"http".equalsIgnoreCase(url.getProtocol()))
			throw new ProtocolException("Not an http address: " + url);
		String host = url.getHost();
		int port = url.getPort() < 0 ? 80 : url.getPort();
		String hostPort = host + (port == 80 ? "" : ":" + port);
		String file = url.getFile().length() == 0 ? "/" : url.getFile();
		InetSocketAddress proxy = httpProxy(host, port);
		proxied = proxy != null;
		Socket s = new Socket();
		socket = s;
		try {
			if (disconnected)
				throw new IOException("Disconnected");
			s.connect(proxied ? proxy : new InetSocketAddress(host, port),
					getConnectTimeout() > 0 ? getConnectTimeout() : DEFAULT_CONNECT_TIMEOUT);
			s.setSoTimeout(getReadTimeout());
			OutputStream out = s.getOutputStream();
			out.write(("GET " + (proxied ? "http://" + hostPort + file : file) + " HTTP/1.0\r\nHost: " + hostPort
					+ "\r\nUser-Agent: RadioBox\r\nAccept: */*\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
			InputStream in = s.getInputStream();
			String status = readLine(in);
			String[] parts = status.split("\\s+");
			if (parts.length < 2 || !parts[1].equals("200"))
				throw new IOException("Stream " + url + " answered: " + status);
			while (readLine(in).length() > 0) {
				// the headers are not needed
			}
			body = in;
		} catch (IOException e) {
			s.close();
			throw e;
		}
		connected = true;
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
				throw new EOFException("Connection closed in the response headers");
			if (c != '\r' && line.size() < 8192)
				line.write(c);
		}
		return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
	}

	@Override
	public InputStream getInputStream() throws IOException {
		connect();
		return body;
	}

	/** Closes the socket; a connect or a read waiting on it in another thread ends at once. */
	@Override
	public void disconnect() {
		disconnected = true;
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
