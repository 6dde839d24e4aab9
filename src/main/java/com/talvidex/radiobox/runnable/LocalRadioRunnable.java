/*
 * Loads the cities and the first page of radio streams for one country on a worker thread. It then
 * builds the local-radio screen on the UI thread and starts one cover-image thread per stream. run
 * fills the geoCity and stream arrays and the optional "see all" counts before it posts the
 * runnable that reads them. The inner image threads share forceCancel and the bitmapFactoryCount
 * throttle with this instance. Any click on the screen sets forceCancel, so pending cover loads
 * stop before they touch the views.
 */
package com.talvidex.radiobox.runnable;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvidex.radiobox.MainActivity;
import com.talvidex.radiobox.R;
import com.talvidex.radiobox.business.CountryBO;
import com.talvidex.radiobox.business.GeoCityBO;
import com.talvidex.radiobox.business.ParamGeralBO;
import com.talvidex.radiobox.business.StreamBO;
import com.talvidex.radiobox.dto.GeoCity;
import com.talvidex.radiobox.dto.Stream;
import com.talvidex.radiobox.dto.StreamImageLink;
import com.talvidex.radiobox.engine.RadioBoxLog;
import com.talvidex.radiobox.ui.Screen;
import com.talvidex.radiobox.util.BitmapUtil;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class LocalRadioRunnable implements Runnable {
	private MainActivity main;
	private Integer countryId;
	private Integer idGeoCity;
	private boolean containsMoreGeoCity;
	/**
	 * When a current city is known it sits at index 0, ahead of the other cities of the country.
	 */
	private GeoCity[] geoCity;
	/**
	 * Set only when containsMoreGeoCity is true, and read only in that branch of the UI runnable;
	 * countStream follows the same rule with containsMoreStream.
	 */
	private Integer countCity;
	private Stream[] stream;
	private boolean containsMoreStream;
	private Integer countStream;

	/**
	 * Sinaliza, apos um clique, o cancelamento das cargas de imagem pendentes
	 */
	private AtomicBoolean forceCancel;
	
	/**
	 * Number of decodes now running across this instance's image threads; it changes only through
	 * the synchronized lockUnlockBitmapFactory.
	 */
	int bitmapFactoryCount;
	int threadLimit = 3;

	BitmapFactory.Options options;

	public LocalRadioRunnable(MainActivity main, Integer countryId) {
		this.main = main;
		this.countryId = countryId;
		this.containsMoreGeoCity = false;
		this.forceCancel = new AtomicBoolean(false);
		this.bitmapFactoryCount = 0;
		this.options = new BitmapFactory.Options();
	}

	public void run() {
		try {
			// A countryId of 0 means the country and city come from the stored location. If
			// reading them throws, the fixed country id 34 with no city is used. An explicit
			// country always ignores any stored city.
			if (this.countryId == 0) {
				try {
					ParamGeralBO pgBO = new ParamGeralBO(this.main);
					Map<String, Integer> map = pgBO.getLocation();
					if (map.containsKey("idCountry"))
						this.countryId = map.get("idCountry");
					this.idGeoCity = 0;
					if (map.containsKey("idGeoBlock"))
						this.idGeoCity = map.get("idGeoBlock");
				} catch (Exception e) {
					RadioBoxLog.getInstance().log(e.getMessage());
					this.countryId = 34;
					this.idGeoCity = 0;
				}
			} else
				this.idGeoCity = 0;

			GeoCity currentCity = null;

			GeoCityBO geoCityBO = new GeoCityBO(this.main);
			// The city is looked up only for a positive id, so for 0 currentCity stays null and
			// the list is built without it.
			if (this.idGeoCity > 0)
				currentCity = geoCityBO.getGeoCityById(this.idGeoCity);
			// Six rows are requested, and a full six is taken to mean more exist, so one row is
			// dropped to make room for the "see all" tile. Example: 6 returned gives limit 5, so
			// the array holds the current city plus 5 others; 3 returned gives limit 3, 4 entries
			// and no tile.
			Integer limit = 6;
			if (currentCity != null) {
				List<GeoCity> listCities = geoCityBO.getGeoCityByCountryId(this.countryId, limit, currentCity.getGeoCityId());
				if (listCities.size() >= limit) {
					this.containsMoreGeoCity = true;
					limit = listCities.size() - 1;
				} else
					limit = listCities.size();

				// The extra slot holds the current city, so list indexes shift by one: geoCity[i]
				// takes listCities.get(i - 1).
				this.geoCity = new GeoCity[limit + 1];
				this.geoCity[0] = currentCity;
				for (int i = 1; i < (limit + 1); i++) {
					this.geoCity[i] = listCities.get(i - 1);
				}
			} else {
				List<GeoCity> listCities = geoCityBO.getGeoCityByCountryId(this.countryId, limit, 0);
				if (listCities.size() >= limit) {
					this.containsMoreGeoCity = true;
					limit = listCities.size() - 1;
				} else
					limit = listCities.size();

				// Without a current city the array holds exactly limit entries, e.g. 5 of a full
				// 6, or all of a shorter list.
				this.geoCity = new GeoCity[limit];
				for (int i = 0; i < limit; i++) {
					this.geoCity[i] = listCities.get(i);
				}
			}
			// Set the count
			if (this.containsMoreGeoCity)
				this.countCity = geoCityBO.getCountByCountryId(this.countryId);

			StreamBO streamBO = new StreamBO(this.main);
			this.stream = streamBO.getContentByCountry(this.countryId, 0);
			// A page filled exactly to the default size is taken to mean more streams exist, so
			// the total is fetched for the "see all" tile. A shorter page means every stream is
			// already shown.
			if (this.stream.length == streamBO.getDefaultPageSize()) {
				this.containsMoreStream = true;
				CountryBO countryBO = new CountryBO(this.main);
				this.countStream = countryBO.getStreamCountByCountryId(this.countryId);
			}

			Runnable r = new Runnable() {
				public void run() {
					// Reverificando se ainda estamos na tela de radios do pais
					if(main.getCurrentScreen()==Screen.LOCAL_RADIO){
						LayoutInflater inflater = LayoutInflater.from(main);

						// Volta todos os cidades
						LinearLayout layoutCity = (LinearLayout) main.app.findViewById(R.id.streamByCountryListCityLayout);
						// Clearing first keeps rows from an earlier load from piling up under the
						// new ones.
						layoutCity.removeAllViews();

						for (GeoCity g : geoCity) {
							View geoCityView = inflater.inflate(R.layout.city_listview, null);
							TextView txtDescr = (TextView) geoCityView.findViewById(R.id.layoutCityListViewDescription);
							txtDescr.setText(g.getCity());
							TextView txtAvailable = (TextView) geoCityView.findViewById(R.id.layoutCityListViewAvailable);
							txtAvailable.setText(g.getAvailable().toString() + " " + main.getResources().getString(R.string.disponiveis));
							geoCityView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
							geoCityView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (v.getTag() != null && v.getTag() instanceof GeoCity) {
										// prevent futures onclick
										forceCancel.set(true);
										GeoCity geoCity = (GeoCity) v.getTag();
										main.onClickCountryCity(geoCity);
									}

								}
							});
							geoCityView.setTag(g);
							layoutCity.addView(geoCityView);
						}

						if (containsMoreGeoCity) {
							View geoCityView = inflater.inflate(R.layout.city_listview, null);

							TextView txtDescr = (TextView) geoCityView.findViewById(R.id.layoutCityListViewDescription);
							txtDescr.setText(main.getResources().getString(R.string.ver_todos));
							TextView txtAvailable = (TextView) geoCityView.findViewById(R.id.layoutCityListViewAvailable);
							// countCity is non-null here, because it was loaded whenever
							// containsMoreGeoCity was set.
							txtAvailable.setText(countCity.toString() + " " + main.getResources().getString(R.string.cidades));

							geoCityView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// prevent futures onclick
									forceCancel.set(true);
									main.createCityAllScreen(countryId);
								}
							});

							layoutCity.addView(geoCityView);
						}
						// Fim continuacao geocity

						// Continuacao do stream
						LinearLayout layoutRadio = (LinearLayout) main.app.findViewById(R.id.streamByCountryListRadioLayout);
						layoutRadio.removeAllViews();

						for (Stream s : stream) {
							View radioView = inflater.inflate(R.layout.stream_listview, null);
							TextView txtStreamName = (TextView) radioView.findViewById(R.id.layoutStreamDescription);
							TextView txtStreamQuality = (TextView) radioView.findViewById(R.id.layoutStreamQuality);
							TextView txtCatalogDescription = (TextView) radioView.findViewById(R.id.layoutStreamCatalogName);
							TextView txtBandDial = (TextView) radioView.findViewById(R.id.layoutStreamBandDial);
							ImageView imageViewFavorite = (ImageView) radioView.findViewById(R.id.layoutStreamFavoriteImage);
							imageViewFavorite.setVisibility(View.GONE);
							// Quality comes from the first stream server only: 128 gives
							// "128Kbps". A null or empty server list gives a blank quality.
							txtStreamName.setText(s.getStreamName());

							// A otimizacao verifica se a lista esta carregada
							if (s.getListStreamServer() != null && s.getListStreamServer().size() > 0)
								txtStreamQuality.setText(s.getListStreamServer().get(0).getStreamQuality().toString() + "Kbps");
							else
								txtStreamQuality.setText("");
								
							txtCatalogDescription.setText(s.getCatalogDescription());
							txtBandDial.setText(s.getBand() + " " + s.getDial());

							// MainActivity's click handler gets only this view, so the Stream
							// travels in its tag.
							radioView.setTag(s);
							radioView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// prevent futures onclick
									forceCancel.set(true);
									main.onClickCountryStream(v);
								}
							});

							// Tells the image thread whether a location line is shown, which picks
							// the large or the small cover size.
							boolean containsGeoLocation = false;
							String locationDescr = s.getLocationDescr();
							TextView txtGeoCityName = (TextView) radioView.findViewById(R.id.layoutStreamGeoCity);

							// An empty location hides the row and zeroes its height, so it takes
							// no space.
							if (locationDescr.length() > 0) {
								txtGeoCityName.setText(locationDescr);
								containsGeoLocation = true;
							} else {
								txtGeoCityName.setVisibility(View.GONE);
								txtGeoCityName.setHeight(0);
							}

							// the image is in the thread
							ImageView imgCover = (ImageView) radioView.findViewById(R.id.layoutStreamImageCover);
							// The cover stays hidden until a bitmap arrives; the image thread
							// shows it only when it gets one.
							imgCover.setVisibility(View.GONE);
							layoutRadio.addView(radioView);

							// Call the thread
							LocalRadioRunnableImageRunnable imageRunnable = new LocalRadioRunnableImageRunnable(main, s, imgCover, containsGeoLocation);
							// Every stream gets its own thread. The bitmapFactoryCount check
							// limits how many decode at once, not how many threads start.
							new Thread(imageRunnable).start();
						}

						if (containsMoreStream) {
							View radioView = inflater.inflate(R.layout.city_listview, null);

							TextView txtDescr = (TextView) radioView.findViewById(R.id.layoutCityListViewDescription);
							txtDescr.setText(main.getResources().getString(R.string.ver_todos));
							TextView txtAvailable = (TextView) radioView.findViewById(R.id.layoutCityListViewAvailable);
							txtAvailable.setText(countStream.toString() + " " + main.getResources().getString(R.string.disponiveis));
							radioView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// prevent futures onclick
									forceCancel.set(true);
									main.renderCountryAll(countryId);
								}
							});
							layoutRadio.addView(radioView);
						}
					}
				}
			};
			// All view work runs in the posted runnable because views may be touched only on the
			// UI thread. Every field it reads is set before the post.
			this.main.runOnUiThread(r);
		} catch (Exception e) {
			// Any failure while loading data is logged, no runnable is posted and the screen is
			// left unchanged.
			e.printStackTrace();
			RadioBoxLog.getInstance().log(e.getMessage());
		}
	}

	/*
	 * Limita as instancias simultaneas do bitmap factory conforme o
	 * threadLimit
	 */
	private synchronized boolean hasAvailableBitmapFactory() {
		// A caller may start decoding while the count is at most threadLimit; otherwise it polls
		// again every 400 ms.
		return bitmapFactoryCount <= this.threadLimit;
	}

	/**
	 * Both throttle methods lock the outer instance, so all image threads of one
	 * LocalRadioRunnable share a single count.
	 */
	private synchronized void lockUnlockBitmapFactory(boolean lock) {
		if (lock)
			bitmapFactoryCount++;
		else
			bitmapFactoryCount--;
	}
	
	
	/**
	 * Loads one stream's cover on its own thread. It reads from the local store when BitmapUtil
	 * has the cover and from the first web link otherwise. The result is stored on the Stream and
	 * shown through imgRunnable on the UI thread.
	 */
	public class LocalRadioRunnableImageRunnable implements Runnable {

		private MainActivity main;
		private Stream s;
		private boolean containsGeoLocation;
		private ImageView imgView;
		private Runnable imgRunnable;

		public LocalRadioRunnableImageRunnable(MainActivity main, Stream s, ImageView img, boolean isGeoLocation) {
			this.main = main;
			this.s = s;
			this.imgView = img;
			this.containsGeoLocation = isGeoLocation;
			// Built once and posted only after s holds the new cover, so it reads the bitmap from
			// the Stream.
			this.imgRunnable = new Runnable() {

				@Override
				public void run() {
					// Height and width both get the same dimension, so the cover is square. It is
					// large when the row has a location line and small otherwise.
					if (containsGeoLocation) {
						imgView.getLayoutParams().height = (int) main.getResources().getDimension(R.dimen.stream_cover_large);
						imgView.getLayoutParams().width = (int) main.getResources().getDimension(R.dimen.stream_cover_large);
					} else {
						imgView.getLayoutParams().height = (int) main.getResources().getDimension(R.dimen.stream_cover_small);
						imgView.getLayoutParams().width = (int) main.getResources().getDimension(R.dimen.stream_cover_small);
					}
					imgView.setVisibility(View.VISIBLE);
					imgView.setAdjustViewBounds(true);
					imgView.setScaleType(ImageView.ScaleType.FIT_XY);
					imgView.setImageBitmap(s.getBitmapCover());
				}
			};
		}

		@Override
		public void run() {
			// forceCancel is checked before loading and again before posting. A click during
			// either step keeps this thread from updating a view on the screen being left.
			if (!forceCancel.get()) {
				// Imagens ja gravadas no disco sao carregadas localmente;
				// as demais sao buscadas pela url

				Bitmap bitmap = null;
				if (BitmapUtil.containsBitmap(s.getId())) {
					try {
						bitmap = getLocalBitmap(s.getId());
					} catch (Exception e) {
						RadioBoxLog.getInstance().log(e.getMessage());
					}
				} else {
					// Busca a imagem a partir da primeira url encontrada
					List<StreamImageLink> streamImageFromWeb = getStreamImageFromWeb();
					try {
						// Only the first link is tried. Any exception is logged and leaves bitmap
						// null, so the cover stays hidden.
						bitmap = getBitmap(streamImageFromWeb.get(0).getImageUrl());
					} catch (Exception e) {
						RadioBoxLog.getInstance().log(e.getMessage());
					}

				}

				// atualiza a imagem na thread principal
				if (!forceCancel.get()) {
					if (bitmap != null) {
						s.setBitmapCover(bitmap);
						this.main.runOnUiThread(imgRunnable);
					}
				}
			}
		}

		/**
		 * Waits for a decode slot, takes it, decodes from the local store and releases it. Returns
		 * null when the thread is interrupted or forceCancel is set during the wait.
		 */
		private Bitmap getLocalBitmap(int streamId) throws Exception {
			Bitmap bitmap = null;
			// Verifica se tem area para bitmap factory
			while (hasAvailableBitmapFactory() == false) {
				RadioBoxLog.getInstance().log("LocalRadioRunnable - Waiting local bitmap" + streamId);
				// sleep throws InterruptedException on an interrupted thread; it propagates to
				// run, which logs it.
				Thread.sleep(400);
				// caso a thread esteja interrompida
				if (Thread.currentThread().isInterrupted() || forceCancel.get())
					return null;

			}

			lockUnlockBitmapFactory(true);
			if (!Thread.currentThread().isInterrupted() && !forceCancel.get()) {
				bitmap = null;
				try {
					// An OutOfMemoryError is caught, so one oversized cover only leaves its stream
					// without an image. A garbage collection is requested before the slot is
					// released.
					bitmap = BitmapUtil.getBitmap(streamId);
				} catch (OutOfMemoryError e) {
					RadioBoxLog.getInstance().log("OutofMemory - warning");
					System.gc();
				}
				lockUnlockBitmapFactory(false);
			}
			return bitmap;
		}

		/**
		 * Uses the same slot handling as getLocalBitmap, but decodes straight from the stream that
		 * URL.getContent returns, with the shared options.
		 */
		private Bitmap getBitmap(String imageUrl) throws Exception {
			Bitmap bitmap = null;
			// Verifica se tem area para bitmap factory
			while (hasAvailableBitmapFactory() == false) {
				RadioBoxLog.getInstance().log("LocalRadioRunnable - Waiting bitmap" + imageUrl);
				Thread.sleep(400);
				// caso a thread esteja interrompida
				if (Thread.currentThread().isInterrupted() || forceCancel.get())
					return null;
			}

			lockUnlockBitmapFactory(true);
			if (!Thread.currentThread().isInterrupted() && !forceCancel.get()) {
				bitmap = null;
				try {
					bitmap = BitmapFactory.decodeStream((InputStream) new URL(imageUrl).getContent(), null, options);
				} catch (OutOfMemoryError e) {
					RadioBoxLog.getInstance().log("OutofMemory - warning");
					System.gc();
				}

				lockUnlockBitmapFactory(false);
			}
			return bitmap;
		}

		/*
		 * Retorna uma lista vazia; nenhuma url e buscada
		 */
		private List<StreamImageLink> getStreamImageFromWeb() {
			List<StreamImageLink> urlList = new ArrayList<StreamImageLink>();
			return urlList;
		}
	}

}
