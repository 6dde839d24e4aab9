/*
 * Drives the startup splash work: init takes a partial wake lock and starts four worker threads,
 * one each for the stream database, the user database with its server user lookup, the server
 * database, and the media player flags. The workers report back by writing fields on this object
 * and on MainActivity, such as isStreamDatabaseOK, isUserId, isServerOK and isMediaPlayerOK. Only
 * the stream database worker calls streamDatabaseDone, which releases the lock and posts the main
 * layout build to the UI thread, so the layout can appear while the other workers are still
 * running.
 */
package com.talvidex.radiobox;

import android.content.Context;
import android.os.PowerManager;

import com.talvidex.radiobox.business.ParamGeralBO;
import com.talvidex.radiobox.database.server.ServerDatabaseHelper;
import com.talvidex.radiobox.database.server.ServerDatabaseLocalHelper;
import com.talvidex.radiobox.database.stream.StreamDatabaseHelper;
import com.talvidex.radiobox.database.user.UserDatabaseHelper;
import com.talvidex.radiobox.dto.User;
import com.talvidex.radiobox.engine.RadioBoxLog;

import java.io.File;
import java.net.SocketTimeoutException;

public class SplashCreator {

  private MainActivity mainActivity;
  private PowerManager.WakeLock wakeLock;

  /**
   * Set by the stream database worker; streamDatabaseDone builds the layout only when it is true.
   */
  private boolean isStreamDatabaseOK;
  /**
   * Set to true by the user worker once it finishes, whether or not a user was fetched.
   */
  private boolean isUserId;
  /**
   * Written only by the user worker after a successful server call, then handed to updateUser.
   */
  private User user;

  /**
   * Full splash setup: clears the four completion flags before init starts the workers, and shows
   * the download status text on the splash screen.
   */
  public SplashCreator(MainActivity mainActivity) {
    this.mainActivity = mainActivity;

    this.isStreamDatabaseOK = false;
    this.isUserId = false;
    this.mainActivity.isMediaPlayerOK = false;
    this.mainActivity.isServerOK = false;
    this.mainActivity.setSplashStatus(mainActivity.getResources().getString(R.string.download_data));
  }

  /**
   * Lighter setup for installAudioDriver: only isMediaPlayerOK is reset, and no wake lock is taken
   * here.
   */
  public SplashCreator(MainActivity mainActivity, boolean justDriver) {
    this.mainActivity = mainActivity;
    this.mainActivity.isMediaPlayerOK = false;
  }

  /**
   * Runs only the media player worker on its own thread, without the wake lock or the database
   * steps.
   */
  public void installAudioDriver() {
    Thread thread = new Thread(new SplashMediaPlayerRunnable(this));
    thread.start();
  }

  /**
   * Takes a partial wake lock so the CPU keeps running while the four steps work in parallel. The
   * lock is released only in streamDatabaseDone, after the stream database step reports done. The threads
   * may finish in any order.
   */
  public void init(boolean forceRecreate) {
    PowerManager pm = (PowerManager) mainActivity.getSystemService(Context.POWER_SERVICE);
    this.wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
    this.wakeLock.acquire();

    Thread thread = new Thread(new SplashStreamDatabaseRunnable(this, forceRecreate));
    thread.start();

    Thread thread2 = new Thread(new SplashUserIntegrationRunnable(this, forceRecreate));
    thread2.start();

    Thread thread3 = new Thread(new SplashServerDatabaseRunnable(this, forceRecreate));
    thread3.start();

    Thread thread4 = new Thread(new SplashMediaPlayerRunnable(this));
    thread4.start();
  }

  /**
   * synchronized so calls from different worker threads run one at a time. When isStreamDatabaseOK
   * is set, it releases the wake lock and hands the dialog cancel and createMainLayout to the UI
   * thread, since views may only be changed there.
   */
  protected synchronized void streamDatabaseDone() {

    if (this.isStreamDatabaseOK  ) {
      // The isHeld check keeps a second call from releasing a lock that is no longer held.
      if (this.wakeLock.isHeld()) {
        this.wakeLock.release();
      }

      Runnable r = new Runnable() {
        @Override
        public void run() {
          if (mainActivity.sleepDialog != null) {
            // A failure while cancelling the dialog is ignored, so the main layout is still built.
            try {
              mainActivity.sleepDialog.cancel();
            } catch (Exception e) {
            }
          }
          mainActivity.createMainLayout();
        }
      };

      mainActivity.runOnUiThread(r);

    } else {
      RadioBoxLog.getInstance().log("Waiting");
    }
  }

  public class SplashMediaPlayerRunnable implements Runnable {

    private SplashCreator sc;
    private File driverFile;

    public SplashMediaPlayerRunnable(SplashCreator sc) {
      this.sc = sc;
    }

    @Override
    public void run() {
        // Selects the native media service and leaves isMediaPlayerOK false; this worker does no
        // player setup.
        mainActivity.useNativeMediaService = true;
        mainActivity.isMediaPlayerOK = false;
    }
  }

  public class SplashServerDatabaseRunnable implements Runnable {

    private SplashCreator sc;
    private boolean forceRecreate;

    public SplashServerDatabaseRunnable(SplashCreator sc, boolean forceRecreate) {
      this.sc = sc;
      this.forceRecreate = forceRecreate;
    }

    @Override
    public void run() {

      // isServerOK is set on either path, only when createDataBase does not throw.
      if (ParamGeral.localDatabase) {

        // ParamGeral.localDatabase picks the local helper; both helpers get the same
        // createDataBase(true, forceRecreate) call.
        ServerDatabaseLocalHelper helper = new ServerDatabaseLocalHelper(mainActivity);
        try {
          helper.createDataBase(true, this.forceRecreate);
          sc.mainActivity.isServerOK = true;
        } catch (Exception e) {
          RadioBoxLog.getInstance().log(e.getMessage());
        }

      } else {

        ServerDatabaseHelper helper = new ServerDatabaseHelper(mainActivity);

        try {
          helper.createDataBase(true, this.forceRecreate);
          sc.mainActivity.isServerOK = true;
        } catch (Exception e) {
          RadioBoxLog.getInstance().log(e.getMessage());
        }
      }
    }
  }

  public class SplashStreamDatabaseRunnable implements Runnable {

    private SplashCreator sc;
    private boolean forceRecreate;

    public SplashStreamDatabaseRunnable(SplashCreator sc, boolean forceRecreate) {
      this.sc = sc;
      this.forceRecreate = forceRecreate;
    }

    @Override
    public void run() {

      StreamDatabaseHelper helper = new StreamDatabaseHelper(mainActivity);

      // Failures are only logged: the flag below is set and streamDatabaseDone is called whether
      // or not createDataBase threw, so the main layout is built either way.
      try {
        helper.createDataBase(this.forceRecreate);
      } catch (Exception e) {
        RadioBoxLog.getInstance().log(e.getMessage());
      }

      // The flag must be set before the call, since streamDatabaseDone proceeds only when it is
      // true.
      sc.isStreamDatabaseOK = true;
      sc.streamDatabaseDone();
    }
  }

  public class SplashUserIntegrationRunnable implements Runnable {

    private SplashCreator sc;
    private boolean forceRecreate;

    public SplashUserIntegrationRunnable(SplashCreator sc, boolean forceRecreate) {
      this.sc = sc;
      this.forceRecreate = forceRecreate;
    }

    @Override
    public void run() {

      // isUserDatabase starts false and stays false if checkDataBase throws, which then triggers
      // the create step below.
      boolean isUserDatabase = false;
      UserDatabaseHelper helper = new UserDatabaseHelper(sc.mainActivity);
      try {
        isUserDatabase = helper.checkDataBase();
      } catch (Exception e) {
        RadioBoxLog.getInstance().log(e.getMessage());
      }

      // Creates the user database when it is missing or a rebuild is forced; a failure is logged
      // and the worker continues.
      if (!isUserDatabase || this.forceRecreate) {
        try {
          helper.createDataBase(false, this.forceRecreate);
        } catch (Exception e) {
          RadioBoxLog.getInstance().log(e.getMessage());
        }
      }

      ParamGeralBO pgBo = new ParamGeralBO(sc.mainActivity);

      // test again
      if (isUserDatabase) {
        // An existing user database counts only if its stored USER_ID is positive; for example an
        // id of 0 makes it false and leads to the server lookup.
        if (pgBo.getIntegerParameter(ParamGeralBO.USER_ID) > 0) {
          isUserDatabase = true;
        } else {
          isUserDatabase = false;
        }
      }

      try {
        // Waits 30 seconds (30000 ms) before any server lookup; an interrupt only cuts the wait
        // short.
        Thread.sleep(30000);
      } catch (Exception e) {

      }

      if (!isUserDatabase) {
        boolean ok = false;
        int count = 0;
        // Up to three attempts: count goes 1, 2, 3, and the loop ends on the first success, when
        // ok becomes true, or after the third failure.
        while (!ok && count < 3) {
          count++;
          try {
            user = pgBo.getUserOnServer();

            ok = true;

          } catch (SocketTimeoutException e) {
            ok = false;
            e.printStackTrace();
            RadioBoxLog.getInstance().log(e.getMessage());
          } catch (Exception e) {
            e.printStackTrace();
            RadioBoxLog.getInstance().log(e.getMessage());
            ok = false;
          }
        }
      }

      // Marks the step finished even when all three attempts failed.
      sc.isUserId = true;

      // updateUser gets the outer user field, which this worker sets only after a successful
      // getUserOnServer call.
      pgBo.updateUser(user);
    }

  }
}
