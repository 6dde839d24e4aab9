/*
 * Reads the ICY metadata of a local test station and checks the artist and title parsed from it.
 */
package com.talvidex.radiobox.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talvidex.radiobox.Launcher;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class IcyStreamMetaTest {

    @BeforeClass
    public static void stations() {
        // Starts the local stations before any test in the class, so port 8765 is serving when the
        // stream is opened.
        Launcher.startStations();
    }

    @Test
    public void readsArtistAndTitleFromTheStreamsMetadata() throws Exception {
        IcyStreamMeta meta = new IcyStreamMeta(new URL("http://localhost:8765/stream/3"));
        assertEquals("Stub Artist 3", meta.getArtist());
        assertTrue(meta.getTitle().startsWith("Song "));
    }
}
