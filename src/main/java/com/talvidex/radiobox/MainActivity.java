package com.talvidex.radiobox;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.talvidex.radiobox.analytics.TrackerName;
import com.talvidex.radiobox.business.CatalogBO;
import com.talvidex.radiobox.business.LanguageBO;
import com.talvidex.radiobox.business.ScreenHistoryBO;
import com.talvidex.radiobox.business.StreamBO;
import com.talvidex.radiobox.dto.Catalog;
import com.talvidex.radiobox.dto.Country;
import com.talvidex.radiobox.dto.DoubleCatalog;
import com.talvidex.radiobox.dto.GeoCity;
import com.talvidex.radiobox.dto.Home;
import com.talvidex.radiobox.dto.Language;
import com.talvidex.radiobox.dto.Stream;
import com.talvidex.radiobox.dto.StreamServer;
import com.talvidex.radiobox.listview.CatalogListAdapterV2;
import com.talvidex.radiobox.listview.HomeListAdapter;
import com.talvidex.radiobox.listview.StreamListAdapterV2;
import com.talvidex.radiobox.runnable.CancellableRunnableAdapter;
import com.talvidex.radiobox.runnable.CatalogAllRunnable;
import com.talvidex.radiobox.runnable.CityAllRunnable;
import com.talvidex.radiobox.runnable.HotStreamRunnable;
import com.talvidex.radiobox.runnable.LocalRadioRunnable;
import com.talvidex.radiobox.runnable.ScreenHistory;
import com.talvidex.radiobox.runnable.StreamByCatalogMoreRunnable;
import com.talvidex.radiobox.runnable.StreamByCatalogRunnable;
import com.talvidex.radiobox.runnable.StreamByCountryMoreRunnable;
import com.talvidex.radiobox.runnable.StreamByGeoCityMoreRunnable;
import com.talvidex.radiobox.runnable.StreamCountryRunnable;
import com.talvidex.radiobox.runnable.StreamLanguageMoreRunnable;
import com.talvidex.radiobox.runnable.StreamLanguageRunnable;
import com.talvidex.radiobox.runnable.StreamSearchRunnable;
import com.talvidex.radiobox.runnable.StreamSportsRunnable;
import com.talvidex.radiobox.runnable.WhatsHotMoreRunnable;
import com.talvidex.radiobox.ui.Screen;
import com.talvidex.radiobox.ui.SlidingMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The one activity: the splash while SplashCreator prepares the databases, then the main frame,
 * the side menu over it and one screen at a time in horzScrollAppRelativeDynamic. Every screen
 * goes through restoreLayout and records itself in ScreenHistoryBO, which back walks.
 */
public class MainActivity extends Activity implements AbsListView.OnScrollListener {

    public boolean isMediaPlayerOK;
    public boolean isServerOK;
    public boolean useNativeMediaService;
    public boolean paramGeralUserIdLock;
    public boolean isLoadingMore;
    public AtomicBoolean isLowMemory = new AtomicBoolean(false);
    public Dialog sleepDialog;

    public View app;
    public SlidingMenu scrollView;
    /** The stream list being paged; StreamSearchRunnable and StreamSportsRunnable add to it. */
    public ListView listview;

    public Integer streamId;
    public List<StreamServer> listStreamServer;

    private Catalog currentCatalog;
    private Integer currentCountryId;
    private GeoCity currentGeoCity;
    private Language currentLanguage;
    private CancellableRunnableAdapter currentSearch;

    private volatile int currentScreen = Screen.WELCOME;
    private final List<ThreadAdapter> threadAdapters = new ArrayList<ThreadAdapter>();
    private SplashCreator splashCreator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        // Kept for the activity's life: the creator must not be collected while its threads run.
        splashCreator = new SplashCreator(this);
        splashCreator.init(false);
    }

    public void setSplashStatus(String status) {
        ((TextView) findViewById(R.id.splashStatus)).setText(status);
    }

    /**
     * Builds the main frame once, then opens the screen that the intent's "screen" extra names,
     * or the home screen.
     */
    public void createMainLayout() {
        if (app != null) {
            return;
        }
        setContentView(R.layout.main_layout);
        scrollView = (SlidingMenu) findViewById(R.id.mainSlidingMenu);
        app = findViewById(R.id.horzScrollApp);

        findViewById(R.id.horzScrollAppMenuButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                scrollView.toggle();
            }
        });
        ListView menu = (ListView) findViewById(R.id.horzScrollMenuList);
        bindHomeList(menu, false);

        openIntentScreen(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (app != null) {
            openIntentScreen(intent);
        }
    }

    private void openIntentScreen(Intent intent) {
        if (intent != null && intent.hasExtra("screen")) {
            restoreLayout(intent.getIntExtra("screen", Screen.HOME), null);
        } else {
            renderHomeLayout();
        }
    }

    public void renderHomeLayout() {
        View v = newScreen(Screen.HOME, R.layout.home_layout);
        bindHomeList((ListView) v.findViewById(R.id.homeList), true);
        screenShown(Screen.HOME, null, "HOME");
    }

    /**
     * The home screen's list (with help) or the side menu's, which starts with the home screen.
     */
    private void bindHomeList(ListView list, boolean showHelp) {
        Home[] entries = getHomeEntries();
        if (!showHelp) {
            Home[] menu = new Home[entries.length + 1];
            menu[0] = new Home(getString(R.string.home), Screen.HOME, R.drawable.home_explore);
            System.arraycopy(entries, 0, menu, 1, entries.length);
            entries = menu;
        }
        list.setAdapter(new HomeListAdapter(this, R.layout.home_listview, entries, false, showHelp));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                restoreLayout(((Home) parent.getItemAtPosition(position)).getScreenName(), null);
            }
        });
    }

    private Home[] getHomeEntries() {
        return new Home[] {
                new Home(getString(R.string.home_explore), Screen.EXPLORE, R.drawable.home_explore),
                new Home(getString(R.string.home_catalog), Screen.CATALOG, R.drawable.home_catalog),
                new Home(getString(R.string.home_catalog_all), Screen.CATALOG_ALL, R.drawable.home_catalog),
                new Home(getString(R.string.home_local_radio), Screen.LOCAL_RADIO, R.drawable.home_local),
                new Home(getString(R.string.home_country), Screen.COUNTRY, R.drawable.home_local),
                new Home(getString(R.string.home_language), Screen.LANGUAGE, R.drawable.home_local),
                new Home(getString(R.string.home_whatshot), Screen.WHATSHOT, R.drawable.home_explore),
                new Home(getString(R.string.home_sports), Screen.SPORTS, R.drawable.home_explore),
                new Home(getString(R.string.home_search), Screen.SEARCH, R.drawable.home_explore),
                new Home(getString(R.string.home_favorites), Screen.FAVORITES, R.drawable.home_mine),
                new Home(getString(R.string.home_history), Screen.HISTORY, R.drawable.home_mine),
                new Home(getString(R.string.home_record_list), Screen.RECORD_LIST, R.drawable.home_mine),
                new Home(getString(R.string.home_schedule_list), Screen.SCHEDULE_LIST, R.drawable.home_mine),
                new Home(getString(R.string.home_user_custom_url), Screen.USER_CUSTOM_URL, R.drawable.home_mine),
                new Home(getString(R.string.home_autolist), Screen.AUTOLIST, R.drawable.home_mine),
                new Home(getString(R.string.home_fm), Screen.FM, R.drawable.home_local),
                new Home(getString(R.string.home_timeline), Screen.TIMELINE, R.drawable.home_social),
                new Home(getString(R.string.home_my_app), Screen.MY_APP, R.drawable.home_social),
                new Home(getString(R.string.home_add_radio), Screen.ADD_RADIO, R.drawable.home_social),
                new Home(getString(R.string.home_sugestoes), Screen.SUGESTOES, R.drawable.home_social),
                new Home(getString(R.string.home_configuracoes), Screen.CONFIGURACOES, R.drawable.home_social),
                new Home(getString(R.string.home_exit), Screen.EXIT, R.drawable.home_exit) };
    }

    /**
     * The one dispatcher from a screen id to the method that builds it. A screen whose issue is not
     * joined yet does nothing.
     */
    public void restoreLayout(int screen, Object data) {
        switch (screen) {
        case Screen.HOME:
            renderHomeLayout();
            break;
        case Screen.CATALOG:
            createCatalogScreen();
            break;
        case Screen.STREAM_BY_CATALOG:
            onSelectedCatalog((Catalog) data);
            break;
        case Screen.CATALOG_ALL:
            createCatalogAllScreen();
            break;
        case Screen.COUNTRY:
            createCountryScreen();
            break;
        case Screen.STREAM_BY_COUNTRY:
            createStreamByCountryScreen((Integer) data);
            break;
        case Screen.LOCAL_RADIO:
            createLocalRadioScreen(data == null ? 0 : (Integer) data);
            break;
        case Screen.CITY_ALL:
            createCityAllScreen((Integer) data);
            break;
        case Screen.CITY_STREAM:
            onClickCountryCity((GeoCity) data);
            break;
        case Screen.COUNTRY_ALL:
            renderCountryAll((Integer) data);
            break;
        case Screen.LANGUAGE:
            createLanguageScreen();
            break;
        case Screen.STREAM_BY_LANGUAGE:
            onSelectedLanguage((Language) data);
            break;
        case Screen.SEARCH:
            createSearchScreen(data == null ? "" : (String) data);
            break;
        case Screen.WHATSHOT:
            createWhatsHotScreen();
            break;
        case Screen.SPORTS:
            createSportsScreen();
            break;
        case Screen.EXIT:
            finish();
            break;
        }
    }

    @Override
    public void onBackPressed() {
        if (scrollView != null && scrollView.isMenuShowing()) {
            scrollView.toggle();
            return;
        }
        ScreenHistory sh = ScreenHistoryBO.getInstance().get();
        if (sh.getScreen() == Screen.EXIT) {
            finish();
        } else {
            ScreenHistoryBO.getInstance().setRestoring(true);
            restoreLayout(sh.getScreen(), sh.getData());
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        isLowMemory.set(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU && scrollView != null) {
            scrollView.toggle();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The first steps of every screen: its id, the reset, then its layout in the container.
     */
    private View newScreen(int screen, int layout) {
        setCurrentScreen(screen);
        createBasicViewDetails();
        View v = getLayoutInflater().inflate(layout, null);
        showScreen(v);
        return v;
    }

    /**
     * The last steps of every screen: the analytics hit, the history entry and the menu closed.
     */
    private void screenShown(int screen, Object data, String name) {
        addMapToAnalytics(name);
        ScreenHistoryBO.getInstance().add(screen, data);
        if (scrollView.isMenuShowing()) {
            scrollView.toggle();
        }
    }

    /**
     * Runs action with the filter box's text each time it changes.
     */
    private void onFilterChanged(View screen, final FilterAction action) {
        ((EditText) screen.findViewById(R.id.listviewHeaderSearchEdit)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            public void afterTextChanged(Editable s) {
                action.run(s.toString());
            }
        });
    }

    private interface FilterAction {
        void run(String filter);
    }

    /**
     * A stream list screen (all_stream_view): a tap plays, the end of the list loads the next page.
     */
    private View createStreamListScreen(int screen, boolean filterBox) {
        View v = newScreen(screen, R.layout.all_stream_view);
        if (!filterBox) {
            v.findViewById(R.id.listviewHeaderSearchEdit).setVisibility(View.GONE);
        }
        listview = (ListView) v.findViewById(R.id.allStreamViewList);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onSelectedStream(parent, position);
            }
        });
        listview.setOnScrollListener(this);
        return v;
    }

    /**
     * Shows the first page of a stream list screen, read on a worker thread, unless the user has
     * moved on meanwhile.
     */
    private void showFirstPage(final int screen, final ListView list, final FirstPage page) {
        new Thread(new Runnable() {
            public void run() {
                final Stream[] streams = page.load(new StreamBO(MainActivity.this));
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (getCurrentScreen() == screen) {
                            list.setAdapter(new StreamListAdapterV2(MainActivity.this, R.layout.stream_listview_v2, streams));
                        }
                    }
                });
            }
        }).start();
    }

    private interface FirstPage {
        Stream[] load(StreamBO streamBO);
    }

    public void onSelectedStream(AdapterView<?> parent, int position) {
        Object o = parent.getItemAtPosition(position);
        if (o instanceof Stream) {
            createPlayView((Stream) o);
        }
    }

    public void onClickCountryStream(View v) {
        createPlayView((Stream) v.getTag());
    }

    public void createPlayView(Stream stream) {
    }

    private void createCatalogScreen() {
        final View v = newScreen(Screen.CATALOG, R.layout.catalog_list_view);
        v.findViewById(R.id.listviewHeaderSearchEdit).setVisibility(View.GONE);
        new Thread(new Runnable() {
            public void run() {
                final DoubleCatalog[] dc = new CatalogBO(MainActivity.this).getDoubleCatalog();
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (getCurrentScreen() == Screen.CATALOG) {
                            ((ListView) v.findViewById(R.id.catalogViewList)).setAdapter(
                                    new CatalogListAdapterV2(MainActivity.this, R.layout.catalog_listview_v2, dc));
                        }
                    }
                });
            }
        }).start();
        screenShown(Screen.CATALOG, null, "CATALOG");
    }

    public void onSelectedCatalog(Catalog catalog) {
        createBasicViewDetails();
        currentCatalog = catalog;
        new Thread(new StreamByCatalogRunnable(this, catalog)).start();
    }

    /**
     * Called on the worker thread of StreamByCatalogRunnable with the catalog's first page.
     */
    public void linkStreamByCatalogRunnableWithCreateLayoutCatalog(final Catalog catalog, final Stream[] streams) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (currentCatalog == catalog) {
                    createStreamListScreen(Screen.STREAM_BY_CATALOG, false);
                    listview.setAdapter(new StreamListAdapterV2(MainActivity.this, R.layout.stream_listview_v2, streams));
                    screenShown(Screen.STREAM_BY_CATALOG, catalog, "STREAM_BY_CATALOG");
                }
            }
        });
    }

    private void createCatalogAllScreen() {
        View v = newScreen(Screen.CATALOG_ALL, R.layout.catalog_list_view);
        ((ListView) v.findViewById(R.id.catalogViewList)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onSelectedCatalog((Catalog) parent.getItemAtPosition(position));
            }
        });
        onFilterChanged(v, new FilterAction() {
            public void run(String filter) {
                new Thread(new CatalogAllRunnable(MainActivity.this, filter)).start();
            }
        });
        new Thread(new CatalogAllRunnable(this, "")).start();
        screenShown(Screen.CATALOG_ALL, null, "CATALOG_ALL");
    }

    private void createCountryScreen() {
        View v = newScreen(Screen.COUNTRY, R.layout.country_list_view);
        ((ListView) v.findViewById(R.id.countryListView)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                createStreamByCountryScreen(((Country) parent.getItemAtPosition(position)).getId());
            }
        });
        onFilterChanged(v, new FilterAction() {
            public void run(String filter) {
                new Thread(new StreamCountryRunnable(MainActivity.this, filter)).start();
            }
        });
        new Thread(new StreamCountryRunnable(this, "")).start();
        screenShown(Screen.COUNTRY, null, "COUNTRY");
    }

    private void createStreamByCountryScreen(final Integer countryId) {
        createStreamListScreen(Screen.STREAM_BY_COUNTRY, false);
        currentCountryId = countryId;
        showFirstPage(Screen.STREAM_BY_COUNTRY, listview, new FirstPage() {
            public Stream[] load(StreamBO streamBO) {
                return streamBO.getContentByCountry(countryId, 0);
            }
        });
        screenShown(Screen.STREAM_BY_COUNTRY, countryId, "STREAM_BY_COUNTRY");
    }

    public void createLocalRadioScreen(int countryId) {
        newScreen(Screen.LOCAL_RADIO, R.layout.local_radio_view);
        new Thread(new LocalRadioRunnable(this, countryId)).start();
        screenShown(Screen.LOCAL_RADIO, countryId, "LOCAL_RADIO");
    }

    public void createCityAllScreen(final Integer countryId) {
        View v = newScreen(Screen.CITY_ALL, R.layout.all_stream_view);
        ((ListView) v.findViewById(R.id.allStreamViewList)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onClickCountryCity((GeoCity) parent.getItemAtPosition(position));
            }
        });
        onFilterChanged(v, new FilterAction() {
            public void run(String filter) {
                new Thread(new CityAllRunnable(MainActivity.this, countryId, filter.toUpperCase())).start();
            }
        });
        new Thread(new CityAllRunnable(this, countryId, "")).start();
        screenShown(Screen.CITY_ALL, countryId, "CITY_ALL");
    }

    public void onClickCountryCity(final GeoCity geoCity) {
        createStreamListScreen(Screen.CITY_STREAM, false);
        currentGeoCity = geoCity;
        showFirstPage(Screen.CITY_STREAM, listview, new FirstPage() {
            public Stream[] load(StreamBO streamBO) {
                return streamBO.getContentByGeoCity(geoCity.getGeoCityId(), 0);
            }
        });
        screenShown(Screen.CITY_STREAM, geoCity, "CITY_STREAM");
    }

    /**
     * All the streams of a country, searched by name as the filter box says.
     */
    public void renderCountryAll(final Integer countryId) {
        View v = createStreamListScreen(Screen.COUNTRY_ALL, true);
        currentCountryId = countryId;
        onFilterChanged(v, new FilterAction() {
            public void run(String filter) {
                startSearch(filter, countryId);
            }
        });
        startSearch("", countryId);
        screenShown(Screen.COUNTRY_ALL, countryId, "COUNTRY_ALL");
    }

    private void createLanguageScreen() {
        View v = newScreen(Screen.LANGUAGE, R.layout.catalog_list_view);
        ((ListView) v.findViewById(R.id.catalogViewList)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onSelectedLanguage((Language) parent.getItemAtPosition(position));
            }
        });
        onFilterChanged(v, new FilterAction() {
            public void run(String filter) {
                new Thread(new StreamLanguageRunnable(MainActivity.this, filter)).start();
            }
        });
        new Thread(new StreamLanguageRunnable(this, "")).start();
        screenShown(Screen.LANGUAGE, null, "LANGUAGE");
    }

    private void onSelectedLanguage(final Language language) {
        createStreamListScreen(Screen.STREAM_BY_LANGUAGE, false);
        currentLanguage = language;
        showFirstPage(Screen.STREAM_BY_LANGUAGE, listview, new FirstPage() {
            public Stream[] load(StreamBO streamBO) {
                return new LanguageBO(MainActivity.this).getContentByLanguage(language.getId(), 0);
            }
        });
        screenShown(Screen.STREAM_BY_LANGUAGE, language, "STREAM_BY_LANGUAGE");
    }

    public void createSearchScreen(String filter) {
        View v = createStreamListScreen(Screen.SEARCH, true);
        ((EditText) v.findViewById(R.id.listviewHeaderSearchEdit)).setText(filter);
        onFilterChanged(v, new FilterAction() {
            public void run(String filter) {
                startSearch(filter, 0);
            }
        });
        startSearch(filter, 0);
        screenShown(Screen.SEARCH, filter, "SEARCH");
    }

    /**
     * Starts a search, cancelling the one still running.
     */
    private void startSearch(String filter, Integer countryId) {
        if (currentSearch != null) {
            currentSearch.setCancel();
        }
        currentSearch = new StreamSearchRunnable(this, filter, 0, countryId);
        new Thread(currentSearch).start();
    }

    private void createWhatsHotScreen() {
        createStreamListScreen(Screen.WHATSHOT, false);
        new Thread(new HotStreamRunnable(this)).start();
        screenShown(Screen.WHATSHOT, null, "WHATSHOT");
    }

    private void createSportsScreen() {
        createStreamListScreen(Screen.SPORTS, false);
        new Thread(new StreamSportsRunnable(this, 0)).start();
        screenShown(Screen.SPORTS, null, "SPORTS");
    }

    private void showScreen(View v) {
        RelativeLayout r = (RelativeLayout) app.findViewById(R.id.horzScrollAppRelativeDynamic);
        r.removeAllViews();
        r.addView(v, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    public void setCurrentScreen(int screen) {
        this.currentScreen = screen;
    }

    public int getCurrentScreen() {
        return currentScreen;
    }

    /**
     * The reset before each screen: the previous screen's background threads stop and paging is
     * free again.
     */
    public void createBasicViewDetails() {
        synchronized (threadAdapters) {
            for (ThreadAdapter t : threadAdapters) {
                t.killCurrentThreads();
            }
            threadAdapters.clear();
        }
        if (currentSearch != null) {
            currentSearch.setCancel();
            currentSearch = null;
        }
        isLoadingMore = false;
    }

    public void setThreadAdapter(ThreadAdapter threadAdapter) {
        synchronized (threadAdapters) {
            threadAdapters.add(threadAdapter);
        }
    }

    /**
     * A screen hit is sent only when printLog is false.
     */
    public void addMapToAnalytics(String screenName) {
        if (!ParamGeral.printLog) {
            Tracker t = ((MainApplication) getApplication()).getTracker(TrackerName.APP_TRACKER);
            t.setScreenName(screenName);
            t.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    /**
     * At the end of a stream list, loads the next page with the current screen's runnable, one
     * page at a time.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (isLoadingMore || totalItemCount == 0 || firstVisibleItem + visibleItemCount < totalItemCount
                || !(view.getAdapter() instanceof StreamListAdapterV2)) {
            return;
        }
        ListView list = (ListView) view;
        Runnable more;
        switch (getCurrentScreen()) {
        case Screen.STREAM_BY_CATALOG:
            more = new StreamByCatalogMoreRunnable(this, currentCatalog.getId(), list, totalItemCount);
            break;
        case Screen.SEARCH:
        case Screen.COUNTRY_ALL:
            String filter = ((EditText) app.findViewById(R.id.listviewHeaderSearchEdit)).getText().toString();
            more = new StreamSearchRunnable(this, filter, totalItemCount,
                    getCurrentScreen() == Screen.SEARCH ? 0 : currentCountryId);
            break;
        case Screen.WHATSHOT:
            more = new WhatsHotMoreRunnable(this, list, totalItemCount);
            break;
        case Screen.STREAM_BY_COUNTRY:
            more = new StreamByCountryMoreRunnable(this, currentCountryId, list, totalItemCount);
            break;
        case Screen.CITY_STREAM:
            more = new StreamByGeoCityMoreRunnable(this, currentGeoCity.getGeoCityId(), list, totalItemCount);
            break;
        case Screen.STREAM_BY_LANGUAGE:
            more = new StreamLanguageMoreRunnable(this, currentLanguage.getId(), list, totalItemCount);
            break;
        case Screen.SPORTS:
            more = new StreamSportsRunnable(this, totalItemCount);
            break;
        default:
            return;
        }
        isLoadingMore = true;
        app.findViewById(R.id.allStreamViewListRelativeLayoutLoading).setVisibility(View.VISIBLE);
        new Thread(more).start();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
