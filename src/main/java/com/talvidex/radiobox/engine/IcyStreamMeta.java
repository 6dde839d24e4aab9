package com.talvidex.radiobox.engine;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the current song of a SHOUTcast/Icecast stream from its ICY metadata: asks with
 * "Icy-MetaData: 1", skips icy-metaint audio bytes, reads the length byte (x16) and the block,
 * and parses StreamTitle='Artist - Title';. The stream is read once, on the first getter call.
 */
public class IcyStreamMeta {
	private static final int TIMEOUT = 10000;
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
			URLConnection c = streamUrl.openConnection();
			c.setConnectTimeout(TIMEOUT);
			c.setReadTimeout(TIMEOUT);
			c.setRequestProperty("Icy-MetaData", "1");
			DataInputStream in = new DataInputStream(c.getInputStream());
			try {
				String meta = "";
				int interval = c.getHeaderFieldInt("icy-metaint", 0);
				if (interval > 0) {
					in.readFully(new byte[interval]);
					byte[] block = new byte[in.readUnsignedByte() * 16];
					in.readFully(block);
					meta = new String(block, StandardCharsets.UTF_8);
				}
				Matcher m = STREAM_TITLE.matcher(meta);
				streamTitle = m.find() ? m.group(1) : "";
			} finally {
				in.close();
			}
		}
		return streamTitle;
	}
}
