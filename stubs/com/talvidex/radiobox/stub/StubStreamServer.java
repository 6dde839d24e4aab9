/*
 * Local stand-in for the radio stations' servers (SHOUTcast/Icecast stream servers and the web
 * servers of their playlists). Plain JDK, listens on localhost only and never connects out.
 *
 *   GET /playlist/<id>.pls | .m3u | .asx         a playlist listing http://localhost:<port>/stream/<id>
 *   GET /stream/<id>                             an endless ICY stream (MP3 frames, audio/mpeg);
 *                                                with "Icy-MetaData: 1" a metadata block every
 *                                                icy-metaint (8192) bytes: StreamTitle='Stub Artist
 *                                                <id> - Song N';, N changes every SONG_MILLIS.
 *   GET /site/<id>                               a tiny HTML page
 *
 * It also answers requests sent to it as an HTTP proxy (request line "GET http://host:port/path"),
 * by path in the same way, so -Dhttp.proxyHost=localhost -Dhttp.proxyPort=<port> brings every
 * station address here: any path ending in .pls/.m3u/.asx gets a playlist, any path with no
 * extension ("/", "/;" too) gets an endless stream, and anything else gets 404.
 *
 * Run: mvn -B test-compile && java -cp target/classes com.talvidex.radiobox.stub.StubStreamServer 8765
 * Tests: StubStreamServer.start(0) returns the port it bound; stop() closes every socket.
 */
package com.talvidex.radiobox.stub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class StubStreamServer {
	public static final int DEFAULT_PORT = 8765;
	public static final int META_INT = 8192;
	/** How long one "song" lasts in the metadata. */
	public static final long SONG_MILLIS = 5000;
	/** 128 kbit/s; the first BURST bytes go out at once so players start fast. */
	private static final int BYTES_PER_SECOND = 16000;
	private static final int BURST = 2 * META_INT;
	/**
	 * One MPEG-1 Layer III frame, 128 kbit/s, 44.1 kHz: a header and a payload of varied bytes
	 * (fixed seed), as encoded audio holds every byte value.
	 */
	private static final byte[] FRAME = new byte[417];
	static {
		new Random(1).nextBytes(FRAME);
		FRAME[0] = (byte) 0xFF;
		FRAME[1] = (byte) 0xFB;
		FRAME[2] = (byte) 0x90;
		FRAME[3] = (byte) 0x64;
	}

	private static ServerSocket server;
	private static Thread acceptThread;
	private static final Set<Socket> clients = ConcurrentHashMap.newKeySet();

	public static void main(String[] args) throws Exception {
		int port = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
		System.out.println("StubStreamServer on http://localhost:" + port + "/ (also an HTTP proxy: -Dhttp.proxyHost=localhost -Dhttp.proxyPort=" + port + ")");
		acceptThread.join();
	}

	/** Starts listening on localhost (0: any free port) and returns the port; running already: its port. */
	public static synchronized int start(int port) throws IOException {
		if (server != null && !server.isClosed())
			return server.getLocalPort();
		final ServerSocket ss = new ServerSocket();
		ss.setReuseAddress(true);
		ss.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
		server = ss;
		acceptThread = new Thread(new Runnable() {
			public void run() {
				while (!ss.isClosed()) {
					try {
						final Socket s = ss.accept();
						clients.add(s);
						Thread t = new Thread(new Runnable() {
							public void run() {
								try {
									serve(s, ss.getLocalPort());
								} catch (IOException e) {
									// the client went away
								} finally {
									close(s);
								}
							}
						}, "stub-stream-client");
						t.setDaemon(true);
						t.start();
					} catch (IOException e) {
						// closed by stop()
					}
				}
			}
		}, "stub-stream-accept");
		acceptThread.setDaemon(true);
		acceptThread.start();
		return ss.getLocalPort();
	}

	public static synchronized void stop() {
		if (server != null) {
			try {
				server.close();
			} catch (IOException e) {
				// already closed
			}
			server = null;
		}
		for (Socket s : clients)
			close(s);
	}

	public static synchronized int getPort() {
		return server == null ? -1 : server.getLocalPort();
	}

	private static void close(Socket s) {
		clients.remove(s);
		try {
			s.close();
		} catch (IOException e) {
			// already closed
		}
	}

	private static void serve(Socket s, int port) throws IOException {
		s.setSoTimeout(15000);
		InputStream in = s.getInputStream();
		String[] request = readLine(in).split(" ");
		boolean icyMeta = false;
		for (String h; (h = readLine(in)).length() > 0; )
			if (h.toLowerCase(Locale.US).replace(" ", "").equals("icy-metadata:1"))
				icyMeta = true;
		OutputStream out = s.getOutputStream();
		if (request.length < 2) {
			answer(out, "400 Bad Request", "text/plain", "bad request\n");
			return;
		}
		String target = request[1], path, hostPort = null;
		if (target.regionMatches(true, 0, "http://", 0, 7)) {
			URI uri = URI.create(target.replace(" ", "%20"));
			path = uri.getRawPath();
			hostPort = uri.getHost() + (uri.getPort() < 0 ? "" : ":" + uri.getPort());
		} else {
			int q = target.indexOf('?');
			path = q < 0 ? target : target.substring(0, q);
		}
		if (path == null || path.length() == 0)
			path = "/";
		String lower = path.toLowerCase(Locale.US);
		String trimmed = path.replaceAll("[/;]+$", "");
		String name = trimmed.substring(trimmed.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
		String id = (dot < 0 ? name : name.substring(0, dot)).replaceAll("[^A-Za-z0-9_-]", "");
		if (id.length() == 0)
			id = hostPort != null && hostPort.contains(":") ? hostPort.substring(hostPort.lastIndexOf(':') + 1) : "0";
		if (id.length() > 40)
			id = id.substring(0, 40);
		String streamUrl = "http://localhost:" + port + "/stream/" + id;

		if (ext.equals("pls")) {
			answer(out, "200 OK", "audio/x-scpls", "[playlist]\r\nNumberOfEntries=1\r\nFile1=" + streamUrl
					+ "\r\nTitle1=Stub Station " + id + "\r\nLength1=-1\r\nVersion=2\r\n");
		} else if (ext.equals("m3u")) {
			answer(out, "200 OK", "audio/x-mpegurl", "#EXTM3U\r\n#EXTINF:-1,Stub Station " + id + "\r\n" + streamUrl + "\r\n");
		} else if (ext.equals("asx")) {
			answer(out, "200 OK", "video/x-ms-asf", "<asx version=\"3.0\">\r\n<title>Stub Station " + id
					+ "</title>\r\n<entry>\r\n<title>Stub Station " + id + "</title>\r\n<ref href=\"" + streamUrl
					+ "\"/>\r\n</entry>\r\n</asx>\r\n");
		} else if (lower.startsWith("/site/")) {
			answer(out, "200 OK", "text/html; charset=utf-8", "<html><head><title>Stub Station " + id
					+ "</title></head><body><h1>Stub Station " + id + "</h1><p>A local stand-in radio station.</p></body></html>\n");
		} else if (lower.startsWith("/stream/") || ext.length() == 0) {
			stream(out, id, port, icyMeta);
		} else {
			answer(out, "404 Not Found", "text/plain", "not found: " + path + "\n");
		}
	}

	private static void answer(OutputStream out, String status, String type, String body) throws IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		out.write(("HTTP/1.0 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + b.length
				+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.write(b);
		out.flush();
	}

	/** Writes frames until the client goes away (the write fails) or stop() closes the socket. */
	private static void stream(OutputStream out, String id, int port, boolean icyMeta) throws IOException {
		out.write(("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\nicy-name: Stub Station " + id
				+ "\r\nicy-genre: Stub\r\nicy-br: 128\r\nicy-pub: 0\r\nicy-url: http://localhost:" + port + "/site/" + id
				+ (icyMeta ? "\r\nicy-metaint: " + META_INT : "") + "\r\nCache-Control: no-cache\r\nConnection: close\r\n\r\n")
				.getBytes(StandardCharsets.ISO_8859_1));
		out.flush();
		long start = System.currentTimeMillis(), sent = 0;
		int frameAt = 0, untilMeta = META_INT;
		byte[] chunk = new byte[1024];
		while (true) {
			long allowed = BURST + (System.currentTimeMillis() - start) * BYTES_PER_SECOND / 1000;
			if (sent >= allowed) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return;
				}
				continue;
			}
			int n = icyMeta ? Math.min(chunk.length, untilMeta) : chunk.length;
			for (int i = 0; i < n; i++) {
				chunk[i] = FRAME[frameAt];
				frameAt = (frameAt + 1) % FRAME.length;
			}
			out.write(chunk, 0, n);
			sent += n;
			untilMeta -= n;
			if (icyMeta && untilMeta == 0) {
				out.write(metaBlock(id, port));
				untilMeta = META_INT;
			}
			out.flush();
		}
	}

	private static byte[] metaBlock(String id, int port) {
		String title = "Stub Artist " + id + " - Song " + (System.currentTimeMillis() / SONG_MILLIS % 1000 + 1);
		byte[] text = ("StreamTitle='" + title + "';StreamUrl='http://localhost:" + port + "/site/" + id + "';")
				.getBytes(StandardCharsets.UTF_8);
		int blocks = (text.length + 15) / 16;
		byte[] b = new byte[1 + blocks * 16];
		b[0] = (byte) blocks;
		System.arraycopy(text, 0, b, 1, text.length);
		return b;
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int c; (c = in.read()) != '\n'; ) {
			if (c < 0)
				throw new IOException("client closed");
			if (c != '\r' && line.size() < 8192)
				line.write(c);
		}
		return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
	}
}
