/*
 * Sends the current station to a Cast receiver and controls its playback, using state held on
 * MainActivity: the stream list, name and image link, the remote media player and the API client.
 * play() turns the stream list into cast-ready URLs and builds music-track metadata and a live
 * "audio/mp3" MediaInfo from the first URL. It then loads that media with autoplay and, when the
 * result arrives, updates the cast icon and playing status on the UI thread. pause, resume and
 * stop each act only when the client exists, is connected and the player is set, and print any
 * exception.
 */
package com.talvidex.radiobox.chromecast;

import android.net.Uri;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.images.WebImage;
import com.talvidex.radiobox.MainActivity;
import com.talvidex.radiobox.engine.RadioBoxLog;

import java.util.List;

public class ChromecastPlayer {
	
	private MainActivity main;
	
	public ChromecastPlayer(MainActivity main) {
		this.main = main;
	}

	public void play() {
		
		// The list is empty when no server yields a URL; get(0) below then throws
		// IndexOutOfBoundsException, which the general catch logs.
		List<String> validUrl = ChromecastUrlParser.parseUrl(main, main.listStreamServer);
		
		try {
			RadioBoxLog.getInstance().log("mRemoteMediaPlayer is play");
            MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK);
            mediaMetadata.putString(MediaMetadata.KEY_TITLE, main.streamName);

			if (main.streamImageLink != null) {
				mediaMetadata.addImage(new WebImage(Uri.parse(main.streamImageLink)));				
			}
 
            MediaInfo mediaInfo = new MediaInfo.Builder(validUrl.get(0))
                    .setContentType("audio/mp3")
                    .setStreamType(MediaInfo.STREAM_TYPE_LIVE)
                    .setMetadata(mediaMetadata)
                    .build();
 
            // The third argument starts playback as soon as loading finishes; the callback
            // receives the load outcome.
            main.mRemoteMediaPlayer.load(main.mApiClient, mediaInfo, true)
                    .setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
						
						@Override
						public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
							System.out.println(result.toString());
							// View changes are posted to the UI thread rather than made directly
							// inside the result callback.
							main.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									ImageView chromeCastImage = (ImageView) main.app.findViewById(com.talvidex.radiobox.R.id.horzScrollAppChromecastImage);
									chromeCastImage.setImageResource(com.talvidex.radiobox.R.drawable.chromecast_on);
									// 0.7 alpha when at least one route is known, the same level
									// updateImageStatus in RadioMediaRouterCallback uses.
									if (main.mRouteNames.size() > 0) {
										chromeCastImage.setAlpha(0.7f);
									}
									Toast.makeText(main, "Ending session", Toast.LENGTH_SHORT);
									// The icon switches to its "on" image whatever the outcome;
									// the playing status is shown only for a successful load.
									if (result.getStatus().isSuccess()) {
										main.showPlaying(true, com.talvidex.radiobox.R.string.tocando);
									}
								}
							});
						}

					});
		} catch (IllegalStateException e) {
            RadioBoxLog.getInstance().error(e.getMessage());
		} catch (Exception e) {
            RadioBoxLog.getInstance().error(e.getMessage());
		}		
	}
	
	public void pause() {
        // Same guard as resume and stop: without a connected client and a player there is nothing
        // to send the command to.
        if (main.mApiClient != null && main.mApiClient.isConnected() && main.mRemoteMediaPlayer != null) {
            try {
                main.mRemoteMediaPlayer.pause(main.mApiClient);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }		
	}
	
	public void resume() {
        if (main.mApiClient != null && main.mApiClient.isConnected() && main.mRemoteMediaPlayer != null) {
            try {
                main.mRemoteMediaPlayer.play(main.mApiClient);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
	}
	
	public void stop() {
        if (main.mApiClient != null && main.mApiClient.isConnected() && main.mRemoteMediaPlayer != null) {
            try {
                main.mRemoteMediaPlayer.stop(main.mApiClient);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }		
	}
}
