package com.talvidex.radiobox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.talvidex.radiobox.business.ScreenHistoryBO;
import com.talvidex.radiobox.business.StreamBO;
import com.talvidex.radiobox.engine.ChromecastService;
import com.talvidex.radiobox.engine.NativePlayService;
import com.talvidex.radiobox.engine.PlayService;
import com.talvidex.radiobox.engine.RecordService;
import com.talvidex.radiobox.fm.FMService;
import com.talvidex.radiobox.stub.StubStreamServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Starts the app under Robolectric, the host here: mvn -B test -Dtest=Launcher
 * [-Dlauncher.screen=N] [-Dlauncher.stream=ID] [-Dlauncher.wait=MS] [-Dlauncher.out=FILE.png].
 * It waits for the splash to hand over to the home screen, opens screen N through restoreLayout
 * (or plays stream ID) if asked, prints the current screen and writes a PNG of the window (and
 * one of the splash). Left out of the default test run by its name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void launch() throws Exception {
        hostPlayback();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        screenshot(controller.get(), new File("target/screenshots/splash.png"));
        MainActivity main = waitForHome(controller.start().resume().visible().get());
        String screen = System.getProperty("launcher.screen");
        if (screen != null && !screen.isEmpty()) {
            main.restoreLayout(Integer.parseInt(screen), null);
            idleFor(Long.getLong("launcher.wait", 3000L));
        }
        String stream = System.getProperty("launcher.stream");
        if (stream != null && !stream.isEmpty()) { // its play screen, then play
            main.createPlayView(new StreamBO(main).getStreamById(Integer.parseInt(stream)));
            main.playView.findViewById(R.id.layoutPlayImagePlayV2).performClick();
            idleFor(Long.getLong("launcher.wait", 3000L));
        }
        System.out.println("LAUNCHER: current screen " + main.getCurrentScreen());
        screenshot(main, new File(System.getProperty("launcher.out", "target/screenshots/launcher.png")));
    }

    /** A new start of the app, with the process-wide screen history empty, as in a new process. */
    public static MainActivity startFresh() throws Exception {
        emptyHistory();
        return startApp();
    }

    public static void emptyHistory() throws Exception {
        Field history = ScreenHistoryBO.class.getDeclaredField("screenHistoryBO");
        history.setAccessible(true);
        history.set(null, null);
    }

    /** Builds MainActivity and runs the main looper until the splash has handed over to the home screen. */
    public static MainActivity startApp() throws InterruptedException {
        hostPlayback();
        return waitForHome(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /**
     * The host's part of playing, as a device does it: the stub stations serve the stream
     * addresses (with -Dhttp.proxyHost/-Dhttp.proxyPort every other address too), the platform's
     * MediaPlayer prepares an address whose server answers and fails on one that does not, and the
     * services that MainActivity binds run.
     */
    public static void hostPlayback() {
        startStations();
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            String address = ReflectionHelpers.getField(dataSource, "dataSource");
            File file = new File(address);
            if (file.isFile()) { // a recording: its length at the stub stations' 128 kbit/s
                return new ShadowMediaPlayer.MediaInfo((int) (file.length() / 16), 0);
            }
            if (!answers(address)) {
                throw new IllegalStateException("Prepare failed: no server answers at " + address);
            }
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(36000000, 0);
            // once playing, a network stream's buffer reports full
            info.scheduleEventAtOffset(1, (player, shadow) -> {
                MediaPlayer.OnBufferingUpdateListener l = ReflectionHelpers.getField(player, "mOnBufferingUpdateListener");
                if (l != null) {
                    l.onBufferingUpdate(player, 100);
                }
            });
            return info;
        });
        Application app = RuntimeEnvironment.getApplication();
        for (Class<? extends Service> c : List.of(NativePlayService.class, PlayService.class, ChromecastService.class, RecordService.class, FMService.class)) {
            Intent intent = new Intent(app, c);
            Service service = Robolectric.buildService(c, intent).create().get();
            services.put(c, service);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, c), service.onBind(intent));
        }
    }

    /** The running services, as the system holds them. */
    public static final Map<Class<?>, Service> services = new HashMap<>();

    /** The stub stations on this machine (the README's command may serve them already). */
    public static void startStations() {
        try {
            StubStreamServer.start(StubStreamServer.DEFAULT_PORT);
        } catch (IOException alreadyServing) {
        }
    }

    private static boolean answers(String address) {
        try {
            URLConnection c = new URL(address).openConnection();
            c.setConnectTimeout(2000);
            c.connect();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    static MainActivity waitForHome(MainActivity main) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while ((main.app == null || !main.isServerOK) && System.currentTimeMillis() < end) {
            idleFor(50);
        }
        return main;
    }

    /** Lets background threads work for the given time while the main looper runs what they post. */
    public static void idleFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // the host's clock follows real time
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            idleFor(50);
        }
    }

    public static File screenshot(MainActivity activity, File out) throws Exception {
        View decor = activity.getWindow().getDecorView();
        if (decor.getWidth() == 0) { // not shown yet: lay it out at the display size
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            decor.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, dm.widthPixels, dm.heightPixels);
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("LAUNCHER: screenshot -> " + out.getPath());
        return out;
    }
}
