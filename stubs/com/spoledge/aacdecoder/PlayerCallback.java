/*
 * Stand-in for PlayerCallback of the AAC decoder library (com.spoledge.aacdecoder,
 * aacdecoder-android, not on Maven Central): what AACPlayer tells its user. The services
 * (engine/PlayService, NativePlayService, ChromecastService) implement all six methods. The
 * stand-in AACPlayer decodes nothing and asks for no metadata, so it calls only playerStarted,
 * playerStopped and playerException. Calls come from the player's reader thread, except the
 * playerStopped of a stop() with nothing playing, which comes from the thread calling stop().
 */
package com.spoledge.aacdecoder;

import android.media.AudioTrack;

public interface PlayerCallback {

	/** The stream answered and its first audio bytes arrived. */
	void playerStarted();

	/** How full the decoded-audio buffer is; a decoder would call it while playing. */
	void playerPCMFeedBuffer(boolean isPlaying, int audioBufferSizeMs, int audioBufferCapacityMs);

	/** A play ended: by stop(), by the end of the stream or, before playerException, by an error. */
	void playerStopped(int perf);

	/** The stream could not be opened or failed while playing. */
	void playerException(Throwable t);

	/** One field of an ICY metadata block, e.g. ("StreamTitle", "Artist - Title"). */
	void playerMetadata(String key, String value);

	/** The AudioTrack a decoder plays through, once made. */
	void playerAudioTrackCreated(AudioTrack audioTrack);
}
