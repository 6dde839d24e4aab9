/*
 * Robolectric tests for the social screens: comments, the play screen's counters, the timeline,
 * the nickname and social setting, and the radio request form. Their service clients answer with
 * empty results, so each test checks how a screen shows an empty or default answer rather than
 * data from a server. Most steps use waitFor, because the answers reach the views later on the
 * main thread.
 */
package com.talvidex.radiobox;

import static com.talvidex.radiobox.Launcher.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talvidex.radiobox.business.ParamGeralBO;
import com.talvidex.radiobox.business.StreamBO;
import com.talvidex.radiobox.ui.Screen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


/**
 * The social screens and server calls; their service clients are the app's own empty answers.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {

    private MainActivity main;

    @Before
    public void start() throws Exception {
        main = Launcher.startFresh();
    }

    private void toast(int message) throws InterruptedException {
        // Waits until the latest toast equals the given string resource, which also names the
        // wait.
        waitFor(main.getString(message), () -> main.getString(message).equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Types into the send box and presses its button; the comment screen and the radio request
     * screen use the same ids.
     */
    private void send(String text) {
        ((EditText) main.findViewById(R.id.textSendText)).setText(text);
        main.findViewById(R.id.textSendButton).performClick();
    }

    @Test
    public void aStreamsCommentsListAndASentCommentClearsTheBox() throws Exception {
        main.createPlayView(new StreamBO(main).getStreamById(1));
        main.playView.findViewById(R.id.playCommentImageV2).performClick();
        waitFor("the comments", () -> main.getCurrentScreen() == Screen.STREAM_COMMENT);
        ListView list = (ListView) main.findViewById(R.id.textSendList);
        // The empty answer gives no comments.
        assertEquals(0, list.getAdapter().getCount());
        send("Great morning show");
        waitFor("the box cleared", () -> ((EditText) main.findViewById(R.id.textSendText)).getText().length() == 0);
    }

    @Test
    public void thePlayScreenShowsTheCountsTheClientsReturn() throws Exception {
        int[] counts = { R.id.playRatingGoodCount, R.id.playFavoriteCount, R.id.playCommentCount };
        main.createPlayView(new StreamBO(main).getStreamById(1));
        for (int count : counts) { // the counts' answer is shown when the main thread runs next
            ((TextView) main.playView.findViewById(count)).setText("-");
        }
        // The counts were set to "-" first, so a 0 seen after idling comes from the clients'
        // answer and not from the layout.
        Launcher.idleFor(500);
        for (int count : counts) {
            assertEquals("0", ((TextView) main.playView.findViewById(count)).getText().toString());
        }
    }

    @Test
    public void theTimelineShowsItsEmptyAnswer() throws Exception {
        main.restoreLayout(Screen.TIMELINE, null);
        ListView list = (ListView) main.findViewById(R.id.allStreamViewList);
        waitFor("the timeline", () -> list.getAdapter() != null);
        // With no entries, the adapter's first item is the no-results string rather than a row.
        assertEquals(main.getString(R.string.nenhum_resultado_localizado), list.getAdapter().getItem(0));
    }

    @Test
    public void theNicknameIsKeptAndTheAnswerShownAndTheSwitchKept() throws Exception {
        main.restoreLayout(Screen.CONFIGURACOES, null);
        ((EditText) main.findViewById(R.id.configNickname)).setText("nightowl");
        main.findViewById(R.id.configNicknameSave).performClick();
        // The nickname answer shows the in-use message, yet the nickname is still saved locally.
        toast(R.string.nickname_esta_em_usa);
        assertEquals("nightowl", new ParamGeralBO(main).getParameter(ParamGeralBO.NICKNAME));

        ((CheckBox) main.findViewById(R.id.configSocial)).setChecked(true);
        // Redrawing the settings screen checks that both the social switch and the nickname are
        // read back from storage.
        main.restoreLayout(Screen.CONFIGURACOES, null);
        assertTrue(main.isSocial());
        assertTrue(((CheckBox) main.findViewById(R.id.configSocial)).isChecked());
        assertEquals("nightowl", ((EditText) main.findViewById(R.id.configNickname)).getText().toString());
    }

    @Test
    public void aRadioRequestShowsTheClientsAnswer() throws Exception {
        main.restoreLayout(Screen.ADD_RADIO, null);
        send("Radio Lakeside 101.1");
        toast(R.string.operacao_realizada_com_sucesso);
        // After a successful request the app returns to HOME.
        assertEquals(Screen.HOME, main.getCurrentScreen());
    }
}
