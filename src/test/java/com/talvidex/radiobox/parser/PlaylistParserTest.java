/*
 * Checks that PlaylistParser turns a playlist address from the local test stations into the stream
 * addresses it lists. Any other address comes back unchanged, each time as a one-item list.
 */
package com.talvidex.radiobox.parser;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.talvidex.radiobox.Launcher;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistParserTest {

    @BeforeClass
    public static void stations() {
        Launcher.startStations();
    }

    private List<String> urls(String address) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        return PlaylistParser.getInstance(context, address).getUrls();
    }

    @Test
    public void plsM3uAndAsxPlaylistsGiveTheirStreamAddresses() throws Exception {
        // Station 7 is served as pls, m3u and asx, so each format must give the same single stream
        // address.
        for (String kind : new String[] { "pls", "m3u", "asx" }) {
            assertEquals(List.of("http://localhost:8765/stream/7"), urls("http://localhost:8765/playlist/7." + kind));
        }
    }

    @Test
    public void anyOtherAddressIsKeptAsItIs() throws Exception {
        assertEquals(List.of("http://localhost:8765/stream/7"), urls("http://localhost:8765/stream/7"));
    }
}
