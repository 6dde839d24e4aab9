/*
 * Checks that ChromecastUrlParser.parseUrl expands playlist URLs and makes each resulting address
 * end in "/;".
 */
package com.talvidex.radiobox.chromecast;

import static org.junit.Assert.assertEquals;

import com.talvidex.radiobox.Launcher;
import com.talvidex.radiobox.dto.StreamServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChromecastUrlParserTest {

    private static StreamServer server(String url) {
        StreamServer ss = new StreamServer();
        ss.setStreamUrl(url);
        return ss;
    }

    @Test
    public void playlistsAreExpandedAndEveryAddressEndsInSlashSemicolon() {
        // Starts the stations so the m3u playlist on port 8765 can be fetched and expanded.
        Launcher.startStations();
        List<String> urls = ChromecastUrlParser.parseUrl(RuntimeEnvironment.getApplication(), List.of(
                server("http://localhost:8765/playlist/3.m3u"), server("http://a.test:8000/"),
                server("http://a.test:8000/;"), server(null)));
        // The m3u gives stream/3, to which "/;" is added. A URL ending in "/" gets ";", one
        // already ending in "/;" is kept, and the null URL yields nothing.
        assertEquals(List.of("http://localhost:8765/stream/3/;", "http://a.test:8000/;", "http://a.test:8000/;"), urls);
    }
}
