package com.talvidex.radiobox;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/**
 * Starts the app under Robolectric, the host here: mvn -B test -Dtest=Launcher
 * [-Dlauncher.screen=N] [-Dlauncher.out=target/screenshots/x.png]. It waits for the splash to hand
 * over to the home screen, opens screen N through restoreLayout if asked, prints the current
 * screen and writes a PNG of the window (and one of the splash). Left out of the default test run by its name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void launch() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        screenshot(controller.get(), new File("target/screenshots/splash.png"));
        MainActivity main = waitForHome(controller.start().resume().visible().get());
        String screen = System.getProperty("launcher.screen");
        if (screen != null && !screen.isEmpty()) {
            main.restoreLayout(Integer.parseInt(screen), null);
            idleFor(Long.getLong("launcher.wait", 3000L));
        }
        System.out.println("LAUNCHER: current screen " + main.getCurrentScreen());
        screenshot(main, new File(System.getProperty("launcher.out", "target/screenshots/launcher.png")));
    }

    /** Builds MainActivity and runs the main looper until the splash has handed over to the home screen. */
    public static MainActivity startApp() throws InterruptedException {
        return waitForHome(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    static MainActivity waitForHome(MainActivity main) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (main.app == null && System.currentTimeMillis() < end) {
            idleFor(50);
        }
        return main;
    }

    /** Lets background threads work for the given time while the main looper runs what they post. */
    public static void idleFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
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
