/*
 * Robolectric tests for the user's own streams: custom URLs added through a dialog, then played,
 * renamed and deleted; the auto stream list with its filter; the stream insert form; and the
 * approval list. Custom URLs are read back through UserCustomStreamBO and auto streams through
 * AutoStreamBO, so each check compares the screen with the stored rows. Addresses on localhost
 * port 8765 are expected to play, while port 1 gives a station that does not answer.
 */
package com.talvidex.radiobox;

import static com.talvidex.radiobox.Launcher.waitFor;
import static com.talvidex.radiobox.PlayTest.status;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talvidex.radiobox.business.AutoStreamBO;
import com.talvidex.radiobox.business.UserCustomStreamBO;
import com.talvidex.radiobox.dto.AutoStream;
import com.talvidex.radiobox.dto.CustomUrl;
import com.talvidex.radiobox.ui.Screen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;


/**
 * Custom URLs, the auto streams, the stream insert form and the approval list.
 */
@RunWith(RobolectricTestRunner.class)
public class YourStreamsTest {

    private MainActivity main;

    @Before
    public void start() throws Exception {
        main = Launcher.startFresh();
    }

    private CustomUrl[] saved() {
        // An empty filter, with which the tests expect every saved custom URL back.
        return new UserCustomStreamBO(main).getCustomUrl("");
    }

    /** The add button's dialog, with the address typed and confirmed. */
    private void add(String address) {
        // Opens the custom URL screen each time, so add works from whatever screen is current; the
        // dialog read back is the latest one shown by the add button.
        main.restoreLayout(Screen.USER_CUSTOM_URL, null);
        main.findViewById(R.id.customUrlAdd).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.addCustomUrlTextView)).setText(address);
        dialog.findViewById(R.id.addCustomUrlBtConfirm).performClick();
    }

    @Test
    public void aCustomUrlIsAddedPlayedEditedAndDeleted() throws Exception {
        add("http://localhost:8765/stream/9");
        // A valid address opens its play screen before the test presses play.
        waitFor("its play screen", () -> main.getCurrentScreen() == Screen.USER_CUSTOM_PLAY);
        main.playView.findViewById(R.id.layoutPlayImagePlayV2).performClick();
        waitFor("playing", () -> main.getString(R.string.tocando).equals(status(main)));

        // A .pls playlist address is accepted as the second custom URL.
        add("http://localhost:8765/playlist/9.pls");
        waitFor("the second", () -> saved().length == 2);
        main.restoreLayout(Screen.USER_CUSTOM_URL, null);
        ListView list = (ListView) main.findViewById(R.id.custom_url_list);
        waitFor("the list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        // Id 1 is the first URL added since the fresh start.
        CustomUrl first = new UserCustomStreamBO(main).getCustomUrl(1);
        main.renderCustomUrlListMoreScreen(first);
        // Item 0 of the more menu opens the edit dialog; item 1, used below, deletes.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.editCustomNameTextView)).setText("My station");
        edit.findViewById(R.id.editCustomUrlBtConfirm).performClick();
        waitFor("the new name", () -> "My station".equals(new UserCustomStreamBO(main).getCustomUrl(1).getName()));

        main.renderCustomUrlListMoreScreen(first);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Only the playlist URL is left.
        assertEquals(1, saved().length);
    }

    @Test
    public void anEmptyOrDeadAddressIsRefused() throws Exception {
        // An empty address and one on port 1 must both end in the connect error.
        for (String address : new String[] { "", "http://localhost:1/nothing" }) {
            add(address);
            // ProgressDialog is a kind of AlertDialog, so the wait skips it while the address is
            // checked and stops at the refusal.
            waitFor("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
            AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(main.getString(R.string.custom_url_validation_connect_error),
                    ((TextView) refusal.findViewById(R.id.msgDefaultLabel)).getText().toString());
            refusal.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // cancel
            // reset clears the latest dialog, so the next loop's wait cannot see this refusal.
            ShadowAlertDialog.reset();
        }
        assertEquals(0, saved().length);
    }

    @Test
    public void theAutoStreamsFilterAndATapPlaysOne() throws Exception {
        main.restoreLayout(Screen.AUTOLIST, null);
        ListView list = (ListView) main.findViewById(R.id.countryListView);
        // Counts come from AutoStreamBO with the same filters, so the list is checked against the
        // stored data.
        int all = new AutoStreamBO(main).getAutoStream("").length;
        waitFor("the auto streams", () -> list.getAdapter() != null && list.getAdapter().getCount() == all);
        ((EditText) main.findViewById(R.id.listviewHeaderSearchEdit)).setText("country");
        int some = new AutoStreamBO(main).getAutoStream("country").length;
        // "country" must narrow the list without emptying it, or the filter check would prove
        // nothing.
        assertTrue(some > 0 && some < all);
        waitFor("the filtered list", () -> list.getAdapter().getCount() == some);

        AutoStream first = (AutoStream) list.getAdapter().getItem(0);
        list.performItemClick(null, 0, 0);
        assertEquals(Screen.AUTOLIST_PLAY, main.getCurrentScreen());
        // main.streamId now holds the tapped auto stream's id.
        assertEquals(first.id, (int) main.streamId);
        main.playView.findViewById(R.id.layoutPlayImagePlayV2).performClick();
        waitFor("playing", () -> main.getString(R.string.tocando).equals(status(main)));
    }

    @Test
    public void theInsertFormRefusesEmptyFieldsAndShowsTheServersAnswer() throws Exception {
        main.restoreLayout(Screen.STREAM_ADD, null);
        main.findViewById(R.id.insertStreamSend).performClick();
        // Sending the empty form shows a dialog listing what is missing, more than three lines
        // long.
        waitFor("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        String empty = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(empty.split("\n").length > 3);
        ShadowAlertDialog.reset();

        ((EditText) main.findViewById(R.id.insertStreamName)).setText("Night Owl FM");
        ((EditText) main.findViewById(R.id.insertStreamSite)).setText("http://localhost:8765/site/5");
        ((EditText) main.findViewById(R.id.insertStreamUrl)).setText("http://localhost:8765/stream/19");
        ((EditText) main.findViewById(R.id.insertStreamDescricao)).setText("Late jazz");
        ((CheckBox) main.findViewById(R.id.insertStreamcbTermos)).setChecked(true);
        ((CheckBox) main.findViewById(R.id.insertStreamcbAndroid)).setChecked(true);
        main.findViewById(R.id.insertStreamSend).performClick();
        waitFor("the answer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        String answer = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // With the fields filled in, the answer has fewer lines than the empty-form refusal.
        assertTrue(answer.split("\n").length < empty.split("\n").length);
    }

    @Test
    public void theApprovalListShowsWhatItsClientAnswers() throws Exception {
        main.restoreLayout(Screen.MY_APP, null);
        ListView list = (ListView) main.findViewById(R.id.yourAppList);
        waitFor("the approvals", () -> list.getAdapter() != null);
        // The client's empty answer leaves the list with zero rows.
        assertEquals(0, list.getAdapter().getCount());
    }
}
