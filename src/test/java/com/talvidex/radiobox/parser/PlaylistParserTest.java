package com.talvidex.radiobox.parser;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.talvidex.radiobox.Launcher;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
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
        for (String kind : new String[] { "pls", "m3u", "asx" }) {
            assertEquals(List.of("http://localhost:8765/stream/7"), urls("http://localhost:8765/playlist/7." + kind));
        }
    }

    @Test
    public void anyOtherAddressIsKeptAsItIs() throws Exception {
        assertEquals(List.of("http://localhost:8765/stream/7"), urls("http://localhost:8765/stream/7"));
    }

    @Test
    public void entriesAreReadWhateverTheirCaseCommentsAndOrder() throws Exception {
        URL base = new URL("http://radio.test/list.pls");
        assertEquals(List.of("http://a.test/1", "http://a.test/2"),
                PlaylistParser.parse("pls", "[playlist]\nfile1=http://a.test/1\nTitle1=x\nFILE2 = http://a.test/2\n", base));
        assertEquals(List.of("http://a.test/1", "http://radio.test/live"),
                PlaylistParser.parse("m3u", "#EXTM3U\n#EXTINF:-1,A\nhttp://a.test/1\n\nlive\n", base));
        assertEquals(List.of("http://a.test/1?x=1&y=2"),
                PlaylistParser.parse("asx", "<ASX version=\"3\"><Entry><REF HREF=\"http://a.test/1?x=1&amp;y=2\"/></Entry></ASX>", base));
    }
}
