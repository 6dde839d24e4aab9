/*
 * Builds the player screen inside the activity's dynamic container for four kinds of source: a
 * catalog stream, a recorded file, a custom URL and an automatic-list entry. Each render method
 * reuses or inflates main.playView, attaches it, wires its buttons and volume bar, and writes the
 * source's id, name and server list into MainActivity fields that background runnables read.
 * Almost all state lives on the MainActivity instance; this class keeps only the tab listeners and
 * the three-state tab button. Rendering ends with fillServiceStatus, which asks the bound service
 * for its status, and validateShouldPlay, which honours a pending start request, except where
 * createPlayView first has to fetch servers. MyGestureDetector turns horizontal swipes into
 * flipper page changes and keeps the tab button in step.
 */
package com.talvidex.radiobox.ui;

import android.os.Message;
import android.os.RemoteException;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.talvidex.radiobox.MainActivity;
import com.talvidex.radiobox.ParamGeral;
import com.talvidex.radiobox.R;
import com.talvidex.radiobox.business.CatalogBO;
import com.talvidex.radiobox.business.CountryBO;
import com.talvidex.radiobox.business.FavoritesBO;
import com.talvidex.radiobox.business.GeoCityBO;
import com.talvidex.radiobox.business.ScreenHistoryBO;
import com.talvidex.radiobox.business.StreamLikeBO;
import com.talvidex.radiobox.business.StreamServerBO;
import com.talvidex.radiobox.dto.AutoStream;
import com.talvidex.radiobox.dto.CustomUrl;
import com.talvidex.radiobox.dto.GeoCity;
import com.talvidex.radiobox.dto.Stream;
import com.talvidex.radiobox.dto.StreamRecord;
import com.talvidex.radiobox.dto.StreamServer;
import com.talvidex.radiobox.engine.InternetUtil;
import com.talvidex.radiobox.engine.RadioBoxLog;
import com.talvidex.radiobox.engine.Status;
import com.talvidex.radiobox.engine.VolumeControl;
import com.talvidex.radiobox.runnable.AutoStreamImageLinkRunnable;
import com.talvidex.radiobox.runnable.PlayStreamServerExplodeRunnable;
import com.talvidex.radiobox.runnable.SleepingThread;
import com.talvidex.radiobox.runnable.StreamImageLinkRunnable;
import com.talvidex.radiobox.runnable.StreamRecordImageLinkRunnable;
import com.talvidex.radiobox.services.StreamServerServiceClient;

import java.util.ArrayList;
import java.util.List;

public class PlayView {
	/**
	 * Holder of nearly all shared screen state; every render method reads and writes its fields,
	 * and the listeners below reach it through PlayView.this.main only when an event fires.
	 */
	public MainActivity main;
	/**
	 * Replaced on every render once the view is attached; it stays null until the first render
	 * gets that far, which is why onFling checks it before use.
	 */
	private ButtonThreeState buttonThreeState;
	/**
	 * Tab listeners shared by every ButtonThreeState built here: left shows flipper page 2, center
	 * page 0 and right page 1, matching the page indices used by onFling.
	 */
	private View.OnClickListener leftClick;
	private View.OnClickListener centerClick;
	private View.OnClickListener rightClick;

	private static PlayView playView;


	/**
	 * The listeners are built before main is assigned; that is harmless because they only
	 * dereference main when clicked.
	 */
	public PlayView(MainActivity main) {
		leftClick = new View.OnClickListener() {
				public void onClick(View v) {
					PlayView.this.main.playViewFlipper.setDisplayedChild(2);
				}
			};

		centerClick = new View.OnClickListener() {
				public void onClick(View v) {
					PlayView.this.main.playViewFlipper.setDisplayedChild(0);
				}
			};

		rightClick = new View.OnClickListener() {
				public void onClick(View v) {
					PlayView.this.main.playViewFlipper.setDisplayedChild(1);
				}
			};


		this.main =  main;
	}

	/**
	 * Renders a catalog stream. ignoreStop true forces a fresh inflation and treats playback as
	 * already running: no stop or autostart, the status reads "tocando" and the play button
	 * becomes pause. With a null stream only the shared parts refresh, and main keeps the previous
	 * stream id, name and servers.
	 */
	public void createPlayView(Stream stream, boolean ignoreStop) {
		// Exactly one source-kind flag is set by each render method, so the other two are cleared
		// here.
		main.streamLocalFile = false;
		main.streamCustomUrl = false;
		main.streamAuto = false;

		// Being offline only triggers the prompt; rendering goes on regardless.
		if (!InternetUtil.isOnline(this.main)) {
			main.validateInternetEnabled();
		}

		boolean forceStop = false;

		LayoutInflater inflater = LayoutInflater.from(main);

		// A new view is inflated when none exists yet or when ignoreStop asks for one; otherwise
		// the existing view keeps its bound listeners and flipper pages from the first build.
		if (main.playView == null || ignoreStop) {

			// The ad layout is chosen only when all three conditions hold: ads not disabled in
			// ParamGeral, not the no-ads build flag, and banner type 3. Both layouts must carry
			// the same view ids, since every lookup below works on either.
			if (!ParamGeral.noAds && !main.isNoAdsVersion && main.adsBannerType == 3) {
				//Ads
				main.playView = inflater.inflate(R.layout.play_v2_ads, null);

				AdView adView = (AdView) main.playView.findViewById(R.id.adView);
				AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
					.addTestDevice("YOUR_TEST_DEVICE_ID_1")
					.addTestDevice("YOUR_TEST_DEVICE_ID_2")
					.addTestDevice("YOUR_TEST_DEVICE_ID_3").build();
				adView.loadAd(adRequest);
			}
			else {
				main.playView = inflater.inflate(R.layout.play_v2, null);
			}

			main.playView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));

			//Relacionar na primeira vez que entar na tela
			ImageView btPlay = (ImageView) main.playView.findViewById(R.id.layoutPlayImagePlayV2);
			// Play and stop are bound only at inflation; the ignoreStop branch further down
			// rebinds play to the pause listener, and a later inflation binds it back to start.
			btPlay.setOnClickListener(main.btnStartListener);

			ImageView btStop = (ImageView) main.playView.findViewById(R.id.layoutPlayImageStopV2);
			btStop.setOnClickListener(main.btnStopListener);

			// Pages are added in a fixed order below: 0 is the player, 1 the server list, 2 the
			// options page.
			main.playViewFlipper = (ViewFlipper) main.playView.findViewById(R.id.playMainViewFlipper);

			View oneTabView = inflater.inflate(R.layout.play_v2_one_view, null);

			// Animations are kept on main so MyGestureDetector can apply them when flinging; they
			// are reloaded on each inflation.
			main.slideLeftIn = AnimationUtils.loadAnimation(main, R.anim.slide_left_in);
			main.slideLeftOut = AnimationUtils.loadAnimation(main, R.anim.slide_left_out);
			main.slideRightIn = AnimationUtils.loadAnimation(main, R.anim.slide_right_in);
			main.slideRightOut = AnimationUtils.loadAnimation(main, R.anim.slide_right_out);
			main.gestureDetector = new GestureDetector(new PlayView.MyGestureDetector());
			// Forwards touches to the detector, so any view that registers main.gestureListener
			// gets its flings handled by MyGestureDetector.
			main.gestureListener = new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					return PlayView.this.main.gestureDetector.onTouchEvent(event);
				}
			};

			View twoTabView = inflater.inflate(R.layout.play_stream_server_list, null);
			View threeTabView = inflater.inflate(R.layout.play_options, null);
			main.playViewFlipper.addView(oneTabView, 0);
			main.playViewFlipper.addView(twoTabView, 1);
			main.playViewFlipper.addView(threeTabView, 2);
			// Options events are bound after the options page has been added, so its views can be
			// found under main.playView.
			PlayOptionsView.bindOptionsEvents(main, main.playView);
		}
		else if (stream != null && main.streamId != stream.getId()) {
			forceStop = true;
		}

		// Moves one page on whenever a page other than the player is shown. showNext wraps from
		// the last child to the first, so with three pages child 2 becomes 0 and child 1 becomes
		// 2.
		if (main.playViewFlipper.getDisplayedChild() > 0) {
			main.playViewFlipper.showNext();
		}

		// The player view goes into a container on the activity's own layout, replacing whatever
		// screen was there.
		RelativeLayout r = (RelativeLayout)main.findViewById(R.id.horzScrollAppRelativeDynamic);
		try {
			r.removeAllViews();
			r.addView(main.playView);
		}
		catch (IllegalStateException ise) {
			RadioBoxLog.getInstance().error("@@@@@@@" + ise.getLocalizedMessage());
			main.playView = null;
			createPlayView(stream, ignoreStop);
			return;
		}
		// Built only after the view is attached; initial state 1 is the one onFling pairs with
		// page 0, the player page.
		buttonThreeState = new ButtonThreeState(main, main.playView, 1, leftClick, centerClick, rightClick,
				main.getResources().getString(R.string.opcoes),
				main.getResources().getString(R.string.tocando),
				main.getResources().getString(R.string.url));

		// The catalog screen shows the top menu and the options row and hides the seek row; the
		// record screen swaps options for seek, and the auto screen hides the top menu.
		LinearLayout menuOptionTop =  (LinearLayout) main.playView.findViewById(R.id.playMenuOptionTopLinearLayout);
		menuOptionTop.setVisibility(View.VISIBLE);

		RelativeLayout optionRelativeLayout = (RelativeLayout) main.playView.findViewById(R.id.playRelativeLayoutOptions);
		optionRelativeLayout.setVisibility(View.VISIBLE);

		RelativeLayout seekRelativeLayout = (RelativeLayout) main.playView.findViewById(R.id.playRelativeLayoutSeek);
		seekRelativeLayout.setVisibility(View.GONE);

		// A stream switch stops through the same listener as the stop button, then clears the
		// saved track, the metadata text and timerTaskFlag. A plain entry without a switch only
		// clears the metadata and resets the background.
		if (forceStop && !ignoreStop){
			main.btnStopListener.onClick(r);
			main.lastSavedMusic = null;
			TextView t = (TextView) main.playView.findViewById(R.id.playMetadataCurrentMusicV2);
			t.setText("");
			main.timerTaskFlag = false;
		}
		else if (!ignoreStop) {
			TextView tvMetadata = (TextView) main.playView.findViewById(R.id.playMetadataCurrentMusicV2);
			tvMetadata.setText("");

			//Set background image
			ImageView background = (ImageView) main.playView.findViewById(R.id.playImageBackground);
			// An OutOfMemoryError while loading the background is caught: a collection is
			// requested and the two scaling calls are skipped, leaving the background as it was.
			try {
				background.setImageResource(R.drawable.backplayrb);
				background.setAdjustViewBounds(true);
				background.setScaleType(ImageView.ScaleType.FIT_XY);
			}
			catch (OutOfMemoryError e) {
				System.gc();
			}
		}

		// Autostart runs on every render that is not a resume, including right after the stop
		// above when both apply.
		if (!ignoreStop && main.isAutostart){
			main.btnStartListener.onClick(r);
		}

		// Resume case: playback is assumed running, so the status shows "tocando" and tapping play
		// now goes to the pause listener.
		if (ignoreStop) {
			TextView t = (TextView) main.playView.findViewById(R.id.playStatusV2);
			t.setText(main.getResources().getString(R.string.tocando));

			ImageView btPlay = (ImageView) main.playView.findViewById(R.id.layoutPlayImagePlayV2);
			btPlay.setOnClickListener(main.btnPauseListener);
			btPlay.setImageDrawable(main.getResources().getDrawable(R.drawable.pause));
		}

		// The share icon lives on the activity layout rather than in playView, so it is reset on
		// every render, whichever view was reused.
		ImageView imagePlay = (ImageView)main.findViewById(R.id.horzScrollAppPlayViewImage);
		imagePlay.setImageResource(R.drawable.socialshare);
		main.setImageViewAlpha(imagePlay, "0.6");
		imagePlay.setVisibility(View.VISIBLE);
		imagePlay.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					PlayView.this.main.actionBeSocial();
				}
			});

		if (stream != null) {
			TextView txtName = (TextView) main.playView.findViewById(R.id.playStreamTitleV2);
			txtName.setText(stream.getStreamName());

			//Preenchimento do padrão
			CatalogBO catalogBO = new CatalogBO(main);
			// Every later read uses the stream returned by fillCatalog; the original argument is
			// not read again.
			stream = catalogBO.fillCatalog(stream);

			CountryBO countryBO = new CountryBO(main);
			String countryDescription = countryBO.getCountryDescriptionById(stream.getIdCountry());

			GeoCityBO geoCityBO = new GeoCityBO(main);
			GeoCity geoCity =  geoCityBO.getGeoCityById(stream.getIdGeoBlock());
			// The city stays empty when no GeoCity is found or it has no city, so the detail line
			// then reads "<country> - " followed by band and dial.
			String geoCityDescription = "";

			if (geoCity != null) {
				if (geoCity.getCity() != null) {
					geoCityDescription =  geoCity.getCity();
				}
			}

			TextView txtCatalog = (TextView) main.playView.findViewById(R.id.playStreamCatalogDescription);
			txtCatalog.setText(stream.getCatalogDescription());

			TextView txtQuality = (TextView) main.playView.findViewById(R.id.playStreamDetailV2);
			String quality = "";

			// Only the first server's quality is shown. For example, quality 128 with country C,
			// city X, band FM and dial 99.1 gives "128 Kbps - C - X FM 99.1"; with no servers the
			// "Kbps" part is left out.
			if (stream.getListStreamServer() != null && stream.getListStreamServer().size() > 0) {
				quality = quality + stream.getListStreamServer().get(0).getStreamQuality() + " Kbps - ";
			}

			txtQuality.setText(quality + countryDescription + " - " + geoCityDescription
							   + " " + stream.getBand()+ " " + stream.getDial());

			//Favoritos
			FavoritesBO favBO = new FavoritesBO(main);
			// fillFavorites is given a one-element array; the icon and its listener are set only
			// when a non-empty array comes back.
			Stream[] s = favBO.fillFavorites(new Stream[]{stream});

			if (s.length > 0) {
				boolean isfavorite = s[0].isFavorite();
				ImageView imagePlayFav = (ImageView) main.playView.findViewById(R.id.playFavoriteImageV2);

				if (isfavorite) {
					imagePlayFav.setImageResource(R.drawable.favplaytrue);
				}
				else {
					imagePlayFav.setImageResource(R.drawable.favplayfalse);
				}

				imagePlayFav.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							PlayView.this.main.playFavoriteImageAction();
						}
					});
			}

			ImageView playWebImage = (ImageView) main.playView.findViewById(R.id.playWebImageV2);
			playWebImage.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						PlayView.this.main.playWebAction();
					}
				});

			boolean isWifi = InternetUtil.isWifiConnected(main);

			ImageView playWarning = (ImageView) main.playView.findViewById(R.id.playWarningV2);

			// The warning appears only off Wi-Fi and when the first server's quality has three or
			// more characters: 128 shows it, 64 does not.
			if (!isWifi && stream.getListStreamServer() != null
				&& stream.getListStreamServer().size() > 0
				&& stream.getListStreamServer().get(0).getStreamQuality().toString().length() > 2
			   )
			{
				playWarning.setVisibility(View.VISIBLE);
				playWarning.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							PlayView.this.main.showWarningMessage();
						}
					});
			}
			else {
				playWarning.setVisibility(View.GONE);
			}

			ImageView playlist = (ImageView) main.playView.findViewById(R.id.playHistoryImageV2);
			playlist.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						PlayView.this.main.renderPlaylistByStream();
					}
				});

			ImageView commentList = (ImageView) main.playView.findViewById(R.id.playCommentImageV2);
			commentList.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						PlayView.this.main.createCommentByStream();
					}
				});

			ImageView similarList = (ImageView) main.playView.findViewById(R.id.playSimilarImageV2);
			similarList.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						PlayView.this.main.createSimilarStreamScreen();
					}
				});

			ImageView timerIcon = (ImageView) main.playView.findViewById(R.id.playTimerIconV2);

			// The timer icon shows "on" whenever main.sleepingThread exists, whether it was
			// started here or earlier.
			if (main.sleepingThread != null) {
				timerIcon.setImageResource(R.drawable.timeron);
			}
			else {
				timerIcon.setImageResource(R.drawable.timer);
			}

			timerIcon.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						PlayView.this.main.onClickTimerIcon();
					}
				});

			ImageView helpIcon = (ImageView) main.playView.findViewById(R.id.playHelp);
			helpIcon.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						PlayView.this.main.onClickPlayHelp();
					}
				});

			ImageView recordIcon = (ImageView) main.playView.findViewById(R.id.playRecordV2);
			recordIcon.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						PlayView.this.main.renderRecordScreen();
					}
				});

			ImageView bugIcon = (ImageView) main.playView.findViewById(R.id.playNotifyV2);
			bugIcon.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						PlayView.this.main.renderNotificationScreen();
					}
				});

			// The volume bar is looked up on the activity, not in playView. It runs 0 to 100, and
			// the stored volume is scaled and truncated, so 0.755 shows as 75.
			SeekBar volumeSeekBar = (SeekBar) main.findViewById(R.id.playVolumeBarV2);
			volumeSeekBar.setMax(100);
			volumeSeekBar.setProgress((int) (VolumeControl.sharedVolumeControl().getVolume() * 100));

			volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						PlayView.this.main.volumeSeekBarBeingAdjusted = false;
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						PlayView.this.main.volumeSeekBarBeingAdjusted = true;
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						// Only user drags change the volume, so setProgress above does not feed
						// back into VolumeControl; progress 40 sets volume 0.4.
						if (fromUser) {
							VolumeControl.sharedVolumeControl().setVolume((float)progress / 100);
						}
					}
				});

			ImageView imageVolume = (ImageView) main.playView.findViewById(R.id.playVolumeImageV2);
			imageVolume.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						PlayView.this.main.onClickVolumeIcon();
					}
				});

			//Rating stream
			StreamLikeBO slBO = new StreamLikeBO(main);
			// Rating 0 shows the "off" image and 1 the "on" image; any other value leaves the
			// image from the layout or from an earlier render.
			int rating = slBO.getLike(stream.getId());

			ImageView playRatingGood = (ImageView) main.playView.findViewById(R.id.playRatingGoodV2);
			playRatingGood.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						PlayView.this.main.onClickRatingGood();
					}
				});

			if (rating == 0) {
				playRatingGood.setImageResource(R.drawable.ratinggoodoff);
			}
			else if (rating == 1) {
				playRatingGood.setImageResource(R.drawable.ratinggoodon);
			}

			// The stream's identity goes onto main only after the UI is filled; the server request
			// further down reads main.streamId from there.
			main.streamId = stream.getId();
			main.listStreamServer = stream.getListStreamServer();
			main.streamName = stream.getStreamName();
			main.streamSite = stream.getStreamSite();
			// The stream image link is fetched on its own named thread, so rendering does not wait
			// for it.
			StreamImageLinkRunnable silr = new StreamImageLinkRunnable(main, stream);
			Thread silrt = new Thread(silr);
			silrt.setName("StreamImageLinkRunnableThread");
			silrt.start();

			main.clearSocialActionNumbers(0);
		}

		// The tail below runs for a null stream too, recording the screen and history with a null
		// entry.
		main.mustRestart = false;
		main.setCurrentScreen(Screen.PLAY);
		main.addMapToAnalytics("PLAY");

		ScreenHistoryBO.getInstance().add(Screen.PLAY, stream);

		//Get the time media if is running
		main.onTimerTick();

		// Started after main's stream fields are set, so it sees the server list written above.
		Thread t = new Thread(new PlayStreamServerExplodeRunnable(main));
		t.start();

		// When isServerOK is false the server list is fetched in the background, and the status
		// request and validateShouldPlay are skipped in this call. isWaitingServerRequest is true
		// while the request runs and is cleared in finally even if the request throws.
		if (!main.isServerOK) {
			Thread serverThread = new Thread(new Runnable() {
					public void run() {
						main.isWaitingServerRequest = true;

						try {
							StreamServerServiceClient sssc = new StreamServerServiceClient();
							// main.streamId is read when the thread runs, and the converted result
							// replaces main.listStreamServer set above.
							PlayView.this.main.listStreamServer = StreamServerBO.convertToStreamServer(PlayView.this.main.streamId, sssc.getStreamServer(PlayView.this.main.streamId));
						}
						finally {
							PlayView.this.main.isWaitingServerRequest = false;
						}
					}
				});
			serverThread.start();

			RadioBoxLog.getInstance().log("##Get server oN SERVER");
		}
		else {
			// With servers available, the service status is requested before any pending start
			// request is carried out.
			fillServiceStatus(ignoreStop);
			validateShouldPlay();
		}
	}

	/**
	 * Renders a recorded file. The screen is set first, and the view is only inflated when none
	 * exists; ignoreStop does not force a rebuild here. It suppresses the stop and autostart and
	 * sets the playing status.
	 */
	public void renderRecordPlayView(StreamRecord streamRecord, boolean ignoreStop) {
		main.setCurrentScreen(Screen.RECORD_PLAY);
		main.createBasicViewDetails();

		// Marks the source as a local file for the rest of the activity.
		main.streamLocalFile = true;
		main.streamCustomUrl = false;
		main.streamAuto = false;

		boolean forceStop = false;

		LayoutInflater inflater = LayoutInflater.from(main);

		// Inflation mirrors createPlayView but adds only two pages, with no options page.
		if (main.playView == null) {
			if (!ParamGeral.noAds && !main.isNoAdsVersion && main.adsBannerType == 3) {
				//Ads
				main.playView = inflater.inflate(R.layout.play_v2_ads, null);

				AdView adView = (AdView) main.playView.findViewById(R.id.adView);
				AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
					.addTestDevice("YOUR_TEST_DEVICE_ID_1")
					.addTestDevice("YOUR_TEST_DEVICE_ID_2")
					.addTestDevice("YOUR_TEST_DEVICE_ID_3").build();
				adView.loadAd(adRequest);
			}
			else {
				main.playView = inflater.inflate(R.layout.play_v2, null);
			}

			main.playView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));

			ImageView btPlay = (ImageView) main.playView.findViewById(R.id.layoutPlayImagePlayV2);
			btPlay.setOnClickListener(main.btnStartListener);

			ImageView btStop = (ImageView) main.playView.findViewById(R.id.layoutPlayImageStopV2);
			btStop.setOnClickListener(main.btnStopListener);

			main.playViewFlipper = (ViewFlipper) main.playView.findViewById(R.id.playMainViewFlipper);

			View oneTabView = inflater.inflate(R.layout.play_v2_one_view, null);

			main.slideLeftIn = AnimationUtils.loadAnimation(main, R.anim.slide_left_in);
			main.slideLeftOut = AnimationUtils.loadAnimation(main, R.anim.slide_left_out);
			main.slideRightIn = AnimationUtils.loadAnimation(main, R.anim.slide_right_in);
			main.slideRightOut = AnimationUtils.loadAnimation(main, R.anim.slide_right_out);
			main.gestureDetector = new GestureDetector(new PlayView.MyGestureDetector());
			main.gestureListener = new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					return PlayView.this.main.gestureDetector.onTouchEvent(event);
				}
			};

			View twoTabView = inflater.inflate(R.layout.play_stream_server_list, null);
			main.playViewFlipper.addView(oneTabView, 0);
			main.playViewFlipper.addView(twoTabView, 1);
		}
		else if (main.mIsBound && main.mService != null) {
			forceStop = true;
		}

		if (main.playViewFlipper.getDisplayedChild() > 0) {
			main.playViewFlipper.showNext();
		}

		buttonThreeState = new ButtonThreeState(main, main.playView, 1, leftClick, centerClick, rightClick,
												main.getResources().getString(R.string.opcoes),
												main.getResources().getString(R.string.tocando),
												main.getResources().getString(R.string.url));

		// Unlike the other render methods, a failing addView is not caught here.
		RelativeLayout r = (RelativeLayout)main.findViewById(R.id.horzScrollAppRelativeDynamic);
		r.removeAllViews();
		r.addView(main.playView);

		// Stopping clears the saved track, but the metadata is replaced further down anyway.
		if (forceStop && !ignoreStop) {
			main.btnStopListener.onClick(r);
			main.lastSavedMusic = null;
		}

		if (!ignoreStop && main.isAutostart) {
			main.btnStartListener.onClick(r);
		}

		TextView tvMetadata = (TextView) main.playView.findViewById(R.id.playMetadataCurrentMusicV2);
		// The metadata line shows the record's length details rather than a track title.
		tvMetadata.setText(streamRecord.getLengthDetails(main));

		//Set background image
		ImageView background = (ImageView) main.playView.findViewById(R.id.playImageBackground);
		background.setImageResource(R.drawable.backplayrb);
		background.setAdjustViewBounds(true);
		background.setScaleType(ImageView.ScaleType.FIT_XY);

		// Only the status text is updated on resume; the play button keeps whichever listener it
		// had.
		if (ignoreStop) {
			TextView t = (TextView) main.playView.findViewById(R.id.playStatusV2);
			t.setText(main.getResources().getString(R.string.tocando));
		}

		ImageView imagePlay = (ImageView)main.findViewById(R.id.horzScrollAppPlayViewImage);
		imagePlay.setImageResource(R.drawable.socialshare);
		main.setImageViewAlpha(imagePlay, "0.6");
		imagePlay.setVisibility(View.VISIBLE);
		imagePlay.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					PlayView.this.main.actionBeSocial();
				}
			});

		//Disable relative layout options
		RelativeLayout optionRelativeLayout = (RelativeLayout) main.playView.findViewById(R.id.playRelativeLayoutOptions);
		optionRelativeLayout.setVisibility(View.GONE);

		// The seek row is shown only on the record screen; options are hidden.
		RelativeLayout seekRelativeLayout = (RelativeLayout) main.playView.findViewById(R.id.playRelativeLayoutSeek);
		seekRelativeLayout.setVisibility(View.VISIBLE);

		if (streamRecord != null) {
			Stream stream = streamRecord.stream;

			if (stream != null) {
				// Each lookup has its own try block, so one failing step leaves the rest running,
				// and a failed step leaves its text as the layout or an earlier render left it.
				try {
					TextView txtName = (TextView) main.playView.findViewById(R.id.playStreamTitleV2);
					txtName.setText(stream.getStreamName());
				}
				catch (Exception e) {}

				try {
					//Preenchimento do padrão
					CatalogBO catalogBO = new CatalogBO(main);
					// If fillCatalog throws, stream stays the record's own object and the country
					// and city lookups still use it.
					stream = catalogBO.fillCatalog(stream);
				}
				catch (Exception e) {}

				try {
					CountryBO countryBO = new CountryBO(main);
					String countryDescription = countryBO.getCountryDescriptionById(stream.getIdCountry());

					GeoCityBO geoCityBO = new GeoCityBO(main);
					GeoCity geoCity =  geoCityBO.getGeoCityById(stream.getIdGeoBlock());
					String geoCityDescription = "";

					if (geoCity != null) {
						if (geoCity.getCity() != null) {
							geoCityDescription =  geoCity.getCity();
						}
					}

					TextView txtCatalog = (TextView) main.playView.findViewById(R.id.playStreamCatalogDescription);
					txtCatalog.setText(stream.getCatalogDescription());

					TextView txtQuality = (TextView) main.playView.findViewById(R.id.playStreamDetailV2);
					// The detail line has no quality part here, only country, city, band and dial.
					txtQuality.setText(countryDescription + " - " + geoCityDescription
									   + " " + stream.getBand()+ " " + stream.getDial());
				}
				catch (Exception e) {}
			}

			SeekBar volumeSeekBar = (SeekBar) main.findViewById(R.id.playVolumeBarV2);
			volumeSeekBar.setMax(100);
			volumeSeekBar.setProgress((int) (VolumeControl.sharedVolumeControl().getVolume() * 100));

			volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						PlayView.this.main.volumeSeekBarBeingAdjusted = false;
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						PlayView.this.main.volumeSeekBarBeingAdjusted = true;
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						if (fromUser) {
							VolumeControl.sharedVolumeControl().setVolume((float)progress / 100);
						}
					}
				});

			ImageView imageVolume = (ImageView) main.playView.findViewById(R.id.playVolumeImageV2);
			imageVolume.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						PlayView.this.main.onClickVolumeIcon();
					}
				});

			// The record id stands in main.streamId, and the file path becomes the only server, so
			// playback draws on the same server list as network streams.
			main.streamId = streamRecord.recordId;
			StreamServer ss = new StreamServer();
			ss.setStreamUrl(streamRecord.file);
			List<StreamServer> servers = new ArrayList<StreamServer>();
			servers.add(ss);
			main.listStreamServer = servers;

			//Adding stream name
			if (stream != null && stream.getStreamName() != null) {
				main.streamName = stream.getStreamName();
			}
			else {
				main.streamName = "UNKNOW";
			}

			// The record's image is fetched on a separate thread under the same thread name the
			// catalog screen uses.
			StreamRecordImageLinkRunnable silr = new StreamRecordImageLinkRunnable(main, streamRecord);
			Thread silrt = new Thread(silr);
			silrt.setName("StreamImageLinkRunnableThread");
			silrt.start();
		}

		main.mustRestart = false;
		main.addMapToAnalytics("RECORD PLAY");

		ScreenHistoryBO.getInstance().add(Screen.RECORD_PLAY, streamRecord);

		Thread t = new Thread(new PlayStreamServerExplodeRunnable(main));
		t.start();

		//Fill status
		fillServiceStatus(ignoreStop);

		validateShouldPlay();
	}

	/**
	 * Renders a user-supplied URL; a null URL only goes back to the home layout and changes
	 * nothing else. ignoreStop works as in renderRecordPlayView.
	 */
	public void renderCustomUrlPlayView(CustomUrl customUrl, boolean ignoreStop) {
		if (customUrl == null) {
			main.renderHomeLayout();
		}
		else {
			main.setCurrentScreen(Screen.USER_CUSTOM_PLAY);
			main.createBasicViewDetails();

			main.streamLocalFile = false;
			main.streamCustomUrl = true;
			main.streamAuto = false;

			boolean forceStop = false;

			LayoutInflater inflater = LayoutInflater.from(main);

			// Same two-page inflation as the record screen, reused when a view already exists.
			if (main.playView == null) {
				if (!ParamGeral.noAds && !main.isNoAdsVersion && main.adsBannerType == 3) {
					//Ads
					main.playView = inflater.inflate(R.layout.play_v2_ads, null);

					AdView adView = (AdView) main.playView.findViewById(R.id.adView);
					AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
						.addTestDevice("YOUR_TEST_DEVICE_ID_1")
						.addTestDevice("YOUR_TEST_DEVICE_ID_2")
						.addTestDevice("YOUR_TEST_DEVICE_ID_3").build();
					adView.loadAd(adRequest);
				}
				else {
					main.playView = inflater.inflate(R.layout.play_v2, null);
				}

				main.playView.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT));

				ImageView btPlay = (ImageView) main.playView.findViewById(R.id.layoutPlayImagePlayV2);
				btPlay.setOnClickListener(main.btnStartListener);

				ImageView btStop = (ImageView) main.playView.findViewById(R.id.layoutPlayImageStopV2);
				btStop.setOnClickListener(main.btnStopListener);

				main.playViewFlipper = (ViewFlipper) main.playView.findViewById(R.id.playMainViewFlipper);

				View oneTabView = inflater.inflate(R.layout.play_v2_one_view, null);

				main.slideLeftIn = AnimationUtils.loadAnimation(main, R.anim.slide_left_in);
				main.slideLeftOut = AnimationUtils.loadAnimation(main, R.anim.slide_left_out);
				main.slideRightIn = AnimationUtils.loadAnimation(main, R.anim.slide_right_in);
				main.slideRightOut = AnimationUtils.loadAnimation(main, R.anim.slide_right_out);
				main.gestureDetector = new GestureDetector(new PlayView.MyGestureDetector());
				main.gestureListener = new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						return PlayView.this.main.gestureDetector.onTouchEvent(event);
					}
				};

				View twoTabView = inflater.inflate(R.layout.play_stream_server_list, null);
				main.playViewFlipper.addView(oneTabView, 0);
				main.playViewFlipper.addView(twoTabView, 1);
			}
			else if (main.mIsBound && main.mService != null) {
				forceStop = true;
			}

			if (main.playViewFlipper.getDisplayedChild() > 0) {
				main.playViewFlipper.showNext();
			}

			buttonThreeState = new ButtonThreeState(main, main.playView, 1, leftClick, centerClick, rightClick,
													main.getResources().getString(R.string.opcoes),
													main.getResources().getString(R.string.tocando),
													main.getResources().getString(R.string.url));

			RelativeLayout r = (RelativeLayout)main.findViewById(R.id.horzScrollAppRelativeDynamic);
			try {
				r.removeAllViews();
				r.addView(main.playView);
			}
			catch (IllegalStateException ise) {
				RadioBoxLog.getInstance().error("@@@@@@@" + ise.getLocalizedMessage());
				main.playView = null;
				renderCustomUrlPlayView(customUrl, ignoreStop);
				return;
			}

			if (forceStop && !ignoreStop) {
				main.btnStopListener.onClick(r);
				main.lastSavedMusic = null;
			}

			if (!ignoreStop && main.isAutostart) {
				main.btnStartListener.onClick(r);
			}

			TextView tvMetadata = (TextView) main.playView.findViewById(R.id.playMetadataCurrentMusicV2);
			// The raw URL is shown in the metadata line.
			tvMetadata.setText(customUrl.getUrl());

			//Set background image
			ImageView background = (ImageView) main.playView.findViewById(R.id.playImageBackground);
			background.setImageResource(R.drawable.backplayrb);
			background.setAdjustViewBounds(true);
			background.setScaleType(ImageView.ScaleType.FIT_XY);

			if (ignoreStop) {
				TextView t = (TextView) main.playView.findViewById(R.id.playStatusV2);
				t.setText(main.getResources().getString(R.string.tocando));
			}

			ImageView imagePlay = (ImageView)main.findViewById(R.id.horzScrollAppPlayViewImage);
			imagePlay.setImageResource(R.drawable.socialshare);
			main.setImageViewAlpha(imagePlay, "0.6");
			imagePlay.setVisibility(View.VISIBLE);
			imagePlay.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						PlayView.this.main.actionBeSocial();
					}
				});

			//Disable relative layout options
			RelativeLayout optionRelativeLayout = (RelativeLayout) main.playView.findViewById(R.id.playRelativeLayoutOptions);
			optionRelativeLayout.setVisibility(View.GONE);

			RelativeLayout seekRelativeLayout = (RelativeLayout) main.playView.findViewById(R.id.playRelativeLayoutSeek);
			// Both the options and seek rows are hidden on this screen.
			seekRelativeLayout.setVisibility(View.GONE);

			if (customUrl != null) {
				TextView txtName = (TextView) main.playView.findViewById(R.id.playStreamTitleV2);
				txtName.setText(customUrl.getName());

				TextView txtCatalog = (TextView) main.playView.findViewById(R.id.playStreamCatalogDescription);
				// Catalog and detail lines are blanked so text from a previously shown stream does
				// not remain.
				txtCatalog.setText("");

				TextView txtQuality = (TextView) main.playView.findViewById(R.id.playStreamDetailV2);
				txtQuality.setText("");

				SeekBar volumeSeekBar = (SeekBar) main.findViewById(R.id.playVolumeBarV2);
				volumeSeekBar.setMax(100);
				volumeSeekBar.setProgress((int) (VolumeControl.sharedVolumeControl().getVolume() * 100));

				volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
							PlayView.this.main.volumeSeekBarBeingAdjusted = false;
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
							PlayView.this.main.volumeSeekBarBeingAdjusted = true;
						}

						@Override
						public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
							if (fromUser) {
								VolumeControl.sharedVolumeControl().setVolume((float)progress / 100);
							}
						}
					});

				ImageView imageVolume = (ImageView) main.playView.findViewById(R.id.playVolumeImageV2);
				imageVolume.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							PlayView.this.main.onClickVolumeIcon();
						}
					});

				// The URL becomes the only server, under the custom URL's own id.
				main.streamId = customUrl.getId();
				StreamServer ss = new StreamServer();
				ss.setStreamUrl(customUrl.getUrl());
				List<StreamServer> servers = new ArrayList<StreamServer>();
				servers.add(ss);
				main.listStreamServer = servers;

				//Adding stream name
				main.streamName = customUrl.getName();
				// The image lookup is given the stream name rather than a record.
				StreamRecordImageLinkRunnable silr = new StreamRecordImageLinkRunnable(main, main.streamName);
				Thread silrt = new Thread(silr);
				silrt.setName("StreamImageLinkRunnableThread");
				silrt.start();

				// Server expansion and the status request run inside this block, after the single
				// server has been stored.
				Thread t = new Thread(new PlayStreamServerExplodeRunnable(main));
				t.start();

				//Fill status
				fillServiceStatus(ignoreStop);
			}

			main.mustRestart = false;
			main.addMapToAnalytics("RECORD PLAY");

			ScreenHistoryBO.getInstance().add(Screen.USER_CUSTOM_PLAY, customUrl);
			validateShouldPlay();
		}
	}

	/**
	 * Renders an automatic-list entry. The view is reused unless none exists, so ignoreStop does
	 * not force a rebuild; it suppresses stop and autostart and sets the playing status.
	 */
	public void createAutoPlayView(AutoStream autoStream, boolean ignoreStop) {
		main.streamLocalFile = false;
		main.streamCustomUrl = false;
		main.streamAuto = true;

		if (!InternetUtil.isOnline(this.main)) {
			main.validateInternetEnabled();
		}

		boolean forceStop = false;

		LayoutInflater inflater = LayoutInflater.from(main);

		// Inflation matches createPlayView, including the three pages and the options events.
		if (main.playView == null) {

			if (!ParamGeral.noAds && !main.isNoAdsVersion && main.adsBannerType == 3) {
				//Ads
				main.playView = inflater.inflate(R.layout.play_v2_ads, null);

				AdView adView = (AdView) main.playView.findViewById(R.id.adView);
				AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
					.addTestDevice("YOUR_TEST_DEVICE_ID_1")
					.addTestDevice("YOUR_TEST_DEVICE_ID_2")
					.addTestDevice("YOUR_TEST_DEVICE_ID_3").build();
				adView.loadAd(adRequest);
			}
			else {
				main.playView = inflater.inflate(R.layout.play_v2, null);
			}

			main.playView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));

			//Relacionar na primeira vez que entar na tela
			ImageView btPlay = (ImageView) main.playView.findViewById(R.id.layoutPlayImagePlayV2);
			btPlay.setOnClickListener(main.btnStartListener);

			ImageView btStop = (ImageView) main.playView.findViewById(R.id.layoutPlayImageStopV2);
			btStop.setOnClickListener(main.btnStopListener);

			main.playViewFlipper = (ViewFlipper) main.playView.findViewById(R.id.playMainViewFlipper);

			View oneTabView = inflater.inflate(R.layout.play_v2_one_view, null);

			main.slideLeftIn = AnimationUtils.loadAnimation(main, R.anim.slide_left_in);
			main.slideLeftOut = AnimationUtils.loadAnimation(main, R.anim.slide_left_out);
			main.slideRightIn = AnimationUtils.loadAnimation(main, R.anim.slide_right_in);
			main.slideRightOut = AnimationUtils.loadAnimation(main, R.anim.slide_right_out);
			main.gestureDetector = new GestureDetector(new PlayView.MyGestureDetector());
			main.gestureListener = new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					return PlayView.this.main.gestureDetector.onTouchEvent(event);
				}
			};

			View twoTabView = inflater.inflate(R.layout.play_stream_server_list, null);
			View threeTabView = inflater.inflate(R.layout.play_options, null);
			main.playViewFlipper.addView(oneTabView, 0);
			main.playViewFlipper.addView(twoTabView, 1);
			main.playViewFlipper.addView(threeTabView, 2);
			PlayOptionsView.bindOptionsEvents(main, main.playView);
		}
		else if (autoStream != null && main.streamId != autoStream.id) {
			forceStop = true;
		}

		if (main.playViewFlipper.getDisplayedChild() > 0) {
			main.playViewFlipper.showNext();
		}

		RelativeLayout r = (RelativeLayout)main.findViewById(R.id.horzScrollAppRelativeDynamic);
		try {
			r.removeAllViews();
			r.addView(main.playView);
		}
		catch (IllegalStateException ise) {
			RadioBoxLog.getInstance().error("@@@@@@@" + ise.getLocalizedMessage());
			main.playView = null;
			createAutoPlayView(autoStream, ignoreStop);
			return;
		}
		buttonThreeState = new ButtonThreeState(main, main.playView, 1, leftClick, centerClick, rightClick,
				main.getResources().getString(R.string.opcoes),
				main.getResources().getString(R.string.tocando),
				main.getResources().getString(R.string.url));

		// The top menu is hidden on auto screens; options are shown and seek hidden.
		LinearLayout menuOptionTop =  (LinearLayout) main.playView.findViewById(R.id.playMenuOptionTopLinearLayout);
		menuOptionTop.setVisibility(View.GONE);

		RelativeLayout optionRelativeLayout = (RelativeLayout) main.playView.findViewById(R.id.playRelativeLayoutOptions);
		optionRelativeLayout.setVisibility(View.VISIBLE);

		RelativeLayout seekRelativeLayout = (RelativeLayout) main.playView.findViewById(R.id.playRelativeLayoutSeek);
		seekRelativeLayout.setVisibility(View.GONE);

		if (forceStop && !ignoreStop){
			main.btnStopListener.onClick(r);
			main.lastSavedMusic = null;
			TextView t = (TextView) main.playView.findViewById(R.id.playMetadataCurrentMusicV2);
			t.setText("");
			main.timerTaskFlag = false;
		}
		else if (!ignoreStop) {
			TextView tvMetadata = (TextView) main.playView.findViewById(R.id.playMetadataCurrentMusicV2);
			tvMetadata.setText("");

			//Set background image
			ImageView background = (ImageView) main.playView.findViewById(R.id.playImageBackground);

			// Only the image load is guarded against OutOfMemoryError; the scaling calls after it
			// still run.
			try {
				background.setImageResource(R.drawable.backplayrb);
			}
			catch (OutOfMemoryError e) {
				System.gc();
			}

			background.setAdjustViewBounds(true);
			background.setScaleType(ImageView.ScaleType.FIT_XY);
		}

		if (!ignoreStop && main.isAutostart){
			main.btnStartListener.onClick(r);
		}

		if (ignoreStop) {
			TextView t = (TextView) main.playView.findViewById(R.id.playStatusV2);
			t.setText(main.getResources().getString(R.string.tocando));
		}

		ImageView imagePlay = (ImageView)main.findViewById(R.id.horzScrollAppPlayViewImage);
		imagePlay.setImageResource(R.drawable.socialshare);
		main.setImageViewAlpha(imagePlay, "0.6");
		imagePlay.setVisibility(View.VISIBLE);
		imagePlay.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					PlayView.this.main.actionBeSocial();
				}
			});

		if (autoStream != null) {
			TextView txtName = (TextView) main.playView.findViewById(R.id.playStreamTitleV2);
			txtName.setText(autoStream.getDescription());

			TextView txtCatalog = (TextView) main.playView.findViewById(R.id.playStreamCatalogDescription);
			txtCatalog.setText(autoStream.getStyle());

			TextView txtQuality = (TextView) main.playView.findViewById(R.id.playStreamDetailV2);

			// The detail line gives a fixed rate chosen by connection type, not a value taken from
			// the entry.
			if (InternetUtil.isWifiConnected(main)) {
				txtQuality.setText("64 Kbps");
			}
			else {
				txtQuality.setText("40 Kbps");
			}

			ImageView playWebImage = (ImageView) main.playView.findViewById(R.id.playWebImageV2);
			playWebImage.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						PlayView.this.main.playWebAction();
					}
				});

			InternetUtil.isWifiConnected(main);

			ImageView playWarning = (ImageView) main.playView.findViewById(R.id.playWarningV2);
			// The high-bitrate warning is always hidden for auto entries.
			playWarning.setVisibility(View.GONE);

			ImageView playlist = (ImageView) main.playView.findViewById(R.id.playHistoryImageV2);
			playlist.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						PlayView.this.main.renderPlaylistByStream();
					}
				});

			ImageView commentList = (ImageView) main.playView.findViewById(R.id.playCommentImageV2);
			commentList.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						PlayView.this.main.createCommentByStream();
					}
				});

			ImageView similarList = (ImageView) main.playView.findViewById(R.id.playSimilarImageV2);
			similarList.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						PlayView.this.main.createSimilarStreamScreen();
					}
				});

			ImageView timerIcon = (ImageView) main.playView.findViewById(R.id.playTimerIconV2);

			if (main.sleepingThread != null) {
				timerIcon.setImageResource(R.drawable.timeron);
			}
			else {
				timerIcon.setImageResource(R.drawable.timer);
			}

			timerIcon.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						PlayView.this.main.onClickTimerIcon();
					}
				});

			ImageView helpIcon = (ImageView) main.playView.findViewById(R.id.playHelp);
			helpIcon.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						PlayView.this.main.onClickPlayHelp();
					}
				});

			ImageView recordIcon = (ImageView) main.playView.findViewById(R.id.playRecordV2);
			recordIcon.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						PlayView.this.main.renderRecordScreen();
					}
				});

			ImageView bugIcon = (ImageView) main.playView.findViewById(R.id.playNotifyV2);
			bugIcon.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						PlayView.this.main.renderNotificationScreen();
					}
				});

			SeekBar volumeSeekBar = (SeekBar) main.findViewById(R.id.playVolumeBarV2);
			volumeSeekBar.setMax(100);
			volumeSeekBar.setProgress((int) (VolumeControl.sharedVolumeControl().getVolume() * 100));

			volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						PlayView.this.main.volumeSeekBarBeingAdjusted = false;
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						PlayView.this.main.volumeSeekBarBeingAdjusted = true;
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						if (fromUser) {
							VolumeControl.sharedVolumeControl().setVolume((float)progress / 100);
						}
					}
				});

			ImageView imageVolume = (ImageView) main.playView.findViewById(R.id.playVolumeImageV2);
			imageVolume.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						PlayView.this.main.onClickVolumeIcon();
					}
				});

			// The entry's URL list becomes main.listStreamServer as given, and the site is cleared
			// so a previous stream's site is not reused.
			main.streamId = autoStream.id;
			main.listStreamServer = autoStream.streamUrl;
			main.streamName = autoStream.description;
			main.streamSite = "";
		}

		main.mustRestart = false;
		main.setCurrentScreen(Screen.AUTOLIST_PLAY);
		main.addMapToAnalytics("AUTOLIST PLAY");

		ScreenHistoryBO.getInstance().add(Screen.AUTOLIST_PLAY, autoStream);

		//Get the time media if is running
		main.onTimerTick();

		// No server fetch is attempted, so the status request and the start check always follow.
		Thread t = new Thread(new PlayStreamServerExplodeRunnable(main));
		t.start();

		//Get the service status
		fillServiceStatus(ignoreStop);

		// The image runnable is started even when autoStream is null, after the status request has
		// been issued.
		AutoStreamImageLinkRunnable autoStreamImageLinkRunnable = new AutoStreamImageLinkRunnable(main, autoStream);
		Thread imageThread = new Thread(autoStreamImageLinkRunnable);
		imageThread.start();

		validateShouldPlay();
	}

	/**
	 * Carries out a one-shot start request: startAndPlay is cleared right after playback starts,
	 * so a later render does not start again. A positive startAndPlayTime also starts a
	 * SleepingThread and switches the timer icon on.
	 */
	public void validateShouldPlay() {
		if (main.startAndPlay) {
			main.btnStartListener.onClick(main.playView);
			main.startAndPlay = false;

			// A null or zero time only starts playback; for example, 30 starts
			// SleepingThread(main, 30) and switches the icon on.
			if (main.startAndPlayTime != null && main.startAndPlayTime > 0) {
				main.sleepingThread = new SleepingThread(main, main.startAndPlayTime);
				main.sleepingThread.start();
				ImageView img = (ImageView) main.playView.findViewById(R.id.playTimerIconV2);
				img.setImageResource(R.drawable.timeron);
			}
		}
	}

	/**
	 * Asks the playback service for its status, and only when ignoreStop is true; otherwise it
	 * only logs. Binding is requested first if the activity is not bound yet, and the wait for the
	 * connection runs off the UI thread.
	 */
	public void fillServiceStatus(boolean ignoreStop) {
		if (!main.mIsBound && ignoreStop) {
			RadioBoxLog.getInstance().log("fillServiceStatus BINDING");
			main.doBindService();
		}

		RadioBoxLog.getInstance().log("fillServiceStatus INIT");

		if (ignoreStop) {
			new Thread(new Runnable() {
					public void run() {
						RadioBoxLog.getInstance().error("fillServiceStatus Thread STARTED");

						// Wait up to 15 * 500 ms for the service to be bound
						for (int i = 0; i < 15; i++) {
							// Each pass checks both mIsBound and mService, since being bound is
							// not enough until the service messenger is set.
							if (PlayView.this.main.mIsBound && PlayView.this.main.mService != null) {
								break;
							}

							try {
								Thread.sleep(500);
							}
							catch (Exception e) {}
						}

						// Checked again after the loop because a connection made during the last
						// sleep is not seen inside it; if it never comes, no request is sent.
						if (PlayView.this.main.mIsBound && PlayView.this.main.mService != null) {
							try {
								// STATUS_GET goes out with replyTo set to main.mMessenger, so
								// the service's answer is delivered to the activity's handler
								// rather than to this thread.
								Message msg = Message.obtain(null, Status.STATUS_GET, 0, 0);
								msg.replyTo = PlayView.this.main.mMessenger;
								PlayView.this.main.mService.send(msg);
								RadioBoxLog.getInstance().log("fillServiceStatus STATUS_GET");
							}
							catch (RemoteException e) {
								// A failed send is only logged; the screen keeps whatever status
								// it already shows.
								RadioBoxLog.getInstance().error("fillServiceStatus" + e.getLocalizedMessage());
							}
						}
					}
				}).start();
		}
	}

	/**
	 * Turns horizontal flings into page changes on the play flipper and syncs the tab button with
	 * the page now shown.
	 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			try {
				// A fling that moves more than 250 pixels vertically is ignored, so scrolling
				// gestures do not flip pages.
				if (Math.abs(e1.getY() - e2.getY()) > 250){
					return false;
				}

				// A swipe needs over 120 pixels of travel and a horizontal speed above 200. For
				// example, from x=400 to x=250 at velocity -300 it shows the next page; from 250
				// to 400 it shows the previous one.
				if (e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 200) {
					PlayView.this.main.playViewFlipper.setInAnimation(PlayView.this.main.slideLeftIn);
					PlayView.this.main.playViewFlipper.setOutAnimation(PlayView.this.main.slideLeftOut);
					PlayView.this.main.playViewFlipper.showNext();
				}
				else if (e2.getX() - e1.getX() > 120 && Math.abs(velocityX) > 200) {
					PlayView.this.main.playViewFlipper.setInAnimation(PlayView.this.main.slideRightIn);
					PlayView.this.main.playViewFlipper.setOutAnimation(PlayView.this.main.slideRightOut);
					PlayView.this.main.playViewFlipper.showPrevious();
				}

				// Page 0, which centerClick opens, maps to state 1; page 1 (rightClick) to 2; page
				// 2 (leftClick) to 0. Screens with two pages never reach the last branch.
				if (PlayView.this.buttonThreeState != null) {
					if (PlayView.this.main.playViewFlipper.getDisplayedChild() == 0) {
						PlayView.this.buttonThreeState.changeState(1);
					}
					else if (PlayView.this.main.playViewFlipper.getDisplayedChild() == 1) {
						PlayView.this.buttonThreeState.changeState(2);
					}
					else if (PlayView.this.main.playViewFlipper.getDisplayedChild() == 2) {
						PlayView.this.buttonThreeState.changeState(0);
					}
				}
			}
			catch (Exception e) {
				RadioBoxLog.getInstance().log(e.getMessage());
			}

			// Always returns false, so the fling is reported as not consumed even when a page
			// changed.
			return false;
		}
	}
}
