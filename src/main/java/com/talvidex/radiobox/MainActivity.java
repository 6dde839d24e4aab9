package com.talvidex.radiobox;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.talvidex.radiobox.analytics.TrackerName;
import com.talvidex.radiobox.business.ScreenHistoryBO;
import com.talvidex.radiobox.dto.Home;
import com.talvidex.radiobox.listview.HomeListAdapter;
import com.talvidex.radiobox.runnable.ScreenHistory;
import com.talvidex.radiobox.ui.Screen;
import com.talvidex.radiobox.ui.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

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
    public Dialog sleepDialog;

    public View app;
    public SlidingMenu scrollView;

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
        setCurrentScreen(Screen.HOME);
        createBasicViewDetails();

        View v = getLayoutInflater().inflate(R.layout.home_layout, null);
        bindHomeList((ListView) v.findViewById(R.id.homeList), true);
        showScreen(v);

        addMapToAnalytics("HOME");
        ScreenHistoryBO.getInstance().add(Screen.HOME, null);
        if (scrollView.isMenuShowing()) {
            scrollView.toggle();
        }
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU && scrollView != null) {
            scrollView.toggle();
            return true;
        }
        return super.onKeyDown(keyCode, event);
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

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
