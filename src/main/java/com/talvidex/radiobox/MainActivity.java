/*
 * Screens swap in one container. newScreen sets currentScreen and stops the previous screen's
 * workers before it inflates the new layout, and workers post their results back only while
 * currentScreen still matches, so late answers for a screen the user left are dropped. Playback
 * runs in a separately started service reached by Messenger: sendToService sets mMessenger as the
 * reply target on every message and holds messages in pendingMessages until onServiceConnected
 * sends them, and IncomingHandler turns the service's Status answers into the play screen's state.
 * While a stream plays, one background loop guarded by timerTaskFlag reads the ICY title from the
 * address the service reports. Picking a cast device changes which service class is bound, and
 * stream lists load their next page through onScroll, one request at a time under isLoadingMore.
 */
package com.talvidex.radiobox;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.content.Intent;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.GestureDetector;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.ViewFlipper;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.api.GoogleApiClient;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import com.talvidex.radiobox.business.CatalogBO;
import com.talvidex.radiobox.business.FavoritesBO;
import com.talvidex.radiobox.chromecast.ChromecastPlayer;
import com.talvidex.radiobox.chromecast.RadioCastListener;
import com.talvidex.radiobox.chromecast.RadioConnectionCallbacks;
import com.talvidex.radiobox.chromecast.RadioConnectionFailedListener;
import com.talvidex.radiobox.chromecast.RadioMediaRouterCallback;
import com.talvidex.radiobox.engine.ChromecastService;
import com.talvidex.radiobox.business.ParamGeralBO;
import com.talvidex.radiobox.dto.StreamApproval;
import com.talvidex.radiobox.dto.StreamComment;
import com.talvidex.radiobox.dto.StreamTimeline;
import com.talvidex.radiobox.listview.CommentListAdapter;
import com.talvidex.radiobox.listview.StreamTimelineListAdapter;
import com.talvidex.radiobox.listview.YourAppListView;
import com.talvidex.radiobox.runnable.ConfigNicknameChangeRunnable;
import com.talvidex.radiobox.runnable.FMRadioHardwareConnectRunnable;
import com.talvidex.radiobox.runnable.SocialActionCountRunnable;
import com.talvidex.radiobox.runnable.SocialCommentRemoveScreenRunnable;
import com.talvidex.radiobox.runnable.SocialCommentScreenRunnable;
import com.talvidex.radiobox.runnable.SocialCommentSendScreenRunnable;
import com.talvidex.radiobox.runnable.StreamApprovalGetApprovalRunnable;
import com.talvidex.radiobox.runnable.StreamInsertValidateAndInsertRunnable;
import com.talvidex.radiobox.runnable.StreamTimelineRunnable;
import com.talvidex.radiobox.schedule.ScheduleListView;
import com.talvidex.radiobox.business.AdsBO;
import com.talvidex.radiobox.business.AutoStreamBO;
import com.talvidex.radiobox.business.HistoryBO;
import com.talvidex.radiobox.dto.History;
import com.talvidex.radiobox.business.StreamRecordBO;
import com.talvidex.radiobox.business.UserCustomStreamBO;
import com.talvidex.radiobox.dto.AutoStream;
import com.talvidex.radiobox.dto.CustomUrl;
import com.talvidex.radiobox.dto.StreamRecord;
import com.talvidex.radiobox.engine.DateDatabaseUtil;
import com.talvidex.radiobox.listview.AutostreamListAdapter;
import com.talvidex.radiobox.runnable.AutoStreamRunnable;
import com.talvidex.radiobox.runnable.CustomUrlRunnable;
import com.talvidex.radiobox.runnable.StreamRecordIconRunnable;
import com.talvidex.radiobox.runnable.StreamRecordIconThread;
import com.talvidex.radiobox.runnable.StreamRecordRunnable;
import com.talvidex.radiobox.runnable.StreamRecordSeekBarRunnable;
import com.talvidex.radiobox.util.StreamFileUtil;
import com.talvidex.radiobox.business.StreamLikeBO;
import com.talvidex.radiobox.business.StreamSimilarBO;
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
import com.talvidex.radiobox.dto.Music;
import com.talvidex.radiobox.dto.StreamImageLink;
import com.talvidex.radiobox.dto.StreamPlaylist;
import com.talvidex.radiobox.dto.StreamServer;
import com.talvidex.radiobox.engine.HeadSetBroadCastReceiver;
import com.talvidex.radiobox.engine.RadioBoxLog;
import com.talvidex.radiobox.engine.IcyStreamMeta;
import com.talvidex.radiobox.engine.NativePlayService;
import com.talvidex.radiobox.engine.PlayService;
import com.talvidex.radiobox.engine.Status;
import com.talvidex.radiobox.engine.VolumeControl;
import com.talvidex.radiobox.business.StreamPlaylistBO;
import com.talvidex.radiobox.listview.StringListAdapter;
import com.talvidex.radiobox.runnable.MusicImageRunnable;
import com.talvidex.radiobox.runnable.PlayServiceRequestRunnable;
import com.talvidex.radiobox.runnable.SleepingThread;
import com.talvidex.radiobox.runnable.StreamImageBitmapLinkRunnable;
import com.talvidex.radiobox.runnable.PlayStreamSimilarExplodeRunnable;
import com.talvidex.radiobox.runnable.StreamOffLineSimilarRunnable;
import com.talvidex.radiobox.runnable.StreamSimilarRunnable;
import com.talvidex.radiobox.ui.ExploreView;
import com.talvidex.radiobox.ui.PlayView;
import com.talvidex.radiobox.ui.rotate.RotateController;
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

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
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
    /**
     * Makes playServiceClass choose NativePlayService over PlayService, though a selected cast
     * route overrides either choice; it is read only when binding, so a change applies at the next
     * doBindService after an unbind.
     */
    public boolean useNativeMediaService;
    public boolean paramGeralUserIdLock;
    /**
     * Set in onScroll just before a page request starts and cleared by createBasicViewDetails for
     * each new screen; while it is true onScroll starts nothing, so at most one page is in flight.
     */
    public boolean isLoadingMore;
    /**
     * Raised by onLowMemory and never lowered in this class; being atomic, other threads see its
     * latest value.
     */
    public AtomicBoolean isLowMemory = new AtomicBoolean(false);
    /**
     * Holds the dialog that offerSimilarStream opens; onSelectedStream with the dialog flag
     * dismisses it when a stream in it is picked.
     */
    public Dialog sleepDialog;

    /**
     * The main frame's root, null until createMainLayout runs; once it is set, createMainLayout
     * returns at once and onNewIntent opens screens directly.
     */
    public View app;
    public SlidingMenu slidingMenu;
    /** The stream list being paged; StreamSearchRunnable and StreamSportsRunnable add to it. */
    public ListView listview;

    // The play screen (PlayView builds it; these describe the stream on it)
    public PlayView playViewController = new PlayView(this);
    /**
     * The play screen's root once built; most play-screen updates here check it for null first,
     * while the favourite and like taps and RECORD_METADATA_HIDE expect it to be set.
     */
    public View playView;
    public ViewFlipper playViewFlipper;
    public Animation slideLeftIn, slideLeftOut, slideRightIn, slideRightOut;
    public GestureDetector gestureDetector;
    public View.OnTouchListener gestureListener;
    /**
     * The id of the stream on the play screen, from the catalog, the custom URLs, the auto streams
     * or the recordings as the flags below say; playService unboxes it into the PLAY bundle, so it
     * must be set before playing.
     */
    public Integer streamId;
    /**
     * The catalog stream's servers; playService fetches them through PlayServiceRequestRunnable
     * when the list is empty and sends at most the first 19 addresses. Volatile, so a list written
     * by another thread is seen here.
     */
    public volatile List<StreamServer> listStreamServer;
    public String streamName, streamSite, streamImageLink, lastSavedMusic;
    /**
     * The kind of stream on the play screen: a recording, a custom URL or an auto stream, and none
     * of them set means a catalog stream. playService, the history type and offerSimilarStream
     * branch on them.
     */
    public boolean streamLocalFile, streamCustomUrl, streamAuto;
    public volatile boolean isWaitingServerRequest;
    /**
     * timerTaskFlag is the now-playing loop's run flag: onTimerTick raises it and starts the loop,
     * stopService and onDestroy lower it, and the loop then ends after its current sleep.
     * volumeSeekBarBeingAdjusted, while true, keeps onClickVolumeIcon from moving the volume bar.
     */
    public boolean isAutostart, mustRestart, timerTaskFlag, volumeSeekBarBeingAdjusted;
    /**
     * Set by playScheduled, together with startAndPlayTime, before the scheduled stream's play
     * screen is built.
     */
    public boolean startAndPlay;
    public Integer startAndPlayTime;
    /**
     * The running sleep timer, or null. stopService(true), the timer's own call, is ignored while
     * this is null, so a timer cancelled in the dialog cannot stop playback later.
     */
    public SleepingThread sleepingThread;
    /**
     * isNoAdsVersion comes from the FULL_VERSION parameter and adsBannerType is drawn at random;
     * both are set once, when the main frame is built.
     */
    public boolean isNoAdsVersion;
    public int adsBannerType;
    /** The address the service says it plays (message 22), read for now-playing. */
    private volatile String currentStreamUrl;
    /** The stream that plays, whose titles are read; null once stopped. */
    private volatile Integer playingStreamId;

    // The play service
    public boolean mIsBound;
    /**
     * The bound play service's messenger: null until onServiceConnected, and null again after an
     * unbind or a disconnect. sendToService holds messages back while it is null.
     */
    public Messenger mService;
    /**
     * Set as replyTo on every outgoing message, so the service's answers reach IncomingHandler on
     * the main thread.
     */
    public final Messenger mMessenger = new Messenger(new IncomingHandler());
    /**
     * Messages sent before the service connected, kept in send order; onServiceConnected sends
     * them after the registration message and empties the list. Every access holds the list's own
     * lock.
     */
    private final List<Message> pendingMessages = new ArrayList<Message>();

    public View.OnClickListener btnStartListener = new View.OnClickListener() {
        public void onClick(View v) {
            // False lets playService fetch the server list first when a catalog stream has none
            // yet.
            playService(false);
        }
    };
    public View.OnClickListener btnPauseListener = new View.OnClickListener() {
        public void onClick(View v) {
            sendToService(Message.obtain(null, Status.PAUSE));
            // The screen shows paused at once, without waiting for the service's PAUSE answer,
            // which would show the same again.
            showPlaying(false, R.string.pausado);
        }
    };
    public View.OnClickListener btnStopListener = new View.OnClickListener() {
        public void onClick(View v) {
            // False marks a stop by the user, which always runs, unlike the sleep timer's call.
            stopService(false);
        }
    };

    /**
     * The context of the list on screen, kept so onScroll can ask for the next page of the same
     * catalog, country, city or language; currentSearch is the search still running, cancelled
     * when a new search starts or the screen changes.
     */
    private Catalog currentCatalog;
    private Integer currentCountryId;
    private GeoCity currentGeoCity;
    private Language currentLanguage;
    private CancellableRunnableAdapter currentSearch;

    /**
     * Volatile because results posted from worker threads compare it with the screen they were
     * started for; newScreen sets it before anything else.
     */
    private volatile int currentScreen = Screen.WELCOME;
    /**
     * Adapters whose background threads createBasicViewDetails stops at the next screen change;
     * setThreadAdapter adds to it, and every access holds the list's lock.
     */
    private final List<ThreadAdapter> threadAdapters = new ArrayList<ThreadAdapter>();
    private SplashCreator splashCreator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        // Kept for the activity's life: the creator must not be collected while its threads run.
        splashCreator = new SplashCreator(this);
        // The splash layout stays the content view until createMainLayout replaces it, and app
        // stays null until then.
        splashCreator.init(false);
        // Every volume change made through VolumeControl is forwarded to the play service, which
        // sendVolumeToService does only while bound.
        VolumeControl.sharedVolumeControl().setListener(new VolumeControl.Listener() {
            public void onVolumeChanged(float volume) {
                sendVolumeToService(volume);
            }
        });
        // The receiver is given this activity for the headset plug events; it is registered here
        // and unregistered in onDestroy, a pair that must stay together.
        headSetReceiver = new HeadSetBroadCastReceiver(this);
        registerReceiver(headSetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(headSetReceiver);
        // Lowering the flag ends the now-playing loop after its current sleep; otherwise the loop
        // would keep polling after the activity is gone.
        timerTaskFlag = false;
        // Only the binding ends: the play service was started with startService, so playback can
        // go on after the activity.
        doUnbindService();
        super.onDestroy();
    }

    /**
     * findViewById finds the status line only while the splash layout is shown; after
     * createMainLayout it returns null.
     */
    public void setSplashStatus(String status) {
        ((TextView) findViewById(R.id.splashStatus)).setText(status);
    }

    /**
     * Builds the main frame once, then opens the screen that the intent's "screen" extra names,
     * or the home screen.
     */
    public void createMainLayout() {
        // Builds once; later calls leave the frame and the screen on it as they are.
        if (app != null) {
            return;
        }
        // Replaces the splash layout, so from here on findViewById looks into the main frame.
        setContentView(R.layout.main_layout);
        // the ad banner's place; none where the user has the full version
        adsBannerType = AdsBO.getInstance().getRandomBannerType();
        isNoAdsVersion = new ParamGeralBO(this).getBooleanParameter(ParamGeralBO.FULL_VERSION);
        slidingMenu = (SlidingMenu) findViewById(R.id.mainSlidingMenu);
        app = findViewById(R.id.horzScrollApp);

        findViewById(R.id.horzScrollAppMenuButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                slidingMenu.toggle();
            }
        });
        findViewById(R.id.horzScrollAppChromecastImage).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                chooseCastDevice();
            }
        });
        ListView menu = (ListView) findViewById(R.id.horzScrollMenuList);
        // The side menu gets the home entries with a home row in front and no help text, so the 22
        // entries become 23 rows.
        bindHomeList(menu, false);
        // Uses the router callback made in onStart, so this must run after onStart.
        mMediaRouterCallback.updateImageStatus();

        // The intent that opened the activity picks the first screen; onNewIntent takes the same
        // path once the frame exists.
        openIntentScreen(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Before the frame is built, setIntent only stores the intent, and createMainLayout reads
        // it later through getIntent.
        if (app != null) {
            openIntentScreen(intent);
        }
    }

    private void openIntentScreen(Intent intent) {
        // The checks run in this order: a recording's notification (found by its id extra),
        // another play notification while a stream is known, a schedule alarm, a named screen,
        // then home. A ServiceCall intent that arrives while streamId is null falls through to the
        // later checks, so it opens home unless it also carries a schedule or a screen.
        if (intent != null && "1".equals(intent.getStringExtra("ServiceCall")) && "1".equals(intent.getStringExtra("StreamLocalFile"))) {
            // the service's notification: back to what plays
            playViewController.renderRecordPlayView(new StreamRecordBO(this).getStreamRecordById(intent.getIntExtra("id", 0)), true);
        } else if (intent != null && "1".equals(intent.getStringExtra("ServiceCall")) && streamId != null) {
            // The flags left by the last play screen say which table streamId belongs to, so the
            // screen is rebuilt from the same kind of record.
            if (streamAuto) {
                playViewController.createAutoPlayView(new AutoStreamBO(this).getAutoStreamById(streamId), true);
            } else if (streamCustomUrl) {
                playViewController.renderCustomUrlPlayView(new UserCustomStreamBO(this).getCustomUrl(streamId), true);
            } else {
                playViewController.createPlayView(new StreamBO(this).getStreamById(streamId), true);
            }
        } else if (intent != null && "1".equals(intent.getStringExtra("schedule"))) {
            playScheduled(intent);
        } else if (intent != null && intent.hasExtra("screen")) {
            restoreLayout(intent.getIntExtra("screen", Screen.HOME), null);
        } else {
            renderHomeLayout();
        }
    }

    /**
     * A play schedule's alarm: the stream it names (the last history entry) plays on the play
     * screen, stopped by the sleep timer after the schedule's minutes.
     */
    private void playScheduled(Intent intent) {
        // Both are set before the play screen is built below. A sleeptimer extra of 0 or less, or
        // no extra at all, leaves startAndPlayTime null; 30 keeps 30.
        startAndPlay = true;
        int minutes = intent.getIntExtra("sleeptimer", 0);
        startAndPlayTime = minutes > 0 ? minutes : null;
        // The schedule plays what was heard last: the type of that history entry picks the table
        // and the builder, and any type other than URL, AUTOSTREAM and RECORD is read as a catalog
        // stream.
        History last = new HistoryBO(this).getLastHistory();
        switch (last.getType()) {
        case HistoryBO.URL:
            renderCustomUrlPlayView(new UserCustomStreamBO(this).getCustomUrl(last.getId()));
            break;
        case HistoryBO.AUTOSTREAM:
            playViewController.createAutoPlayView(new AutoStreamBO(this).getAutoStreamById(last.getId()), false);
            break;
        case HistoryBO.RECORD:
            renderRecordPlayView(new StreamRecordBO(this).getStreamRecordById(last.getId()));
            break;
        default:
            createPlayView(new StreamBO(this).getStreamById(last.getId()));
        }
    }

    public void renderHomeLayout() {
        // Home goes through newScreen like every screen, so the previous screen's workers stop and
        // its search is cancelled.
        View v = newScreen(Screen.HOME, R.layout.home_layout);
        bindHomeList((ListView) v.findViewById(R.id.homeList), true);
        // Home needs no data to be rebuilt when back returns to it.
        screenShown(Screen.HOME, null, "HOME");
    }

    /**
     * The home screen's list (with help) or the side menu's, which starts with the home screen.
     */
    private void bindHomeList(ListView list, boolean showHelp) {
        Home[] entries = getHomeEntries();
        // arraycopy shifts every entry one place along; index 0 is the home row, which the home
        // screen itself does not list.
        if (!showHelp) {
            Home[] menu = new Home[entries.length + 1];
            menu[0] = new Home(getString(R.string.home), Screen.HOME, R.drawable.home_explore);
            System.arraycopy(entries, 0, menu, 1, entries.length);
            entries = menu;
        }
        list.setAdapter(new HomeListAdapter(this, R.layout.home_listview, entries, false, showHelp));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Each row carries its screen id, so a tap opens the same screen that the id opens
            // from back or from an intent.
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                restoreLayout(((Home) parent.getItemAtPosition(position)).getScreenName(), null);
            }
        });
    }

    private Home[] getHomeEntries() {
        // The order here is the order on the home screen and in the menu; each id needs a case in
        // restoreLayout, or its tap does nothing.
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
     * The one dispatcher from a screen id to the method that builds it. A screen with no case here
     * does nothing.
     */
    public void restoreLayout(int screen, Object data) {
        // data must match each case's cast: a Catalog, an Integer country id, a GeoCity, a
        // Language, a String filter, a Stream, a StreamRecord, a CustomUrl or an AutoStream, as
        // each case casts it; a wrong type throws ClassCastException. On back, the history passes
        // the data that each screen recorded in screenShown.
        switch (screen) {
        case Screen.HOME:
            renderHomeLayout();
            break;
        case Screen.EXPLORE:
            new ExploreView(this).createExploreLayout();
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
            // Null data means country 0 here, and an empty filter for SEARCH below; casting null
            // straight to the int parameter would throw on unboxing.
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
        case Screen.PLAY:
            createPlayView((Stream) data);
            break;
        case Screen.STREAM_PLAYLIST:
            renderPlaylistByStream();
            break;
        case Screen.SIMILARSTREAM:
            createSimilarStreamScreen();
            break;
        case Screen.FAVORITES:
            createStreamsScreen(Screen.FAVORITES, true, "FAVORITES");
            break;
        case Screen.HISTORY:
            createStreamsScreen(Screen.HISTORY, false, "HISTORY");
            break;
        case Screen.RECORD_LIST:
            createRecordListScreen();
            break;
        case Screen.RECORD_PLAY:
            renderRecordPlayView((StreamRecord) data);
            break;
        case Screen.USER_CUSTOM_URL:
            createCustomUrlScreen();
            break;
        case Screen.USER_CUSTOM_PLAY:
            renderCustomUrlPlayView((CustomUrl) data);
            break;
        case Screen.AUTOLIST:
            createAutoStreamScreen();
            break;
        case Screen.STREAM_COMMENT:
            // The comment screen is not built here: the stream is kept for renderCommentByStream,
            // which builds the screen when the worker's first result comes in.
            commentStream = (Stream) data;
            new Thread(new SocialCommentScreenRunnable(this, commentStream)).start();
            break;
        case Screen.TIMELINE:
            createTimelineScreen();
            break;
        case Screen.CONFIGURACOES:
            createConfigScreen();
            break;
        case Screen.SUGESTOES:
            createTextSendScreen(Screen.SUGESTOES, R.string.home_sugestoes, WebServiceFunction.SUGGEST, "SUGESTOES");
            break;
        case Screen.ADD_RADIO:
            createTextSendScreen(Screen.ADD_RADIO, R.string.home_add_radio, WebServiceFunction.ADD_RADIO, "ADD_RADIO");
            break;
        case Screen.MY_APP:
            createYourAppScreen();
            break;
        case Screen.STREAM_ADD:
            createStreamInsertScreen();
            break;
        case Screen.SCHEDULE_LIST:
            new ScheduleListView(this);
            break;
        case Screen.FM:
            // Only the screen id changes and no layout is swapped; the hardware check runs on the
            // worker.
            setCurrentScreen(Screen.FM);
            new Thread(new FMRadioHardwareConnectRunnable(this)).start();
            break;
        case Screen.AUTOLIST_PLAY:
            playViewController.createAutoPlayView((AutoStream) data, false);
            break;
        case Screen.EXIT:
            // Finishing the activity leaves the play service running, since that service was
            // started separately.
            finish();
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // An open side menu is closed first, and back does nothing more that time.
        if (slidingMenu != null && slidingMenu.isMenuShowing()) {
            slidingMenu.toggle();
            return;
        }
        // The history answers the screen to go back to; an EXIT entry finishes the activity.
        ScreenHistory sh = ScreenHistoryBO.getInstance().get();
        if (sh.getScreen() == Screen.EXIT) {
            finish();
        } else {
            // Set right before the rebuild, so the flag is in place when the rebuilt screen calls
            // ScreenHistoryBO.add through screenShown.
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
        // Once the frame exists, the hardware menu key opens or closes the side menu; before that,
        // the key gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU && slidingMenu != null) {
            slidingMenu.toggle();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The first steps of every screen: its id, the reset, then its layout in the container.
     */
    private View newScreen(int screen, int layout) {
        // The id is set first, so results still coming for the previous screen see a different id
        // and are dropped.
        setCurrentScreen(screen);
        // The previous screen's threads and search stop next, before its views are removed.
        createBasicViewDetails();
        // Inflated with no parent; showScreen gives it match-parent params in the container.
        View v = getLayoutInflater().inflate(layout, null);
        showScreen(v);
        return v;
    }

    /**
     * The last steps of every screen: the analytics hit, the history entry and the menu closed.
     */
    private void screenShown(int screen, Object data, String name) {
        addMapToAnalytics(name);
        // The entry keeps the screen together with its data, which restoreLayout gets back on
        // back.
        ScreenHistoryBO.getInstance().add(screen, data);
        // A screen opened from the menu closes the menu; an already closed menu is left as it is.
        if (slidingMenu.isMenuShowing()) {
            slidingMenu.toggle();
        }
    }

    /**
     * Runs action with the filter box's text each time it changes.
     */
    private void onFilterChanged(View screen, final FilterAction action) {
        ((EditText) screen.findViewById(R.id.listviewHeaderSearchEdit)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            // Each change runs the action with the whole text so far, so typing four letters
            // starts four loads.
            public void afterTextChanged(Editable s) {
                action.run(s.toString());
            }
        });
    }

    /**
     * The work a filter box starts, given its current text.
     */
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
        // The shared listview field now points at this screen's list, which paging and the stream
        // runnables write into.
        listview = (ListView) v.findViewById(R.id.allStreamViewList);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onSelectedStream(parent, position);
            }
        });
        // This activity's onScroll pages the list; screens that do not page set the listener back
        // to null after this call.
        listview.setOnScrollListener(this);
        return v;
    }

    /**
     * Shows the first page of a stream list screen, read on a worker thread, unless the user has
     * moved on meanwhile.
     */
    private void showFirstPage(final int screen, final ListView list, final FirstPage page) {
        // The database read runs off the UI thread; the adapter is set on the UI thread, and only
        // while the same screen id is still current.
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
        // Rows that are not a Stream, such as a no-result text row, are ignored.
        Object o = parent.getItemAtPosition(position);
        if (o instanceof Stream) {
            createPlayView((Stream) o);
        }
    }

    public void onClickCountryStream(View v) {
        // The row view's tag holds its Stream.
        createPlayView((Stream) v.getTag());
    }


    // ---------------------------------------------------------------------------------------
    // Playing: the play screen talks to the play service through messages (engine/Status).

    public void createPlayView(Stream stream) {
        playViewController.createPlayView(stream, false);
        if (stream != null) {
            // The social counts are read on a worker; a null stream gets the play screen without
            // them.
            new Thread(new SocialActionCountRunnable(this, stream, 0)).start();
        }
    }

    /**
     * Plays the stream on the play screen. A catalog stream whose servers are not known yet reads
     * them first (PlayServiceRequestRunnable calls back with true).
     */
    public void playService(boolean serverListLoaded) {
        // Recordings, custom URLs and auto streams carry their own address; only a catalog stream
        // needs the server list.
        boolean catalogStream = !streamLocalFile && !streamCustomUrl && !streamAuto;
        // With false and no servers known, the list is fetched first and this method runs again
        // with true; with true, an empty list is sent as it is, with no streamUrl keys.
        if (catalogStream && !serverListLoaded && (listStreamServer == null || listStreamServer.isEmpty())) {
            showPlaying(false, R.string.conectando);
            new Thread(new PlayServiceRequestRunnable(this)).start();
            return;
        }
        // Binding starts here, and the message below waits in pendingMessages until the service
        // connects.
        doBindService();
        Bundle b = new Bundle();
        b.putInt("streamId", streamId);
        // At most 19 addresses are sent, as streamUrl1 to streamUrl19: a list of 25 sends its
        // first 19.
        for (int i = 0; i < listStreamServer.size() && i < 19; i++) {
            b.putString("streamUrl" + (i + 1), listStreamServer.get(i).getStreamUrl());
        }
        b.putString("streamName", streamName);
        b.putBoolean("streamLocalFile", streamLocalFile);
        b.putBoolean("streamAuto", streamAuto);
        Message msg = Message.obtain(null, Status.PLAY);
        msg.setData(b);
        sendToService(msg);
        // The volume goes after PLAY; held messages keep their order, so the service gets the
        // stream first.
        sendVolumeToService(VolumeControl.sharedVolumeControl().getVolume());
        showPlaying(true, R.string.conectando);
        // The old stream's address is cleared, so the now-playing loop waits for the address the
        // service reports with STREAM_SERVER_LIST_GET before it reads titles.
        currentStreamUrl = null;
        // Must be set before onTimerTick, which returns at once while it is null.
        playingStreamId = streamId;
        onTimerTick();
        // The history type follows the same flag order as above: a recording comes before a custom
        // URL, which comes before an auto stream.
        new HistoryBO(this).createHistory(streamId, streamLocalFile ? HistoryBO.RECORD
                : streamCustomUrl ? HistoryBO.URL : streamAuto ? HistoryBO.AUTOSTREAM : HistoryBO.STREAM);
        // While a cast route is chosen the cast player plays too, and the service bound above is
        // ChromecastService.
        if (isChromecastRouteSelected) {
            chromecastPlayer.play();
        }
    }

    /**
     * Stops playback; bySleepTimer is the sleep timer's call, dropped when that timer was
     * cancelled meanwhile.
     */
    public void stopService(boolean bySleepTimer) {
        // A sleep timer cancelled meanwhile leaves sleepingThread null, so its late call does
        // nothing.
        if (bySleepTimer && sleepingThread == null) {
            return;
        }
        // Any stop also ends the sleep timer, so it cannot fire during a later stream.
        if (sleepingThread != null) {
            sleepingThread.deactivate();
            sleepingThread = null;
        }
        timerTaskFlag = false;
        // A null id makes the now-playing loop skip its read on the next pass.
        playingStreamId = null;
        // STOP goes out before the unbind, while mService is still set.
        if (mIsBound) {
            sendToService(Message.obtain(null, Status.STOP));
            doUnbindService();
        }
        showPlaying(false, R.string.parado);
    }

    public void sendStreamUrlToService(String url) {
        // Dropped unless bound, since there is no playing service to switch servers on.
        if (mIsBound) {
            Bundle b = new Bundle();
            b.putString("streamUrl", url);
            Message msg = Message.obtain(null, Status.STREAM_SERVER_LIST_SET);
            msg.setData(b);
            sendToService(msg);
        }
    }

    private Class<?> playServiceClass() {
        // A chosen cast route comes first; otherwise useNativeMediaService picks between the two
        // phone services.
        if (isChromecastRouteSelected) {
            return ChromecastService.class;
        }
        return useNativeMediaService ? NativePlayService.class : PlayService.class;
    }

    /**
     * Starts the play service (it outlives the activity) and binds to it.
     */
    public void doBindService() {
        // mIsBound is raised as soon as bindService is called, before the connection exists, so a
        // second call does not bind twice; messages sent in between are held back.
        if (mIsBound) {
            return;
        }
        Intent i = new Intent(this, playServiceClass());
        // startService comes first, so the service lives on after the unbind and after the
        // activity ends.
        startService(i);
        bindService(i, mConnection, Context.BIND_AUTO_CREATE);
        mIsBound = true;
    }

    private void doUnbindService() {
        // mService is cleared with the binding, so later messages are held back instead of going
        // to an unbound service.
        if (mIsBound) {
            unbindService(mConnection);
            mIsBound = false;
            mService = null;
        }
    }

    private final ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The messenger is set before anything is sent, so the registration and the held
            // messages go straight out instead of being held again.
            mService = new Messenger(service);
            // registers this activity as the client that the service answers
            sendToService(Message.obtain(null, 999));
            // After the registration (message 999), the held messages go out in the order they
            // were sent; their replyTo was set when they were held.
            synchronized (pendingMessages) {
                for (Message m : pendingMessages) {
                    sendToService(m);
                }
                pendingMessages.clear();
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            // After a disconnect, messages are held until a new connection.
            mService = null;
        }
    };

    /**
     * Sends a message to the play service with this activity as the one to answer; until the
     * service is connected it waits.
     */
    private void sendToService(Message msg) {
        // replyTo is set before the message is held, so a held message carries it too.
        msg.replyTo = mMessenger;
        // With no service yet the message is kept; the lock is the same one the flush in
        // onServiceConnected takes.
        if (mService == null) {
            synchronized (pendingMessages) {
                pendingMessages.add(msg);
            }
            return;
        }
        // A failed send is only logged; the message is not held again.
        try {
            mService.send(msg);
        } catch (RemoteException e) {
            RadioBoxLog.getInstance().error(e.getMessage());
        }
    }

    /**
     * The service's answers.
     */
    class IncomingHandler extends Handler {
        /**
         * Tied to the main looper, so every answer is handled on the UI thread and may touch
         * views.
         */
        IncomingHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            switch (msg.what) {
            case Status.PLAY:
                showPlaying(true, R.string.tocando);
                break;
            // A STOP with a what key is a failed stream: the error text shows and similar streams
            // are offered; without the key it is a plain stop.
            case Status.STOP:
                playingStreamId = null;
                chromecastPlayer.stop();
                stopRecordPosition();
                showPlaying(false, data.containsKey("what") ? R.string.erro_tocar : R.string.parado);
                if (data.containsKey("what")) {
                    offerSimilarStream();
                }
                break;
            case Status.BUFFERING:
                // percent arrives as a string and fills the buffering text.
                setPlayStatus(getString(R.string.carregando_buffer, data.getString("percent")));
                break;
            case Status.ERROR:
            case Status.MESSAGE:
                showPlaying(false, R.string.erro_tocar);
                offerSimilarStream();
                break;
            case Status.STREAM_SERVER_LIST_GET:
                // The address the service settled on: the now-playing loop reads it, and the
                // server list marks its row.
                currentStreamUrl = data.getString("streamUrl");
                ListView servers = playView == null ? null : (ListView) playView.findViewById(R.id.playStreamServerListView);
                if (servers != null && servers.getAdapter() instanceof StringListAdapter) {
                    ((StringListAdapter) servers.getAdapter()).setSelectedItem(currentStreamUrl);
                    ((StringListAdapter) servers.getAdapter()).notifyDataSetChanged();
                }
                break;
            case Status.STATUS_GET:
                // status maps onto the play screen: PLAY shows playing, PAUSE shows paused, any
                // other value shows stopped; the recording state comes in the same answer.
                int status = data.getInt("status");
                showPlaying(status == Status.PLAY,
                        status == Status.PLAY ? R.string.tocando : status == Status.PAUSE ? R.string.pausado : R.string.parado);
                showRecording(data.getBoolean("recording"));
                break;
            case Status.PAUSE:
                // A pause from the service also pauses the cast player, and RESUME below resumes
                // it.
                chromecastPlayer.pause();
                showPlaying(false, R.string.pausado);
                break;
            case Status.RESUME:
                chromecastPlayer.resume();
                showPlaying(true, R.string.tocando);
                break;
            case Status.IS_RECORDING:
                showRecording(true);
                break;
            case Status.RECORD_ERROR:
            case Status.RECORD_STOP:
                // Both end the recording the same way; recordingEnded tells them apart by whether
                // the file holds data.
                recordingEnded(data);
                break;
            case Status.RECORD_METADATA_VALUE:
                showRecordPosition(data);
                break;
            case Status.PLAY_LOCAL_FINISH:
                stopRecordPosition();
                showPlaying(false, R.string.parado);
                break;
            case Status.RECORD_METADATA_HIDE:
                // Expects the play screen to be built.
                playView.findViewById(R.id.playRelativeLayoutSeek).setVisibility(View.GONE);
                break;
            default:
                super.handleMessage(msg);
            }
        }
    }

    private void setPlayStatus(String status) {
        // Without a play screen the text is dropped.
        if (playView != null) {
            ((TextView) playView.findViewById(R.id.playStatusV2)).setText(status);
        }
    }

    /**
     * The status text, and the play button as pause while playing.
     */
    public void showPlaying(boolean playing, int status) {
        if (playView == null) {
            return;
        }
        // The status text is also what setHeadPhoneState compares to tell whether a stream plays.
        setPlayStatus(getString(status));
        ImageView btPlay = (ImageView) playView.findViewById(R.id.layoutPlayImagePlayV2);
        // The same view swaps its listener, so a tap pauses while playing and plays otherwise.
        btPlay.setOnClickListener(playing ? btnPauseListener : btnStartListener);
        btPlay.setImageResource(playing ? R.drawable.pause : R.drawable.play);
    }

    /**
     * While a stream plays, reads its now-playing title every few seconds from the stream's ICY
     * metadata; a new title is shown and kept in the stream's last-played list.
     */
    public void onTimerTick() {
        // A loop already running, or no stream playing, leaves nothing to start; the flag keeps it
        // to one loop per start.
        if (timerTaskFlag || playingStreamId == null) {
            return;
        }
        timerTaskFlag = true;
        new Thread(new Runnable() {
            public void run() {
                while (timerTaskFlag) {
                    // Both are copied once per pass, since stopService and the service's answers
                    // change the fields meanwhile.
                    String url = currentStreamUrl;
                    final Integer id = playingStreamId;
                    // Recordings are skipped: only a network address carries ICY metadata.
                    if (url != null && id != null && !streamLocalFile) {
                        try {
                            // Opens the stream's address on this worker thread and reads the title
                            // and artist from its metadata.
                            IcyStreamMeta meta = new IcyStreamMeta(new URL(url));
                            final Music music = new Music(meta.getTitle(), meta.getArtist());
                            // as the last-played list shows a song (StreamPlaylist)
                            final String text = music.getTitle() + " - " + music.getArtist();
                            // A pass saves only a non-empty title that differs from the last one
                            // saved, so a song read every 10 seconds is kept once; title Song with
                            // artist Band gives Song - Band. The flag is checked again because the
                            // read can take long and playback may have stopped meanwhile.
                            if (music.getTitle().length() > 0 && !text.equals(lastSavedMusic) && timerTaskFlag) {
                                lastSavedMusic = text;
                                // Stored under the id read at the start of the pass, the stream
                                // the title came from.
                                new StreamPlaylistBO(MainActivity.this).add(id, music);
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        // The screen may now show another stream, so the title is
                                        // shown only when it belongs to the stream on it.
                                        if (playView != null && id.equals(streamId)) {
                                            ((TextView) playView.findViewById(R.id.playMetadataCurrentMusicV2)).setText(text);
                                        }
                                    }
                                });
                                new Thread(new MusicImageRunnable(MainActivity.this, text)).start();
                            }
                        } catch (Exception e) {
                            // Network and parse errors are logged, and the loop tries again on its
                            // next pass.
                            RadioBoxLog.getInstance().log(e.getMessage());
                        }
                    }
                    try {
                        // 10 seconds between reads; an interrupt ends the loop.
                        Thread.sleep(METADATA_PERIOD);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }).start();
    }

    /**
     * Milliseconds between two metadata reads.
     */
    private static final long METADATA_PERIOD = 10000;

    /**
     * The songs last heard on the stream on the play screen, newest first.
     */
    public void renderPlaylistByStream() {
        View v = newScreen(Screen.STREAM_PLAYLIST, R.layout.all_stream_view);
        v.findViewById(R.id.listviewHeaderSearchEdit).setVisibility(View.GONE);
        StreamPlaylist[] songs = new StreamPlaylistBO(this).getPlaylistByStream(streamId);
        // At least one row: with no songs the single row is the no-result text, which the loop
        // overwrites from index 0 when songs exist, so 3 songs give 3 rows.
        String[] rows = new String[Math.max(songs.length, 1)];
        rows[0] = getString(R.string.nenhum_resultado_localizado);
        for (int i = 0; i < songs.length; i++) {
            // Each row is the song's date and time followed by the song's text.
            rows[i] = songs[i].getFormattedDate() + " " + songs[i].getFormattedTime() + "  " + songs[i];
        }
        ((ListView) v.findViewById(R.id.allStreamViewList)).setAdapter(
                new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
        // Recorded with streamId as data, while restoreLayout rebuilds this screen from streamId
        // as it is then.
        screenShown(Screen.STREAM_PLAYLIST, streamId, "PLAYLIST");
    }

    /**
     * The stream's images: the first is fetched and shown behind the play screen.
     */
    public void processStreamImageLink(List<StreamImageLink> links) {
        if (links != null && !links.isEmpty()) {
            // Only the first link is fetched, on a worker.
            new Thread(new StreamImageBitmapLinkRunnable(this, links.get(0))).start();
        }
    }

    public void renderPlayGalleryBitmap(StreamImageLink link) {
        // A link without a loaded bitmap, or a missing play screen, leaves the background as it
        // is.
        Bitmap bitmap = link.getBitmap();
        if (playView != null && bitmap != null) {
            ((ImageView) playView.findViewById(R.id.playImageBackground)).setImageBitmap(bitmap);
        }
    }

    public void setImageViewAlpha(ImageView image, String alpha) {
        // alpha is a decimal string such as 0.5; text that is not a number throws
        // NumberFormatException.
        image.setAlpha(Float.parseFloat(alpha));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passed on to RotateController, which is given this activity.
        RotateController.getInstance(this).onConfigurationChanged(newConfig);
    }

    // ---------------------------------------------------------------------------------------
    // Around playing: similar streams, favourites, likes, sleep timer, volume, headset.

    public boolean isWaitingSimilarWindow;
    /**
     * The last plug state seen; setHeadPhoneState pauses only on a change from plugged to
     * unplugged.
     */
    private boolean headPhonePlugged;
    /**
     * Starts at full volume, so unmuting with no earlier mute gives 1.
     */
    private float volumeBeforeMute = 1f;
    private HeadSetBroadCastReceiver headSetReceiver;

    public Integer getStreamId() {
        return streamId;
    }

    /**
     * Streams like the one on the play screen: the server's choice and the local similar list.
     */
    public void createSimilarStreamScreen() {
        createStreamListScreen(Screen.SIMILARSTREAM, false);
        // The similar list does not page.
        listview.setOnScrollListener(null);
        // Two workers fill the same list.
        new Thread(new StreamSimilarRunnable(this)).start();
        new Thread(new PlayStreamSimilarExplodeRunnable(this)).start();
        screenShown(Screen.SIMILARSTREAM, null, "SIMILAR");
    }

    /**
     * An empty answer shows "no result" unless the local similar streams are already listed.
     */
    public void renderStreamSimilarScreen(Stream[] streams) {
        ListView lv = (ListView) app.findViewById(R.id.allStreamViewList);
        // A result for a screen the user left, or one with no list, is dropped.
        if (getCurrentScreen() != Screen.SIMILARSTREAM || lv == null) {
            return;
        }
        // A non-empty answer replaces whatever is listed; an empty one only writes no-result into
        // a list that has no adapter yet, so it never hides streams already shown.
        if (streams.length > 0) {
            lv.setAdapter(new StreamListAdapterV2(this, R.layout.stream_listview_v2, streams));
        } else if (lv.getAdapter() == null) {
            lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                    new String[] { getString(R.string.nenhum_resultado_localizado) }));
        }
    }

    /**
     * A stream picked in the "try a similar one" dialog: the choice is kept, then it plays.
     */
    public void onSelectedStream(AdapterView<?> parent, int position, boolean fromOffLineDialog) {
        Object o = parent.getItemAtPosition(position);
        if (o instanceof Stream) {
            // The dialog closes before the new stream's screen opens.
            if (sleepDialog != null) {
                sleepDialog.dismiss();
            }
            // The pair is recorded with the old streamId before createPlayView moves the play
            // screen to the picked stream.
            if (streamId != null) {
                new StreamSimilarBO(this).createHistory(streamId, ((Stream) o).getId());
            }
            createPlayView((Stream) o);
        }
    }

    /**
     * The stream did not play: offers streams like it in a dialog.
     */
    private void offerSimilarStream() {
        // Only a catalog stream gets the offer, and only while no offer is waiting, so a second
        // failure message opens no second dialog.
        if (isWaitingSimilarWindow || streamId == null || streamLocalFile || streamCustomUrl || streamAuto) {
            return;
        }
        // Raised before the dialog opens.
        isWaitingSimilarWindow = true;
        View v = getLayoutInflater().inflate(R.layout.stream_off_similar_dialog, null);
        sleepDialog = new Dialog(this);
        sleepDialog.setTitle(R.string.stream_off_line);
        sleepDialog.setContentView(v);
        sleepDialog.show();
        // The worker fills the dialog's view with streams like the one that failed.
        new Thread(new StreamOffLineSimilarRunnable(this, streamId, v)).start();
    }

    public void invokeFunction(int function, int param, int delaySeconds) {
        // The call runs on a worker after delaySeconds; param carries the stream id for the stream
        // calls.
        new Thread(new WebServiceRunnable(this, function, param, delaySeconds)).start();
    }

    public void playFavoriteImageAction() {
        FavoritesBO favoritesBO = new FavoritesBO(this);
        // favorite is the new state: true when the stream was not among the favourites, so the tap
        // adds it; otherwise the tap removes it.
        boolean favorite = !favoritesBO.getFavoriteIds().contains(streamId);
        if (favorite) {
            favoritesBO.addFavorite(streamId);
        } else {
            favoritesBO.removeFavorite(streamId);
        }
        ((ImageView) playView.findViewById(R.id.playFavoriteImageV2))
                .setImageResource(favorite ? R.drawable.favplaytrue : R.drawable.favplayfalse);
        // The server is told, after 3 seconds, the same new state.
        invokeFunction(favorite ? WebServiceFunction.STREAM_FAVORITE_TRUE : WebServiceFunction.STREAM_FAVORITE_FALSE, streamId, 3);
    }

    public void onClickRatingGood() {
        // setLike answers the stored state: 1 means liked now, and any other value is shown and
        // sent as cleared.
        int like = new StreamLikeBO(this).setLike(streamId, true);
        ((ImageView) playView.findViewById(R.id.playRatingGoodV2))
                .setImageResource(like == 1 ? R.drawable.ratinggoodon : R.drawable.ratinggoodoff);
        invokeFunction(like == 1 ? WebServiceFunction.STREAM_LIKE_LIKE : WebServiceFunction.STREAM_LIKE_CLEAR, streamId, 3);
    }

    /**
     * Opens the stream's web site.
     */
    public void playWebAction() {
        // An empty or missing site does nothing; the address goes to whatever app handles the view
        // intent.
        if (streamSite != null && streamSite.length() > 0) {
            addMapToAnalytics("RADIOWEBSITE");
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(streamSite)));
        }
    }

    public void showWarningMessage() {
        showMessage(R.string.aviso_qualidade);
    }

    public void onClickPlayHelp() {
        addMapToAnalytics("PLAY_HELP");
        showMessage(R.string.ajuda_tocar);
    }

    public void validateInternetEnabled() {
        showMessage(R.string.sem_internet);
    }

    private void showMessage(int message) {
        // A message dialog whose one OK button just closes it.
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    /**
     * The sleep timer: a number of minutes after which playback stops, or off.
     */
    public void onClickTimerIcon() {
        // Row 0 turns the timer off and row i+1 is times[i] minutes, so row 2 picks times[1].
        String[] items = new String[SleepingThread.times.length + 1];
        items[0] = getString(R.string.desligar_timer);
        for (int i = 0; i < SleepingThread.times.length; i++) {
            items[i + 1] = getString(R.string.minutos_timer, SleepingThread.times[i]);
        }
        new AlertDialog.Builder(this).setTitle(R.string.sleep_timer).setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The running timer is deactivated first, so at most one runs; row 0 leaves none.
                if (sleepingThread != null) {
                    sleepingThread.deactivate();
                    sleepingThread = null;
                }
                if (which > 0) {
                    sleepingThread = new SleepingThread(MainActivity.this, SleepingThread.times[which - 1]);
                    sleepingThread.start();
                }
                // The icon shows whether a timer now runs.
                if (playView != null) {
                    ((ImageView) playView.findViewById(R.id.playTimerIconV2))
                            .setImageResource(sleepingThread != null ? R.drawable.timeron : R.drawable.timer);
                }
            }
        }).show();
    }

    /**
     * Mutes, or gives back the volume from before the mute.
     */
    public void onClickVolumeIcon() {
        VolumeControl volume = VolumeControl.sharedVolumeControl();
        // A volume above 0 is kept and muted, and 0 gives back the kept one: 0.6 becomes 0, then
        // 0.6 again.
        if (volume.getVolume() > 0) {
            volumeBeforeMute = volume.getVolume();
            volume.setVolume(0);
        } else {
            volume.setVolume(volumeBeforeMute);
        }
        SeekBar bar = (SeekBar) findViewById(R.id.playVolumeBarV2);
        // The bar runs from 0 to 100, so 0.6 shows as 60; it is left alone while the user drags
        // it.
        if (bar != null && !volumeSeekBarBeingAdjusted) {
            bar.setProgress((int) (volume.getVolume() * 100));
        }
    }

    /**
     * Sends the volume to the playing service.
     */
    private void sendVolumeToService(float volume) {
        // Without a bound service there is nothing to set; playService sends the volume right
        // after PLAY.
        if (mIsBound) {
            Bundle b = new Bundle();
            b.putFloat("volume", volume);
            Message msg = Message.obtain(null, Status.VOLUME);
            msg.setData(b);
            sendToService(msg);
        }
    }

    /**
     * Pulling the headset out while a stream plays pauses it.
     */
    public void setHeadPhoneState(boolean plugged) {
        // The pause runs only when the last state was plugged, this one is not, a service is bound
        // and the status line reads playing; the first event after start only records the state.
        if (headPhonePlugged && !plugged && mIsBound && playView != null
                && getString(R.string.tocando).equals(((TextView) playView.findViewById(R.id.playStatusV2)).getText().toString())) {
            // Goes through the pause button's listener, so the service gets PAUSE and the screen
            // shows paused.
            btnPauseListener.onClick(playView);
        }
        headPhonePlugged = plugged;
    }

    // ---------------------------------------------------------------------------------------
    // Recording the stream that plays, and the recordings.

    private StreamRecordIconThread recordIconThread;
    private StreamRecordSeekBarRunnable seekBarRunnable;
    /**
     * Follows the service's recording state, as showRecording sets it.
     */
    private boolean recording;

    /**
     * Starts recording the stream that plays, or stops the recording.
     */
    public void renderRecordScreen() {
        // Recording needs the bound play service; without one the tap does nothing.
        if (!mIsBound) {
            return;
        }
        // One button: a recording in progress is stopped, otherwise one starts.
        if (recording) {
            sendToService(Message.obtain(null, Status.RECORD_STOP));
        } else {
            Bundle b = new Bundle();
            // The service records into a random file name made from the stream name.
            b.putString("filename", StreamFileUtil.getRandomFilename(streamName, streamAuto));
            Message msg = Message.obtain(null, Status.RECORD_START);
            msg.setData(b);
            sendToService(msg);
        }
    }

    private void showRecording(boolean on) {
        // The old icon thread is cancelled before a new one starts, so at most one runs, and off
        // leaves none.
        recording = on;
        if (recordIconThread != null) {
            recordIconThread.cancel();
            recordIconThread = null;
        }
        if (on && playView != null) {
            recordIconThread = new StreamRecordIconThread(
                    new StreamRecordIconRunnable(this, (ImageView) playView.findViewById(R.id.playRecordV2)));
            recordIconThread.start();
        }
    }

    /**
     * The service ended a recording (14) or it failed (13): the file is kept in the recordings.
     */
    private void recordingEnded(Bundle data) {
        showRecording(false);
        // A missing or empty file counts as failed, and nothing is saved.
        String filename = data.getString("filename");
        boolean saved = filename != null && new File(filename).length() > 0;
        if (saved) {
            // An auto stream's record is keyed by its id joined with AutoStreamBO.plusSeparator;
            // the start comes from the service and the end is now.
            new StreamRecordBO(this).saveRecord(streamAuto ? streamId + AutoStreamBO.plusSeparator : streamId, filename,
                    data.getInt("startDate"), DateDatabaseUtil.getCurrentDateDBFormat(),
                    data.getInt("startMoment"), DateDatabaseUtil.getMomentDBFormat());
        }
        Toast.makeText(this, saved ? R.string.gravacao_finalizado : R.string.gravacao_error, Toast.LENGTH_LONG).show();
    }

    /**
     * A recording's position and length (message 18) on the play screen's seek bar.
     */
    private void showRecordPosition(Bundle data) {
        if (playView == null) {
            return;
        }
        if (data.getBoolean("clean")) { // the recording starts playing
            showPlaying(true, R.string.tocando);
        }
        final SeekBar bar = (SeekBar) playView.findViewById(R.id.playRecordSeekBar);
        // The previous ticker stops, so only one moves the bar.
        if (seekBarRunnable != null) {
            seekBarRunnable.stop();
        }
        // duration sets the bar's range, and position is where the ticker starts.
        bar.setMax(data.getInt("duration"));
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the user's moves go to the service; otherwise the ticker's own updates
                // would be sent back to it.
                if (fromUser) {
                    Bundle b = new Bundle();
                    b.putInt("position", progress);
                    Message msg = Message.obtain(null, Status.RECORD_METADATA_SET);
                    msg.setData(b);
                    sendToService(msg);
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) { }

            public void onStopTrackingTouch(SeekBar seekBar) { }
        });
        seekBarRunnable = new StreamRecordSeekBarRunnable(this, bar, (TextView) playView.findViewById(R.id.playRecordPosition),
                data.getInt("position"), data.getInt("duration"));
        new Thread(seekBarRunnable).start();
    }

    private void stopRecordPosition() {
        // The ticker stops, and the next position message starts a new one.
        if (seekBarRunnable != null) {
            seekBarRunnable.stop();
            seekBarRunnable = null;
        }
    }

    private void createRecordListScreen() {
        // The recordings reuse the country list layout and its list id.
        View v = newScreen(Screen.RECORD_LIST, R.layout.country_list_view);
        ((ListView) v.findViewById(R.id.countryListView)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object o = parent.getItemAtPosition(position);
                if (o instanceof StreamRecord) {
                    renderRecordPlayView((StreamRecord) o);
                }
            }
        });
        // Each filter change reloads the list on a worker with the whole text; the empty filter
        // below loads all.
        onFilterChanged(v, new FilterAction() {
            public void run(String filter) {
                new Thread(new StreamRecordRunnable(MainActivity.this, filter)).start();
            }
        });
        new Thread(new StreamRecordRunnable(this, "")).start();
        screenShown(Screen.RECORD_LIST, null, "RECORD_LIST");
    }

    public void renderRecordPlayView(StreamRecord streamRecord) {
        playViewController.renderRecordPlayView(streamRecord, false);
    }

    /**
     * A recording's "more" menu: play it, or delete its file and row.
     */
    public void renderRecordListMoreScreen(final StreamRecord streamRecord) {
        new AlertDialog.Builder(this).setItems(new String[] { getString(R.string.tocar), getString(R.string.excluir) },
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            renderRecordPlayView(streamRecord);
                        } else {
                            // The file and the row go, then the list screen is rebuilt, which also
                            // adds a history entry.
                            new StreamRecordBO(MainActivity.this).deleteRecord(streamRecord);
                            restoreLayout(Screen.RECORD_LIST, null);
                        }
                    }
                }).show();
    }

    // ---------------------------------------------------------------------------------------
    // Your own streams: custom URLs and the auto streams.

    private void createCustomUrlScreen() {
        View v = newScreen(Screen.USER_CUSTOM_URL, R.layout.custom_url_view);
        v.findViewById(R.id.customUrlAdd).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // AddUrlActivity is used here as a helper object given this activity, not started
                // as an activity.
                new AddUrlActivity().init(MainActivity.this);
            }
        });
        onFilterChanged(v, new FilterAction() {
            public void run(String filter) {
                new Thread(new CustomUrlRunnable(MainActivity.this, filter)).start();
            }
        });
        new Thread(new CustomUrlRunnable(this, "")).start();
        screenShown(Screen.USER_CUSTOM_URL, null, "USER_CUSTOM_URL");
    }

    public void renderCustomUrlPlayView(CustomUrl customUrl) {
        playViewController.renderCustomUrlPlayView(customUrl, false);
    }

    /**
     * A custom URL's "more" menu: edit it or delete it.
     */
    public void renderCustomUrlListMoreScreen(final CustomUrl customUrl) {
        new AlertDialog.Builder(this).setItems(new String[] { getString(R.string.editar), getString(R.string.excluir) },
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            new AddUrlActivity().edit(MainActivity.this, customUrl);
                        } else {
                            new UserCustomStreamBO(MainActivity.this).delete(customUrl.getId());
                            restoreLayout(Screen.USER_CUSTOM_URL, null);
                        }
                    }
                }).show();
    }

    private AutostreamListAdapter autostreamAdapter() {
        // The adapter is found through the current frame's list; any screen whose list is not an
        // auto stream list gives null.
        ListView lv = app == null ? null : (ListView) app.findViewById(R.id.countryListView);
        return lv != null && lv.getAdapter() instanceof AutostreamListAdapter ? (AutostreamListAdapter) lv.getAdapter() : null;
    }

    private void createAutoStreamScreen() {
        View v = newScreen(Screen.AUTOLIST, R.layout.country_list_view);
        ((ListView) v.findViewById(R.id.countryListView)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                playViewController.createAutoPlayView((AutoStream) parent.getItemAtPosition(position), false);
            }
        });
        onFilterChanged(v, new FilterAction() {
            public void run(String filter) {
                new Thread(new AutoStreamRunnable(MainActivity.this, filter)).start();
            }
        });
        new Thread(new AutoStreamRunnable(this, "")).start();
        screenShown(Screen.AUTOLIST, null, "AUTOLIST");
    }

    // ---------------------------------------------------------------------------------------
    // Favourites and history.

    private void createStreamsScreen(int screen, final boolean favorites, String name) {
        createStreamListScreen(screen, false);
        // Favourites and history do not page.
        listview.setOnScrollListener(null);
        showFirstPage(screen, listview, new FirstPage() {
            public Stream[] load(StreamBO streamBO) {
                // The history shows the last 50 entries, a limit passed as text.
                return favorites ? streamBO.getFavoritesStreams() : new HistoryBO(MainActivity.this).getHistory("50");
            }
        });
        screenShown(screen, null, name);
    }

    // ---------------------------------------------------------------------------------------
    // Social and server calls: their service clients answer for a removed server.

    private Stream commentStream;

    /**
     * The comments of the catalog stream on the play screen.
     */
    public void createCommentByStream() {
        // Custom URLs, recordings and auto streams have no comments.
        if (!streamAuto && !streamCustomUrl && !streamLocalFile) {
            commentStream = new StreamBO(this).getStreamById(streamId);
            new Thread(new SocialCommentScreenRunnable(this, commentStream)).start();
        }
    }

    public void renderCommentByStream(List<StreamComment> comments, boolean firstLoad) {
        View v;
        // The first result builds the screen; later results, after a send or a removal, only
        // refresh it while it is still shown and clear the text box, and otherwise are dropped.
        if (firstLoad) {
            v = newScreen(Screen.STREAM_COMMENT, R.layout.text_send_view);
            ((TextView) v.findViewById(R.id.textSendTitle)).setText(commentStream.getStreamName());
            v.findViewById(R.id.textSendButton).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    String text = ((EditText) app.findViewById(R.id.textSendText)).getText().toString();
                    new Thread(new SocialCommentSendScreenRunnable(MainActivity.this, commentStream, text)).start();
                }
            });
            screenShown(Screen.STREAM_COMMENT, commentStream, "STREAM_COMMENT");
        } else if (getCurrentScreen() == Screen.STREAM_COMMENT) {
            v = app;
            ((EditText) v.findViewById(R.id.textSendText)).setText("");
        } else {
            return;
        }
        ((ListView) v.findViewById(R.id.textSendList)).setAdapter(new CommentListAdapter(this, R.layout.comment_listview,
                comments.toArray(new StreamComment[0]), new ParamGeralBO(this).getIntegerParameter(ParamGeralBO.USER_ID)));
    }

    public void commentRemoveMessage(final StreamComment comment) {
        new AlertDialog.Builder(this).setMessage(R.string.remover_comentario)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The removal runs on a worker after OK; cancel does nothing.
                        new Thread(new SocialCommentRemoveScreenRunnable(MainActivity.this, comment)).start();
                    }
                }).setNegativeButton(R.string.cancelar, null).show();
    }

    /**
     * The play screen's like, favourite and comment counts.
     */
    public void updateSocialActionNumbers(Integer likes, Integer favorites, Integer comments) {
        if (playView != null) {
            ((TextView) playView.findViewById(R.id.playRatingGoodCount)).setText(String.valueOf(likes));
            ((TextView) playView.findViewById(R.id.playFavoriteCount)).setText(String.valueOf(favorites));
            ((TextView) playView.findViewById(R.id.playCommentCount)).setText(String.valueOf(comments));
        }
    }

    public void clearSocialActionNumbers(int value) {
        // All three counts get the same value, such as 0.
        updateSocialActionNumbers(value, value, value);
    }

    /**
     * Shares the stream on the play screen.
     */
    public void actionBeSocial() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        // The text is the name, followed by a space and the site when there is one.
        share.putExtra(Intent.EXTRA_TEXT, streamName + (streamSite == null ? "" : " " + streamSite));
        addMapToAnalytics("SHARE");
        startActivity(Intent.createChooser(share, getString(R.string.compartilhar)));
    }

    private void createTimelineScreen() {
        createStreamListScreen(Screen.TIMELINE, false);
        listview.setOnScrollListener(null);
        new Thread(new StreamTimelineRunnable(this)).start();
        screenShown(Screen.TIMELINE, null, "TIMELINE");
    }

    public void renderSocialScreen(StreamTimeline[] timeline) {
        // A result that arrives after the user left is dropped.
        if (getCurrentScreen() != Screen.TIMELINE) {
            return;
        }
        ListView lv = (ListView) app.findViewById(R.id.allStreamViewList);
        // An empty timeline shows a single no-result row with no tap action.
        if (timeline.length == 0) {
            lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                    new String[] { getString(R.string.nenhum_resultado_localizado) }));
            return;
        }
        StreamTimelineListAdapter adapter = new StreamTimelineListAdapter(this, R.layout.stream_timeline_listview, timeline);
        // Registered so that the next screen change stops the adapter's threads.
        setThreadAdapter(adapter);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StreamTimeline st = (StreamTimeline) parent.getItemAtPosition(position);
                createPlayView(new StreamBO(MainActivity.this).getStreamById(st.getStreamId()));
            }
        });
    }

    private void createConfigScreen() {
        final View v = newScreen(Screen.CONFIGURACOES, R.layout.config_view);
        final ParamGeralBO paramGeralBO = new ParamGeralBO(this);
        ((EditText) v.findViewById(R.id.configNickname)).setText(paramGeralBO.getParameter(ParamGeralBO.NICKNAME));
        CheckBox social = (CheckBox) v.findViewById(R.id.configSocial);
        // The box shows the stored choice, and each toggle writes 1 or 0 at once.
        social.setChecked(isSocial());
        social.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                paramGeralBO.setParameter(ParamGeralBO.SOCIAL, checked ? "1" : "0");
            }
        });
        v.findViewById(R.id.configNicknameSave).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String nickname = ((EditText) v.findViewById(R.id.configNickname)).getText().toString();
                // The nickname goes to the server on a worker.
                new Thread(new ConfigNicknameChangeRunnable(MainActivity.this, nickname)).start();
            }
        });
        screenShown(Screen.CONFIGURACOES, null, "CONFIGURACOES");
    }

    public void configResultSaveNickname(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    public boolean isSocial() {
        // Read from the parameters on every call; no value is kept here.
        return new ParamGeralBO(this).getBooleanParameter(ParamGeralBO.SOCIAL);
    }

    /**
     * A text to send to the server: a suggestion or a radio to add.
     */
    private void createTextSendScreen(final int screen, int title, final int function, final String name) {
        View v = newScreen(screen, R.layout.text_send_view);
        // These screens have no list; the layout is shared with the comments screen.
        v.findViewById(R.id.textSendList).setVisibility(View.GONE);
        ((TextView) v.findViewById(R.id.textSendTitle)).setText(title);
        v.findViewById(R.id.textSendButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                EditText text = (EditText) app.findViewById(R.id.textSendText);
                new Thread(new WebServiceRunnable(MainActivity.this, function, text.getText().toString(), 0)).start();
                // A sent suggestion clears the box; add-radio text stays.
                if (function == WebServiceFunction.SUGGEST) {
                    text.setText("");
                }
            }
        });
        screenShown(screen, null, name);
    }

    public void addRadioSuccess() {
        Toast.makeText(this, R.string.operacao_realizada_com_sucesso, Toast.LENGTH_LONG).show();
        // Success goes back one screen, as a back press would.
        onBackPressed();
    }

    public void addRadioError() {
        Toast.makeText(this, R.string.erro_conexao_servidor, Toast.LENGTH_LONG).show();
    }

    /**
     * Reports a problem with the stream on the play screen.
     */
    public void renderBugScreen() {
        new AlertDialog.Builder(this).setTitle(R.string.reportar_problema).setItems(R.array.bug_types,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        HashMap<String, Integer> bug = new HashMap<String, Integer>();
                        bug.put("streamId", streamId);
                        // typeId is the row index plus 1, so the first bug type is 1.
                        bug.put("typeId", which + 1);
                        new Thread(new WebServiceRunnable(MainActivity.this, WebServiceFunction.REPORT_BUG, bug, 0)).start();
                    }
                }).show();
    }

    public void renderNotificationScreen() {
        renderBugScreen();
    }

    private void createYourAppScreen() {
        View v = newScreen(Screen.MY_APP, R.layout.your_app_view);
        v.findViewById(R.id.yourAppAdd).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                restoreLayout(Screen.STREAM_ADD, null);
            }
        });
        new Thread(new StreamApprovalGetApprovalRunnable(this)).start();
        screenShown(Screen.MY_APP, null, "MY_APP");
    }

    public void renderYourAppScreen(List<StreamApproval> approvals) {
        // Dropped unless the screen is still shown; the adapter is also given the list view.
        if (getCurrentScreen() == Screen.MY_APP) {
            ListView lv = (ListView) app.findViewById(R.id.yourAppList);
            YourAppListView adapter = new YourAppListView(this, R.layout.stream_approval_listview,
                    approvals.toArray(new StreamApproval[0]));
            adapter.setLv(lv);
            lv.setAdapter(adapter);
        }
    }

    private void createStreamInsertScreen() {
        // The catalog spinner lists every catalog, with an empty filter.
        View v = newScreen(Screen.STREAM_ADD, R.layout.stream_insert_view);
        ((Spinner) v.findViewById(R.id.insertStreamCatalog)).setAdapter(new ArrayAdapter<Catalog>(this,
                android.R.layout.simple_spinner_item, new CatalogBO(this).getCatalog("")));
        v.findViewById(R.id.insertStreamTerms).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                addMapToAnalytics("STREAM_ADD_TERMS");
                showMessage(R.string.termos_texto);
            }
        });
        v.findViewById(R.id.insertStreamSend).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Validation and sending run on a worker.
                new Thread(new StreamInsertValidateAndInsertRunnable(MainActivity.this)).start();
            }
        });
        screenShown(Screen.STREAM_ADD, null, "STREAM_ADD");
    }

    public void streamInsertError(String message) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    public void streamInsertSuccess() {
        Toast.makeText(this, R.string.operacao_realizada_com_sucesso, Toast.LENGTH_LONG).show();
        restoreLayout(Screen.MY_APP, null);
    }

    // ---------------------------------------------------------------------------------------
    // Casting the stream to a cast device.

    public GoogleApiClient mApiClient;
    public RemoteMediaPlayer mRemoteMediaPlayer;
    /**
     * Index-aligned with mRouteNames: chooseCastDevice uses the tapped name's position in this
     * list.
     */
    public List<MediaRouter.RouteInfo> mRouteInfos = new ArrayList<MediaRouter.RouteInfo>();
    public List<String> mRouteNames = new ArrayList<String>();
    public CastDevice mSelectedDevice;
    /**
     * Volatile because setSelectedDevice's wait loop reads it on its own thread; it also decides
     * the class that playServiceClass binds.
     */
    public volatile boolean isChromecastRouteSelected;
    private MediaRouter mMediaRouter;
    private RadioMediaRouterCallback mMediaRouterCallback;
    private final ChromecastPlayer chromecastPlayer = new ChromecastPlayer(this);

    @Override
    protected void onStart() {
        super.onStart();
        // A new callback is registered on each start and removed on stop, with active scanning for
        // devices that run the default cast receiver.
        mMediaRouter = MediaRouter.getInstance(getApplicationContext());
        mMediaRouterCallback = new RadioMediaRouterCallback(this);
        mMediaRouter.addCallback(new MediaRouteSelector.Builder().addControlCategory(
                CastMediaControlIntent.categoryForCast(CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID)).build(),
                mMediaRouterCallback, MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
    }

    @Override
    protected void onStop() {
        // The route lists are emptied on stop, so a stale device is not offered when the activity
        // comes back.
        mMediaRouter.removeCallback(mMediaRouterCallback);
        mRouteInfos.clear();
        mRouteNames.clear();
        super.onStop();
    }

    /**
     * The cast icon: the devices found, and ending the session while one is in use.
     */
    private void chooseCastDevice() {
        // While casting, the dialog offers only ending the session; otherwise it lists one row per
        // device found.
        final boolean casting = mSelectedDevice != null;
        String[] items = casting ? new String[] { getString(R.string.parar_transmissao) } : mRouteNames.toArray(new String[0]);
        new AlertDialog.Builder(this).setTitle(R.string.transmitir).setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (casting) {
                    setSelectedDevice(null);
                } else {
                    MediaRouter.RouteInfo route = mRouteInfos.get(which);
                    mMediaRouter.selectRoute(route);
                    setSelectedDevice(CastDevice.getFromBundle(route.getExtras()));
                }
            }
        }).show();
    }

    /**
     * Connects to the chosen device and moves the stream that plays to it; null ends the session
     * and playback stops.
     */
    public void setSelectedDevice(CastDevice device) {
        // Null ends the session: the cast app stops and the client disconnects only when the
        // client is connected, and the phone's default route is selected again.
        mSelectedDevice = device;
        if (device == null) {
            // Read before the flag is lowered, so playback stops only when it had gone to a
            // device.
            boolean wasCasting = isChromecastRouteSelected;
            if (mApiClient != null && mApiClient.isConnected()) {
                chromecastPlayer.stop();
                Cast.CastApi.stopApplication(mApiClient);
                mApiClient.disconnect();
            }
            mApiClient = null;
            mMediaRouter.selectRoute(mMediaRouter.getDefaultRoute());
            if (wasCasting) {
                stopService(false);
            }
            isChromecastRouteSelected = false;
            ((ImageView) findViewById(R.id.horzScrollAppChromecastImage)).setImageResource(R.drawable.chromecast_off);
            mMediaRouterCallback.updateImageStatus();
            return;
        }
        // A new player and API client for the chosen device; the listeners are given this
        // activity.
        mRemoteMediaPlayer = new RemoteMediaPlayer();
        mApiClient = new GoogleApiClient.Builder(this)
                .addApi(Cast.API, Cast.CastOptions.builder(device, new RadioCastListener(this)).build())
                .addConnectionCallbacks(new RadioConnectionCallbacks(this))
                .addOnConnectionFailedListener(new RadioConnectionFailedListener(this)).build();
        mApiClient.connect();
        // Captured now: whether a stream was playing on the phone when the device was chosen.
        final boolean playing = mIsBound;
        new Thread(new Runnable() {
            public void run() {
                // the receiver is launched asynchronously; then the stream goes to the device
                try {
                    // Waits up to 100 times 100 ms, 10 seconds, and stops early once the route is
                    // selected or the device is cleared.
                    for (int i = 0; i < 100 && !isChromecastRouteSelected && mSelectedDevice != null; i++) {
                        Thread.sleep(100);
                    }
                } catch (InterruptedException e) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Playback moves only if the route came up and a stream was playing; after
                        // a timeout the phone keeps playing.
                        if (isChromecastRouteSelected && playing) {
                            // the phone's service stops silently, the cast service takes over
                            sendToService(Message.obtain(null, Status.STOP_NO_UI));
                            // The unbind clears mIsBound, so playService binds again and
                            // playServiceClass now gives ChromecastService; true skips fetching
                            // the servers again.
                            doUnbindService();
                            playService(true);
                        }
                    }
                });
            }
        }).start();
    }

    private void createCatalogScreen() {
        final View v = newScreen(Screen.CATALOG, R.layout.catalog_list_view);
        // The catalog screen has no filter box; its list is filled on a worker.
        v.findViewById(R.id.listviewHeaderSearchEdit).setVisibility(View.GONE);
        new Thread(new Runnable() {
            public void run() {
                final DoubleCatalog[] dc = new CatalogBO(MainActivity.this).getDoubleCatalog();
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Dropped if the user has left the catalog screen meanwhile.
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
        // The reset runs now, but the screen id and the layout change only when the first page
        // arrives, so the old screen stays up until then.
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
                // Compared by identity: a later pick replaces currentCatalog, so an earlier pick's
                // late page is dropped.
                if (currentCatalog == catalog) {
                    createStreamListScreen(Screen.STREAM_BY_CATALOG, false);
                    // The first page fills the list before the screen is recorded.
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
                // A country tap opens that country's streams.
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
        // Kept for onScroll, which pages the same country.
        currentCountryId = countryId;
        showFirstPage(Screen.STREAM_BY_COUNTRY, listview, new FirstPage() {
            public Stream[] load(StreamBO streamBO) {
                return streamBO.getContentByCountry(countryId, 0);
            }
        });
        screenShown(Screen.STREAM_BY_COUNTRY, countryId, "STREAM_BY_COUNTRY");
    }

    public void createLocalRadioScreen(int countryId) {
        // The worker fills the local radio layout; countryId 0 is what restoreLayout passes for
        // null data.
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
                // City filters are upper-cased before the search; the first load has an empty
                // filter.
                new Thread(new CityAllRunnable(MainActivity.this, countryId, filter.toUpperCase())).start();
            }
        });
        new Thread(new CityAllRunnable(this, countryId, "")).start();
        screenShown(Screen.CITY_ALL, countryId, "CITY_ALL");
    }

    public void onClickCountryCity(final GeoCity geoCity) {
        createStreamListScreen(Screen.CITY_STREAM, false);
        // Kept for onScroll, which pages the same city.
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
        // Filter changes search by name within this country and cancel the search before them.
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
        // The watcher is added after the text is set, so the initial text starts no search of its
        // own; the call below starts the one search.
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
        // Only one search runs: typing rock cancels the searches for r, ro and roc that are still
        // running.
        if (currentSearch != null) {
            currentSearch.setCancel();
        }
        // Offset 0 is the first page; onScroll makes later pages with its own runnables, which are
        // not kept here.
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
        // 0 is the offset of the first page; onScroll passes the number of rows loaded so far.
        new Thread(new StreamSportsRunnable(this, 0)).start();
        screenShown(Screen.SPORTS, null, "SPORTS");
    }

    private void showScreen(View v) {
        // The container holds only the current screen.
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
        // The auto stream adapter is found through the screen still shown, so this must run before
        // the new layout replaces it.
        AutostreamListAdapter autostream = autostreamAdapter();
        if (autostream != null) {
            autostream.killAllCurrentThreads();
        }
        synchronized (threadAdapters) {
            for (ThreadAdapter t : threadAdapters) {
                // Each registered adapter's threads stop, and the list empties for the next
                // screen.
                t.killCurrentThreads();
            }
            threadAdapters.clear();
        }
        if (currentSearch != null) {
            currentSearch.setCancel();
            currentSearch = null;
        }
        // Clears the page lock, so a request of the old screen that never ended cannot block
        // paging on the new one.
        isLoadingMore = false;
    }

    public void setThreadAdapter(ThreadAdapter threadAdapter) {
        synchronized (threadAdapters) {
            threadAdapters.add(threadAdapter);
        }
    }

    public void addMapToAnalytics(String screenName) {
        ((MainApplication) getApplication()).sendScreen(screenName);
    }

    /**
     * At the end of a stream list, loads the next page with the current screen's runnable, one
     * page at a time.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Pages only when the last row is visible and the list holds streams: first 40, visible 10
        // and total 50 reach the end and ask for the page at offset 50. A no-result text list or a
        // load in progress asks for nothing.
        if (isLoadingMore || totalItemCount == 0 || firstVisibleItem + visibleItemCount < totalItemCount
                || !(view.getAdapter() instanceof StreamListAdapterV2)) {
            return;
        }
        ListView list = (ListView) view;
        Runnable more;
        switch (getCurrentScreen()) {
        case Screen.STREAM_BY_CATALOG:
            // The offset is the number of rows loaded so far.
            more = new StreamByCatalogMoreRunnable(this, currentCatalog.getId(), list, totalItemCount);
            break;
        case Screen.SEARCH:
        case Screen.COUNTRY_ALL:
            // Search pages repeat the box's text; the country id is 0 for a plain search and the
            // screen's country for COUNTRY_ALL.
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
        // Other screens do not page.
        default:
            return;
        }
        // The lock and the loading row are set before the worker starts, so the scroll events that
        // follow start no second page.
        isLoadingMore = true;
        app.findViewById(R.id.allStreamViewListRelativeLayoutLoading).setVisibility(View.VISIBLE);
        new Thread(more).start();
    }

    /**
     * Required by the interface; the scroll state is not used.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
