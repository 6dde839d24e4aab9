/*
 * Shows a dialog for adding or editing a user's custom stream address, checks the address on a
 * background thread, and saves it through UserCustomStreamBO. It runs in two modes. Started as an
 * activity, onCreate reads the address from the incoming intent and confirms at once. Called as a
 * helper through init or edit, isActivity is false and the calling activity hosts the dialogs and
 * must be a MainActivity for the save step. Confirming shows a progress dialog and starts
 * AddUrlActivityValidatorRunnable, which posts its verdict to setUrlIsValid on the UI thread; that
 * method saves when the address is valid, or asks the user whether to save anyway. The dialog,
 * progressDialog and customUrl fields carry state between these steps, so each confirm method must
 * run against the dialog its own layout method built.
 */
package com.talvidex.radiobox;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.talvidex.radiobox.analytics.TrackerName;
import com.talvidex.radiobox.business.UserCustomStreamBO;
import com.talvidex.radiobox.dto.CustomUrl;
import com.talvidex.radiobox.engine.RadioBoxLog;
import com.talvidex.radiobox.parser.PlaylistParser;
import com.talvidex.radiobox.ui.Screen;

import java.util.List;

public class AddUrlActivity extends Activity {

    /**
     * Whichever dialog the last createLayout or createEditLayout call built; the confirm, edit,
     * cancel and close steps all look up their views in it.
     */
    private Dialog dialog;
    /**
     * Host for dialogs, resources and the save step: this activity in activity mode, the caller's
     * activity otherwise.
     */
    private Activity activity;
    /**
     * Shown while the validator runs; setUrlIsValid cancels it when the verdict arrives.
     */
    private ProgressDialog progressDialog;
    /**
     * True only when onCreate started the flow; cancel and close then finish this activity, and
     * insertUrl starts MainActivity instead of calling restoreLayout.
     */
    private boolean isActivity;
    /**
     * Entry being edited; null means add mode, and setUrlIsValid uses that to pick insertUrl or
     * editUrl.
     */
    private CustomUrl customUrl;

    public Activity getCurrentActivity() {
        return this.activity;
    }

    /**
     * Sends a screen-view hit on the app tracker only when ParamGeral.printLog is false.
     */
    public void addMapToAnalytics(String screenName) {
        if (!ParamGeral.printLog) {
            Tracker t = ((MainApplication) getApplication()).getTracker(TrackerName.APP_TRACKER);
            t.setScreenName(screenName);
            t.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (ParamGeral.printLog) {
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (ParamGeral.printLog) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addMapToAnalytics("ADD URL ACTIVITY");
        setContentView(R.layout.blank_layout);

        // Address handed in by the launching intent; null when the intent carries neither data nor
        // EXTRA_TEXT.
        String customUrl = getUri();
        // Must be set before createLayout, which checks it to start validation without waiting for
        // the confirm button.
        isActivity = true;
        createLayout(this, customUrl);
    }

    /**
     * Opens an empty add dialog over the caller's activity; with isActivity false the user types
     * the address and confirms by hand.
     */
    public void init(Activity activity) {
        isActivity = false;
        createLayout(activity, "");
    }

    /**
     * Opens the edit dialog inside the caller's activity; the entry stays stored on this instance,
     * so later saves through it become edits.
     */
    public void edit(Activity activity, CustomUrl customUrl) {
        isActivity = false;
        createEditLayout(activity, customUrl);
    }

    /**
     * Remembers the entry being edited. From then on, setUrlIsValid routes saves to editUrl
     * instead of insertUrl.
     */
    public void createEditLayout(Activity activity, final CustomUrl customUrl) {
        this.activity = activity;
        this.customUrl = customUrl;
        this.dialog = new Dialog(getCurrentActivity());
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        //inflate view and obtain an reference to it
        LayoutInflater inflater = LayoutInflater.from(getCurrentActivity());
        final View v = inflater.inflate(R.layout.edit_custom_url, null, false);
        //set the view to the dialog
        this.dialog.setContentView(v);

        TextView tvName = (TextView) v.findViewById(R.id.editCustomNameTextView);
        tvName.setText(customUrl.getName());

        TextView tvUrl = (TextView) v.findViewById(R.id.editCustomUrlTextView);
        tvUrl.setText(customUrl.getUrl());

        ImageView closeButton = (ImageView) v.findViewById(R.id.editCustomUrlCloseImage);

        Button btConfirm = (Button) v.findViewById(R.id.editCustomUrlBtConfirm);
        btConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the URL field is validated; the name field is read later by editUrl when
                // the save happens.
                editUrlConfirm();
            }
        });

        Button btCancel = (Button) v.findViewById(R.id.editCustomUrlBtCancel);
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addUrlCancel();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addUrlCancel();
            }
        });

        //now that the dialog is set up, it's time to show it
        this.dialog.show();
    }

    /**
     * Builds the add dialog with the given address prefilled; this.activity is set first because
     * getCurrentActivity supplies the dialog's context and the inflater.
     */
    public void createLayout(Activity activity, String customUrl) {
        this.activity = activity;

        this.dialog = new Dialog(getCurrentActivity());
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        //inflate view and obtain an reference to it
        LayoutInflater inflater = LayoutInflater.from(getCurrentActivity());
        final View v = inflater.inflate(R.layout.add_custom_url, null, false);
        //set the view to the dialog
        this.dialog.setContentView(v);

        TextView tv = (TextView) v.findViewById(R.id.addCustomUrlTextView);
        tv.setText(customUrl);

        ImageView closeButton = (ImageView) v.findViewById(R.id.addCustomUrlCloseImage);

        Button btConfirm = (Button) v.findViewById(R.id.addCustomUrlBtConfirm);
        btConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addUrlConfirm();
            }
        });

        Button btCancel = (Button) v.findViewById(R.id.addCustomUrlBtCancel);
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addUrlCancel();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addUrlCancel();
            }
        });

        //now that the dialog is set up, it's time to show it
        this.dialog.show();

        // In activity mode the shared address is checked right away, so the progress dialog
        // appears over the freshly shown add dialog.
        if (this.isActivity) {
            this.addUrlConfirm();
        }
    }

    /**
     * Reads the URL from the add dialog's own text view, so this.dialog must be the add dialog.
     * The validator checks it and reports through setUrlIsValid.
     */
    public void addUrlConfirm() {
        TextView tv = (TextView) dialog.findViewById(R.id.addCustomUrlTextView);

        String url = tv.getText().toString();

        // The progress dialog shows the URL as its message and stays up until setUrlIsValid
        // cancels it.
        this.progressDialog = ProgressDialog.show(getCurrentActivity(), null, url);
        // The check runs off the UI thread because parsing a playlist or preparing a MediaPlayer
        // waits on the network.
        new Thread(new AddUrlActivityValidatorRunnable(this, url)).start();
    }


    /**
     * Checked by the validator as in addUrlConfirm.
     */
    public void editUrlConfirm() {
        TextView tv = (TextView) dialog.findViewById(R.id.editCustomUrlTextView);
        String url = tv.getText().toString();
        this.progressDialog = ProgressDialog.show(getCurrentActivity(), null, url);
        new Thread(new AddUrlActivityValidatorRunnable(this, url)).start();
    }

    /**
     * Called on the UI thread with the validator's verdict. A valid address is saved at once; an
     * invalid one opens an alert whose buttons let the user drop it or save it anyway.
     */
    public void setUrlIsValid(final String url, boolean isURLValid) {
        if (this.progressDialog != null) {
            this.progressDialog.cancel();
        }

        if (!isURLValid) {
            LayoutInflater li = LayoutInflater.from(this.getCurrentActivity());
            View promptView = li.inflate(R.layout.msg_default, null);
            TextView tvTopLabel = (TextView) promptView.findViewById(R.id.msgDefaultLabel);
            tvTopLabel.setText(getCurrentActivity().getResources().getString(R.string.custom_url_validation_connect_error));

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getCurrentActivity());

            // Setting Dialog properties
            alertDialogBuilder.setView(promptView);
            // The R.string.cancelar button drops the address and closes without saving.
            alertDialogBuilder.setPositiveButton(getCurrentActivity().getResources().getString(R.string.cancelar),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            close();
                        }
                    });
            // The R.string.ignorar button saves the address despite the failed check, keeping the
            // same add-or-edit choice as the valid path.
            alertDialogBuilder.setNegativeButton(getCurrentActivity().getResources().getString(R.string.ignorar),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (customUrl == null) {
                                insertUrl(url);
                            } else {
                                editUrl(url);
                            }
                            dialog.cancel();
                            close();
                        }
                    });

            final AlertDialog alertD = alertDialogBuilder.create();

            // The layout's own close image behaves like the R.string.cancelar button.
            ImageView closeButton = (ImageView) promptView.findViewById(R.id.msgDefaultCloseImage);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertD.cancel();
                    close();
                }
            });

            // Showing Alert Message
            alertD.show();

        } else {
            // Valid path saves without asking; close then dismisses the dialog and, in activity
            // mode, finishes this activity.
            if (customUrl == null) {
                insertUrl(url);
            } else {
                editUrl(url);
            }
            close();
        }
    }

    /**
     * Shared by the cancel buttons and close images of both dialogs; in helper mode only the
     * dialog goes away and the host activity keeps running.
     */
    public void addUrlCancel() {
        this.dialog.dismiss();
        if (this.isActivity) {
            super.finish();
            super.onDestroy();
        }
    }

    public void insertUrl(String url) {
        UserCustomStreamBO userCustomStreamBO = new UserCustomStreamBO(getCurrentActivity());

        // An address already stored is not inserted again, so customUrl stays null in that case.
        boolean contains = userCustomStreamBO.containsUrl(url);

        CustomUrl customUrl = null;
        if (!contains) {
            customUrl = userCustomStreamBO.insertSimple(url);
        }

        // In activity mode MainActivity is launched on the custom-URL screen; CLEAR_TOP removes
        // activities above an existing MainActivity in the task, and NO_HISTORY keeps the launched
        // one out of the back stack once the user leaves it.
        if (this.isActivity) {
            Intent intent = new Intent(getCurrentActivity(), MainActivity.class);
            intent.putExtra("screen", Screen.USER_CUSTOM_URL);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            // Example: adding an address that is already stored shows the custom-URL list, while a
            // newly inserted one opens the play screen for that new entry.
            if (customUrl == null) {
                ((MainActivity) getCurrentActivity()).restoreLayout(Screen.USER_CUSTOM_URL, null);
            } else {
                ((MainActivity) getCurrentActivity()).restoreLayout(Screen.USER_CUSTOM_PLAY, customUrl);
            }
        }
    }

    /**
     * Reads the name and address from the edit dialog's text views, so this.dialog must still be
     * the edit dialog built by createEditLayout, and the host must be a MainActivity.
     */
    private void editUrl(String url) {
        UserCustomStreamBO userCustomStreamBO = new UserCustomStreamBO(getCurrentActivity());

        TextView tvName = (TextView) dialog.findViewById(R.id.editCustomNameTextView);

        TextView tvUrl = (TextView) dialog.findViewById(R.id.editCustomUrlTextView);

        // The new values carry 0 for the id and for both trailing numbers; updateSimple gets both
        // the stored entry and these values.
        CustomUrl edited = new CustomUrl(0, tvName.getText().toString(), tvUrl.getText().toString(), 0, 0);

        userCustomStreamBO.updateSimple(this.customUrl, edited);

        ((MainActivity) getCurrentActivity()).restoreLayout(Screen.USER_CUSTOM_URL, null);
    }

    /**
     * Reached after a save or from the alert; any exception from cancelling the dialog is
     * swallowed, so closing always completes.
     */
    public void close() {
        if (this.isActivity) {
            super.finish();
            super.onDestroy();
        }

        try {
            dialog.cancel();
        } catch (Exception e) {
        }
    }

    /**
     * When both are present, EXTRA_TEXT overrides the intent data; for example, a text share whose
     * EXTRA_TEXT is a stream address yields that string.
     */
    private String getUri() {
        String uri = null;

        Intent intent = getIntent();
        if (intent != null) {
            if (intent.getData() != null) {
                uri = intent.getData().toString();
            }

            if (intent.getExtras() != null && intent.getExtras().getCharSequence(Intent.EXTRA_TEXT) != null) {
                uri = intent.getExtras().getCharSequence(Intent.EXTRA_TEXT).toString();
            }

            // After this, getIntent returns null, so the address is read from the intent only
            // once.
            setIntent(null);
        }

        return uri;
    }


    /**
     * Checks a URL and reports the result through setUrlIsValid. Every result is posted with
     * runOnUiThread because that method works with dialogs and views.
     */
    public class AddUrlActivityValidatorRunnable implements Runnable {

        /**
         * Target of every verdict; its getCurrentActivity supplies the context for parsing,
         * MediaPlayer and runOnUiThread.
         */
        private AddUrlActivity addUrlActivity;
        private String url;
        /**
         * Becomes true only when a probe finishes without throwing; read by the final report and
         * by the onError runnable when that runs.
         */
        private boolean isUrlOK;

        public AddUrlActivityValidatorRunnable(AddUrlActivity addUrlActivity, String url) {
            this.addUrlActivity = addUrlActivity;
            this.url = url;
            isUrlOK = false;

        }

        /**
         * Runs on a worker thread: tries playlist parsing first for playlist-like addresses, then
         * a MediaPlayer probe, and posts each verdict with runOnUiThread.
         */
        public void run() {
            MediaPlayer mp;

            // With this value true, the probe below takes the else branch.
            boolean useNativeMediaPlayer = true;

            // Playlist URLs are valid when the parser finds at least one stream in them
            if (url.toLowerCase().endsWith("pls") || url.toLowerCase().endsWith("asx") || url.toLowerCase().endsWith("m3u")) {
                try {
                    // Example: an address ending in ".M3U" lowercases to ".m3u", matches the check
                    // above and is parsed here.
                    PlaylistParser parser = PlaylistParser.getInstance(this.addUrlActivity.getCurrentActivity(), url);
                    List<String> lUrl = parser.getUrls();

                    // A null or empty list does not fail the address; it falls through to the
                    // MediaPlayer probe.
                    if (lUrl != null && lUrl.size() > 0) {
                        //Conectou
                        Runnable r = new Runnable() {
                            public void run() {
                                addUrlActivity.setUrlIsValid(url, true);
                            }
                        };
                        this.addUrlActivity.getCurrentActivity().runOnUiThread(r);
                        // Returning here means no MediaPlayer probe runs and no second verdict is
                        // posted for this address.
                        return;
                    }

                } catch (Exception e) {
                    // Parse failures are only logged; the address still gets the MediaPlayer
                    // probe.
                    RadioBoxLog.getInstance().error(e.getMessage());
                }
            }
            // Starts the probe from false, so only a probe that completes can set it to true.
            isUrlOK = false;

            if (!useNativeMediaPlayer) {
                try {
                    mp = new MediaPlayer();

                    mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            Runnable r = new Runnable() {
                                public void run() {
                                    addUrlActivity.setUrlIsValid(url, false);
                                }
                            };
                            addUrlActivity.getCurrentActivity().runOnUiThread(r);
                            return true;
                        }
                    });

                    mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        public void onPrepared(MediaPlayer mp) {
                            Runnable r = new Runnable() {
                                public void run() {
                                    addUrlActivity.setUrlIsValid(url, true);
                                }
                            };
                            addUrlActivity.getCurrentActivity().runOnUiThread(r);
                        }
                    });
                    mp.setDataSource(addUrlActivity.getCurrentActivity().getApplicationContext(), Uri.parse(url));
                    mp.prepare();

                    try {
                        mp.reset();
                    } catch (Exception e) {
                    }
                    try {
                        mp.pause();
                    } catch (Exception e) {
                    }

                    try {
                        mp.stop();
                    } catch (Exception e) {
                    }
                    try {
                        mp.release();
                    } catch (Exception e) {
                    }

                    isUrlOK = true;
                } catch (Exception e) {
                    RadioBoxLog.getInstance().error(e.getMessage());
                }
            } else {
                try {
                    mp = new MediaPlayer();

                    // Posts the flag's value as it stands when the UI runnable runs, not when the
                    // error occurred.
                    mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            Runnable r = new Runnable() {
                                public void run() {
                                    addUrlActivity.setUrlIsValid(url, isUrlOK);
                                }
                            };
                            addUrlActivity.getCurrentActivity().runOnUiThread(r);
                            return true;
                        }
                    });

                    mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        public void onPrepared(MediaPlayer mp) {
                            Runnable r = new Runnable() {
                                public void run() {
                                    addUrlActivity.setUrlIsValid(url, true);
                                }
                            };
                            addUrlActivity.getCurrentActivity().runOnUiThread(r);
                        }
                    });
                    // Uses the application context with the parsed URI; prepare() blocks this
                    // worker thread until the stream is ready or throws on failure.
                    mp.setDataSource(addUrlActivity.getCurrentActivity().getApplicationContext(), Uri.parse(url));
                    mp.prepare();

                    // Reached only when prepare returned normally.
                    isUrlOK = true;
                } catch (Exception e) {
                    // An exception leaves isUrlOK false, so the block below reports the failure.
                    RadioBoxLog.getInstance().error(e.getMessage());
                }
            }

            // A probe that threw is reported here; a prepared one was reported by onPrepared, and
            // a second report would save the address twice.
            if (!isUrlOK) {
                // The runnable reads isUrlOK when it runs on the UI thread; at this point it is
                // false.
                Runnable r = new Runnable() {
                    public void run() {
                        addUrlActivity.setUrlIsValid(url, isUrlOK);
                    }
                };
                this.addUrlActivity.getCurrentActivity().runOnUiThread(r);
            }
        }
    }

}
