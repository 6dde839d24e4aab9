/*
 * Fills the explore screen's five horizontal rows (nearby, music, sports, talk, trending) on the
 * calling thread, building each row's items before starting on the next. Each row's UI update goes
 * to runOnUiThread with its own delay in seconds (0, 3, 6, 8, 9); that call starts a thread that
 * sleeps and then posts the update to the activity. A row with no items has its enclosing layout
 * hidden. One shared click listener stops the tapped row's adapter threads and opens playback
 * based on the item's stream type.
 */
package com.talvidex.radiobox.runnable;

import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;

import com.talvidex.radiobox.MainActivity;
import com.talvidex.radiobox.R;
import com.talvidex.radiobox.business.AutoStreamBO;
import com.talvidex.radiobox.business.ExploreBO;
import com.talvidex.radiobox.business.GeoCityBO;
import com.talvidex.radiobox.business.ParamGeralBO;
import com.talvidex.radiobox.business.StreamBO;
import com.talvidex.radiobox.business.StreamScoreBO;
import com.talvidex.radiobox.dto.AutoStream;
import com.talvidex.radiobox.dto.Explore;
import com.talvidex.radiobox.dto.Stream;
import com.talvidex.radiobox.engine.RadioBoxLog;
import com.talvidex.radiobox.listview.ExploreListAdapter;
import com.talvidex.radiobox.ui.ExploreView;
import com.talvidex.radiobox.ui.HorizontalListView;

import java.util.ArrayList;
import java.util.Map;

public class ExploreRunnable implements Runnable {
	private MainActivity main;
	private ExploreView exploreView;
	private Explore[] exploreNear;
	private Explore[] exploreMusic;
	private Explore[] exploreSports;
	private Explore[] exploreTalk;
	private Explore[] exploreTrending;
	/**
	 * Zero means the location is not resolved yet. Since only run sets it, the first run always
	 * reads the saved location.
	 */
	private Integer countryId = 0;
	/**
	 * 0 means no city; only a positive value adds city streams to the near row.
	 */
	private Integer idGeoCity;
	
	int bitmapFactoryCount;
	BitmapFactory.Options options;

	/**
	 * One listener is shared by all five rows, so a tap behaves the same in every row.
	 */
	private AdapterView.OnItemClickListener listener;
	int threadLimit = 3;

	public ExploreRunnable(MainActivity main, ExploreView exploreView) {
		super();
		this.main = main;
		this.exploreView = exploreView;
		bitmapFactoryCount = 0;

		options = new BitmapFactory.Options();

		listener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onClickExplore(parent, view, position, id);
			}
		};
	}

	/**
	 * First calls killCurrentThreads on the row's ExploreListAdapter, unwrapping it when needed.
	 * Then, for type 1, it loads a Stream by id and opens the normal play view; for type 3, it
	 * loads an AutoStream and opens the auto play view.
	 */
	private void onClickExplore(AdapterView<?> adapter, View view, int position, long id) {
		Explore explore = (Explore) adapter.getItemAtPosition(position);

		System.out.println(explore.getStreamTitle());

		// ListView-style widgets wrap their adapter in a HeaderViewListAdapter once headers or
		// footers are added, so both forms are checked.
		if (adapter.getAdapter() instanceof ExploreListAdapter) {
			((ExploreListAdapter) adapter.getAdapter()).killCurrentThreads();
		} else if (adapter.getAdapter() instanceof HeaderViewListAdapter) {
			HeaderViewListAdapter hvla = (HeaderViewListAdapter) adapter.getAdapter();
			if (hvla.getWrappedAdapter() instanceof ExploreListAdapter) {
				((ExploreListAdapter) hvla.getWrappedAdapter()).killCurrentThreads();
			}
		}

		// Any type other than 1 or 3 only stops the adapter threads and starts no playback.
		if (explore.getStreamType() == 1) {
			StreamBO sBO = new StreamBO(main);
			Stream s = sBO.getStreamById(explore.getStreamId());
			main.createPlayView(s);
		} else if (explore.getStreamType() == 3) {
			AutoStreamBO autoStreamBO = new AutoStreamBO(main);
			AutoStream autostream = autoStreamBO.getAutoStreamById(explore.getStreamId());
			main.playViewController.createAutoPlayView(autostream, false);
		}

	}

	@Override
	public void run() {
		try {
			// Location is resolved once from the saved parameter map. A missing idCountry key
			// leaves countryId at 0, and a missing idGeoBlock key leaves the city at 0.
			if (countryId == 0) {
				try {
					ParamGeralBO pgBO = new ParamGeralBO(main);
					Map<String, Integer> map = pgBO.getLocation();
					if (map.containsKey("idCountry")) {
						countryId = map.get("idCountry");
					}
					idGeoCity = 0;
					if (map.containsKey("idGeoBlock")) {
						idGeoCity = map.get("idGeoBlock");
					}
				} catch (Exception exception) {
					RadioBoxLog.getInstance().log(exception.getMessage());

					// If reading the location throws, the code falls back to country 34 with no
					// city.
					countryId = 34;
					idGeoCity = 0;
				}
			} else {
				// On later runs the city is reset to 0, so the near row then holds only country
				// streams.
				idGeoCity = 0;
			}

			// Holds the ids already placed in the near row so that a station is not listed twice.
			// For example, city streams 5 and 7 plus country streams 7 and 9 give the row 5, 7, 9.
			ArrayList<Integer> ignoreIdList = new ArrayList<Integer>();
			ArrayList<Stream> listStream;
			Stream[] sportsAr;

			GeoCityBO geoCityBO = new GeoCityBO(main);
			StreamBO streamBO = new StreamBO(main);
			
			// BEGIN NEAR
			if (idGeoCity > 0) {
				geoCityBO.getGeoCityById(idGeoCity);
			}

			listStream = new ArrayList<Stream>();
			
			if (idGeoCity > 0) {
				Stream[] sAr = streamBO.getAllByCityBlock(idGeoCity);
				for (Stream s : sAr) {
					listStream.add(s);
					ignoreIdList.add(s.getId());
				}
			}
			
			// Country streams are added after the city streams, in the order returned, and ids
			// already present are skipped.
			Stream[] sAr = streamBO.getAllByCountry(countryId,20);
			for (Stream s : sAr) {
				if (!ignoreIdList.contains(s.getId())){
					listStream.add(s);
					ignoreIdList.add(s.getId());
				}
			}

			exploreNear = new ExploreBO().convertStreamToExplore(listStream);

			System.out.println(exploreNear.length);

			Runnable uiNearRunnable = new Runnable() {
				public void run() {
					// An empty row hides its whole section. The lookup and cast are wrapped so
					// that a missing or differently typed layout does not throw on the UI thread.
					if (exploreNear.length > 0) {
						
						ExploreListAdapter exploreListAdapter = new ExploreListAdapter(main, R.layout.explore_listview, exploreNear, 1);
						HorizontalListView list = (HorizontalListView) exploreView.view.findViewById(R.id.exploreNearListView);
						list.setAdapter(exploreListAdapter);
						list.setOnItemClickListener(listener);
					} else {
						try {
							((LinearLayout) exploreView.view.findViewById(R.id.exploreLocalLinearLayout)).setVisibility(View.GONE);
						} catch (Exception e) {
						}
					}
				}
			};
			// Each delay is counted from this call, which comes after that row's query has
			// finished. A slow query therefore pushes its row, and every row after it, later
			// still.
			runOnUiThread(uiNearRunnable, 0);
			// END NEAR

			// START MUSIC
			AutoStreamBO bo = new AutoStreamBO(main);
			AutoStream[] autostream = bo.getAutoStream("");
			exploreMusic = new ExploreBO().convertAutoStreamToExplore(autostream);

			Runnable uiMusicRunnable = new Runnable() {
				public void run() {
					if (exploreMusic.length > 0) {
						ExploreListAdapter exploreListAdapter = new ExploreListAdapter(main, R.layout.explore_listview, exploreMusic, 3);
						HorizontalListView list = (HorizontalListView) exploreView.view.findViewById(R.id.exploreMusicListView);
						list.setAdapter(exploreListAdapter);
						list.setOnItemClickListener(listener);
					} else {
						try {
							((LinearLayout) exploreView.view.findViewById(R.id.exploreMusicLinearLayout)).setVisibility(View.GONE);
						} catch (Exception e) {
						}
					}
				}
			};
			runOnUiThread(uiMusicRunnable, 3);
			// END MUSIC

			// START SPORTS
			listStream = new ArrayList<Stream>();
			// Sports and talk both come from getContentBySports and differ only in the second
			// argument: 29 here, 31 for talk.
			sportsAr = streamBO.getContentBySports(countryId, 29, 0);
			for (Stream s : sportsAr)
				listStream.add(s);

			exploreSports = new ExploreBO().convertStreamToExplore(listStream);

			Runnable uiSportsRunnable = new Runnable() {
				public void run() {
					if (exploreSports.length > 0) {
						ExploreListAdapter exploreListAdapter = new ExploreListAdapter(main, R.layout.explore_listview, exploreSports, 1);
						HorizontalListView list = (HorizontalListView) exploreView.view.findViewById(R.id.exploreSportsListView);
						list.setAdapter(exploreListAdapter);
						list.setOnItemClickListener(listener);
					} else {
						try {
							((LinearLayout) exploreView.view.findViewById(R.id.exploreSportsLinearLayout)).setVisibility(View.GONE);
						} catch (Exception e) {
						}
					}
				}
			};

			runOnUiThread(uiSportsRunnable, 6);
			// END SPORTS

			// START TALK
			listStream = new ArrayList<Stream>();
			Stream[] talkAr = streamBO.getContentBySports(countryId, 31, 0);

			for (Stream s : talkAr)
				listStream.add(s);

			exploreTalk = new ExploreBO().convertStreamToExplore(listStream);

			Runnable uiTalkRunnable = new Runnable() {
				public void run() {
					if (exploreTalk.length > 0) {
						ExploreListAdapter exploreListAdapter = new ExploreListAdapter(main, R.layout.explore_listview, exploreTalk, 1);
						HorizontalListView list = (HorizontalListView) exploreView.view.findViewById(R.id.exploreTalkListView);
						list.setAdapter(exploreListAdapter);
						list.setOnItemClickListener(listener);
					} else {
						try {
							((LinearLayout) exploreView.view.findViewById(R.id.exploreTalkLinearLayout)).setVisibility(View.GONE);
						} catch (Exception e) {
						}
					}

				}
			};
			runOnUiThread(uiTalkRunnable, 8);
			// END TALK

			StreamScoreBO whBO = new StreamScoreBO(main);
			// Trending comes from StreamScoreBO for the same resolved country.
			Stream[] trendingAr = whBO.getHotsStream(0, countryId);
			
			listStream = new ArrayList<Stream>();

			for (Stream s : trendingAr)
				listStream.add(s);

			exploreTrending = new ExploreBO().convertStreamToExplore(listStream);

			Runnable uiTrendingRunnable = new Runnable() {
				public void run() {
					if (exploreTrending.length > 0) {
						ExploreListAdapter exploreListAdapter = new ExploreListAdapter(main, R.layout.explore_listview, exploreTrending, 1);
						HorizontalListView list = (HorizontalListView) exploreView.view.findViewById(R.id.exploreTredingListView);
						list.setAdapter(exploreListAdapter);
						list.setOnItemClickListener(listener);
					} else {
						try {
							((LinearLayout) exploreView.view.findViewById(R.id.exploreTredingLinearLayout)).setVisibility(View.GONE);
						} catch (Exception e) {
						}
					}
				}
			};
			runOnUiThread(uiTrendingRunnable, 9);			
			
		} catch (Exception exception) {
			exception.printStackTrace();
			RadioBoxLog.getInstance().log(exception.getMessage());
		}
	}

	/**
	 * Each call starts its own thread, which sleeps waitingTime seconds and then posts r through
	 * the activity, so the caller never waits. An interrupted sleep is ignored and r is posted at
	 * once.
	 */
	public void runOnUiThread(final Runnable r, final int waitingTime) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(waitingTime * 1000);
				} catch (Exception e) {
				}
				main.runOnUiThread(r);
			}
		}).start();
	}
}
