/*
 * Robolectric tests of how the database helpers place the bundled asset databases in the app's
 * database folder. The stream database must equal its asset byte for byte, and a user database
 * that already exists must survive a second createDataBase call.
 */
package com.talvidex.radiobox.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.talvidex.radiobox.business.ParamGeralBO;
import com.talvidex.radiobox.database.stream.StreamDatabaseHelper;
import com.talvidex.radiobox.database.user.UserDatabase;
import com.talvidex.radiobox.database.user.UserDatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AssetDatabaseTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Reads a whole asset into memory so it can be compared byte for byte with the copied file;
     * try-with-resources closes the asset stream even if reading fails.
     */
    private byte[] asset(String name) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = context.getAssets().open(name)) {
            in.transferTo(out);
        }
        return out.toByteArray();
    }

    @Test
    public void streamDatabaseIsTheAssetPartsJoinedInTheAppsDatabaseFolder() throws Exception {
        new StreamDatabaseHelper(context).createDataBase(false);
        // The file named stream3 in the database folder must hold exactly the bytes of the asset
        // stream3.db.1.
        assertArrayEquals(asset("stream3.db.1"), Files.readAllBytes(context.getDatabasePath("stream3").toPath()));
    }

    @Test
    public void userDatabaseIsCopiedOnlyWhenMissing() throws Exception {
        UserDatabaseHelper helper = new UserDatabaseHelper(context);
        // The first call creates the user database. A row is then written straight into
        // param_geral, so the second call can show whether the file was replaced.
        helper.createDataBase(false, false);
        SQLiteDatabase db = new UserDatabase(context).getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put("key", "nickname");
        row.put("value", "tester");
        db.insert("param_geral", null, row);
        db.close();

        // A second call with the same arguments must keep the existing file, so the nickname
        // written above is still read back through ParamGeralBO.
        helper.createDataBase(false, false);
        assertEquals("tester", new ParamGeralBO(context).getParameter(ParamGeralBO.NICKNAME));
    }
}
