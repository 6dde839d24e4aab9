/*
 * Turns a list of stream servers into a flat list of URLs for casting. Addresses ending in pls,
 * asx or m3u, in any case, are expanded through PlaylistParser, and other addresses are used as
 * given. Every resulting URL passes through processStreamUrl. Servers with a null URL are skipped,
 * and a playlist that throws while parsing is logged and adds nothing.
 */
package com.talvidex.radiobox.chromecast;

import android.content.Context;

import com.talvidex.radiobox.dto.StreamServer;
import com.talvidex.radiobox.engine.RadioBoxLog;
import com.talvidex.radiobox.parser.PlaylistParser;

import java.util.ArrayList;
import java.util.List;

public class ChromecastUrlParser {

    public static List<String> parseUrl(Context ctx, List<StreamServer> listStreamServer) {
        ArrayList<String> explodedList = new ArrayList<String>();
        for (StreamServer ss : listStreamServer) {
            String sServer = ss.getStreamUrl();
            if (sServer != null) {
                // The suffix is matched without a dot, so any address whose last three letters are
                // these counts as a playlist.
                if (sServer.toLowerCase().endsWith("pls")
                        || sServer.toLowerCase().endsWith("asx")
                        || sServer.toLowerCase().endsWith("m3u")) {
                    PlaylistParser parser;
                    try {
                        parser = PlaylistParser.getInstance(ctx, sServer);
                        // A null parser adds nothing for this server, and the loop carries on.
                        if (parser != null) {
                            List<String> list = parser.getUrls();
                            for (String l : list) {
                                explodedList.add(processStreamUrl(l));
                            }
                        }
                    } catch (Exception e) {
                        RadioBoxLog.getInstance().error(e.getMessage());
                    }
                } else {
                    explodedList.add(processStreamUrl(sServer));
                }
            }
        }
        return explodedList;
    }

    /**
     * Makes sure the stream URL ends with "/;".
     */
    public static String processStreamUrl(String streamUrl) {
        if (streamUrl.endsWith("/")) {
            streamUrl += ";";
        } else if (!streamUrl.endsWith("/;")) {
            streamUrl += "/;";
        }
        RadioBoxLog.getInstance().log(streamUrl);
        return streamUrl;
    }
}
