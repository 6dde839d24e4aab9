/*
 * Stand-in for AACPlayer of the AAC decoder library (com.spoledge.aacdecoder, aacdecoder-android,
 * not on Maven Central, a native AAC decoder): reads the stream but decodes and plays nothing.
 * Written from what engine/PlayService and NativePlayService call: new AACPlayer(callback),
 * play(url), stop().
 *
 * play(url) reads on a thread of its own ("AACPlayer"): http through IcyURLConnection (so
 * "ICY 200 OK" servers and the http proxy setting work), other URLs through java.net.URL, a path
 * without a scheme as a local file. It calls playerStarted when the first bytes arrive and, when
 * the reading ends, playerStopped(0) if it had started or was stopped, then playerException(t) if
 * the stream failed. A local file is read at the pace it plays.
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

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public class AACPlayer {

	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 15000;
	private static final long STOP_WAIT_MILLIS = 3000;
	private static final Pattern SCHEME = Pattern.compile("^[A-Za-z][A-Za-z0-9+.-]*:");
	/** A local file (a recording) is read at the 128 kbit/s the stub stations send, as it plays. */
	private static final int FILE_BYTES_PER_SECOND = 16000;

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
		Looper main = Looper.getMainLooper();
		return main != null && main.getThread() == Thread.currentThread();
	}

	/** One play(url): its reader thread and what stop() needs to end it. */
	private final class Playback implements Runnable {
		final String url;
		final Thread thread;
		private volatile boolean ended;
		private volatile URLConnection connection;
		private volatile InputStream stream;
		private boolean localFile;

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
			Exception error = null;
			try {
				InputStream in = open();
				byte[] buf = new byte[4096];
				for (int n; !ended && (n = in.read(buf)) >= 0; ) {
					if (n > 0 && !started) {
						started = true;
						if (callback != null)
							callback.playerStarted();
					}
					if (localFile)
						Thread.sleep(n * 1000L / FILE_BYTES_PER_SECOND);
				}
			} catch (Exception e) {
				if (!ended)
					error = e;
			} finally {
				close();
				playing.remove(this);
			}
			if (callback == null)
				return;
			if (started || ended)
				callback.playerStopped(0);
			if (error != null)
				callback.playerException(error);
		}

		/** Opens url; the stream is left at the first audio byte. */
		private InputStream open() throws IOException {
			if (url == null || url.trim().length() == 0)
				throw new IOException("No stream address");
			String u = url.trim();
			localFile = !SCHEME.matcher(u).find();
			if (localFile)
				return stream = new FileInputStream(u);
			URL address = new URL(u);
			URLConnection c = "http".equalsIgnoreCase(address.getProtocol())
					? new IcyURLStreamHandler().openUrl(address) : address.openConnection();
			c.setConnectTimeout(CONNECT_TIMEOUT);
			c.setReadTimeout(READ_TIMEOUT);
			connection = c;
			return stream = c.getInputStream();
		}
	}
}
