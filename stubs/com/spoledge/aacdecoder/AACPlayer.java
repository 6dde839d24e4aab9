/*
 * Stand-in for AACPlayer of the AAC decoder library (com.spoledge.aacdecoder, aacdecoder-android,
 * not on Maven Central, a native AAC decoder): reads the stream like a player would but decodes
 * and plays nothing. Written from what engine/PlayService and NativePlayService call:
 * new AACPlayer(callback), play(url), stop().
 *
 * play(url) reads on a thread of its own ("AACPlayer"): http and https through IcyURLConnection
 * (so "ICY 200 OK" servers, the JVM's proxy settings and redirects work) asking for ICY metadata;
 * other URLs (file:, ...) through java.net.URL; a path without a scheme as a local file. It
 * calls playerStarted when the first audio bytes arrive, playerMetadata(key, value) for every
 * field of each non-empty ICY metadata block (when the server sent icy-metaint), and at the end
 * playerStopped(perf), then playerException(t) if the stream failed (a stream that failed before
 * it started gets playerException only). Audio is taken at the stream's bit rate (icy-br, else
 * 128 kbit/s) after the first 4 seconds, as a player drains its buffer, and at the end of the
 * data the buffered rest "plays out", so a file lasts about as long as it would play. perf is the
 * share (0..100) of the playing time the data kept up with.
 *
 * The services loop over their URLs on a worker thread calling stop() and play(url) for each and
 * expect play to return when that stream is over, so on any thread but the main one play waits
 * until the reading ends. On the main thread (the services' resume() after a pause) it returns at
 * once and the stream plays on. stop() ends every play of this player and waits (up to 3 s) for
 * their playerStopped; with nothing playing it calls playerStopped(0) itself, so each stop is
 * reported (PlayService relies on that).
 */
package com.spoledge.aacdecoder;

import android.os.Looper;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AACPlayer {

	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 15000;
	/** 128 kbit/s, when the server does not say (icy-br). */
	private static final int DEFAULT_BYTES_PER_SECOND = 16000;
	/** Audio taken at once before the bit rate applies, like a player filling its buffer. */
	private static final int BUFFER_SECONDS = 4;
	private static final long STOP_WAIT_MILLIS = 3000;
	private static final Pattern SCHEME = Pattern.compile("^[A-Za-z][A-Za-z0-9+.-]*:");
	/** key='value'; pairs of a metadata block; a value may hold quotes, so it ends before the next key. */
	private static final Pattern FIELD = Pattern.compile("(\\w+)='(.*?)';?(?=\\s*\\w+='|\\s*$)", Pattern.DOTALL);

	private final PlayerCallback callback;
	private final Set<Playback> playing = ConcurrentHashMap.newKeySet();

	public AACPlayer(PlayerCallback callback) {
		this.callback = callback;
	}

	/**
	 * Plays url until stop(), the end of the stream or an error (see the file comment): waits for
	 * that unless called on the main thread. Failures go to playerException, never thrown.
	 */
	public void play(String url) {
		Playback p = new Playback(url);
		playing.add(p);
		p.thread.start();
		if (isMainThread())
			return;
		try {
			p.thread.join();
		} catch (InterruptedException e) {
			p.end();
			Thread.currentThread().interrupt();
		}
	}

	/** Ends every play of this player; with nothing playing, reports playerStopped(0) at once. */
	public void stop() {
		List<Playback> list = new ArrayList<Playback>(playing);
		if (list.isEmpty()) {
			if (callback != null)
				callback.playerStopped(0);
			return;
		}
		for (Playback p : list)
			p.end();
		for (Playback p : list) {
			if (p.thread == Thread.currentThread())
				continue;
			try {
				p.thread.join(STOP_WAIT_MILLIS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	private static boolean isMainThread() {
		try {
			Looper main = Looper.getMainLooper();
			return main != null && main.getThread() == Thread.currentThread();
		} catch (Throwable t) {
			// no Android main looper here
			return false;
		}
	}

	/** One play(url): its reader thread and what stop() needs to end it. */
	private final class Playback implements Runnable {
		final String url;
		final Thread thread;
		private volatile boolean ended;
		private volatile URLConnection connection;
		private volatile InputStream stream;
		private int metaInt;
		private int bytesPerSecond = DEFAULT_BYTES_PER_SECOND;

		Playback(String url) {
			this.url = url;
			thread = new Thread(this, "AACPlayer");
			thread.setDaemon(true);
		}

		/** Stops the reading from another thread: closing the connection ends a blocked read. */
		void end() {
			ended = true;
			close();
		}

		private void close() {
			URLConnection c = connection;
			if (c instanceof HttpURLConnection)
				((HttpURLConnection) c).disconnect();
			InputStream in = stream;
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// already closed
				}
			}
		}

		@Override
		public void run() {
			boolean started = false;
			long startMillis = 0, audioBytes = 0;
			Exception error = null;
			try {
				InputStream in = open();
				byte[] buf = new byte[4096];
				int untilMeta = metaInt;
				while (!ended) {
					int n = in.read(buf, 0, metaInt > 0 ? Math.min(buf.length, untilMeta) : buf.length);
					if (n < 0)
						break;
					if (n == 0)
						continue;
					if (!started) {
						started = true;
						startMillis = System.currentTimeMillis();
						if (callback != null)
							callback.playerStarted();
					}
					audioBytes += n;
					if (metaInt > 0 && (untilMeta -= n) == 0) {
						if (!readMetadata(in))
							break;
						untilMeta = metaInt;
					}
					pace(startMillis, audioBytes, BUFFER_SECONDS * 1000L);
				}
				// The end of the data: what is buffered still plays out.
				if (started)
					pace(startMillis, audioBytes, 0);
			} catch (Exception e) {
				if (!ended)
					error = e;
			} finally {
				close();
				playing.remove(this);
			}
			if (callback == null)
				return;
			if (started || ended) {
				long played = started ? System.currentTimeMillis() - startMillis : 0;
				long audioMillis = audioBytes * 1000 / bytesPerSecond;
				callback.playerStopped(played <= 0 ? (audioBytes > 0 ? 100 : 0) : (int) Math.min(100, audioMillis * 100 / played));
			}
			if (error != null)
				callback.playerException(error);
		}

		/** Opens url and reads the stream's headers; the stream is left at the first audio byte. */
		private InputStream open() throws IOException {
			if (url == null || url.trim().length() == 0)
				throw new IOException("No stream address");
			String u = url.trim();
			if (!SCHEME.matcher(u).find()) {
				InputStream in = new FileInputStream(u);
				stream = in;
				checkEnded();
				return in;
			}
			URL address = new URL(u);
			String protocol = address.getProtocol();
			URLConnection c = "http".equalsIgnoreCase(protocol) || "https".equalsIgnoreCase(protocol)
					? new IcyURLStreamHandler().openUrl(address) : address.openConnection();
			c.setConnectTimeout(CONNECT_TIMEOUT);
			c.setReadTimeout(READ_TIMEOUT);
			c.setRequestProperty("Icy-MetaData", "1");
			connection = c;
			checkEnded();
			c.connect();
			if (c instanceof HttpURLConnection) {
				int code = ((HttpURLConnection) c).getResponseCode();
				if (code / 100 != 2)
					throw new IOException("Stream " + u + " answered: " + c.getHeaderField(0));
				metaInt = parsePositive(c.getHeaderField("icy-metaint"));
				int kbps = parsePositive(c.getHeaderField("icy-br"));
				if (kbps >= 8 && kbps <= 1536)
					bytesPerSecond = kbps * 125;
			}
			InputStream in = c.getInputStream();
			stream = in;
			checkEnded();
			return in;
		}

		private void checkEnded() throws IOException {
			if (ended) {
				close();
				throw new IOException("Stopped");
			}
		}

		/** Reads one metadata block and reports its fields; false at the end of the stream. */
		private boolean readMetadata(InputStream in) throws IOException {
			int length = in.read();
			if (length < 0)
				return false;
			length *= 16;
			if (length == 0)
				return true;
			byte[] block = new byte[length];
			for (int off = 0, n; off < length; off += n)
				if ((n = in.read(block, off, length - off)) < 0)
					throw new EOFException("Stream ended in a metadata block");
			while (length > 0 && block[length - 1] == 0)
				length--;
			Matcher m = FIELD.matcher(decode(block, length));
			while (m.find() && !ended)
				if (callback != null)
					callback.playerMetadata(m.group(1), m.group(2));
			return true;
		}

		/** Sleeps while more than aheadMillis of the audio read is ahead of the playing time. */
		private void pace(long startMillis, long audioBytes, long aheadMillis) throws InterruptedException {
			while (!ended) {
				long wait = audioBytes * 1000 / bytesPerSecond - aheadMillis - (System.currentTimeMillis() - startMillis);
				if (wait <= 0)
					return;
				Thread.sleep(Math.min(wait, 100));
			}
		}
	}

	private static int parsePositive(String value) {
		if (value == null)
			return 0;
		Matcher m = Pattern.compile("\\d{1,9}").matcher(value);
		return m.find() ? Integer.parseInt(m.group()) : 0;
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
}
