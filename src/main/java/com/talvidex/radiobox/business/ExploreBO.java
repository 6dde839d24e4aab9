/*
 * Maps Stream and AutoStream objects to Explore items, tagging them with stream type 1 or 3, for
 * single streams, arrays and lists.
 */
package com.talvidex.radiobox.business;

import com.talvidex.radiobox.dto.AutoStream;
import com.talvidex.radiobox.dto.Explore;
import com.talvidex.radiobox.dto.Stream;

import java.util.List;

public class ExploreBO {

	public Explore convertStreamToExplore(Stream s) {
		Explore e = new Explore();
		e.setStreamId(s.getId());
		e.setStreamType(1);
		e.setStreamTitle(s.getStreamName());
		// The caption is dial and band, such as "98.1 FM". When both are blank the trimmed text is
		// empty, and the catalog description is used instead.
		String descr = s.getDial() + " " + s.getBand();
		if (descr.trim().equals("")) {
			descr = s.getCatalogDescription();
		}
		e.setStreamCaption(descr);
		return e;
	}

	public Explore[] convertStreamToExplore(Stream[] ss) {
		// The output keeps the input's order and length.
		Explore[] ret = new Explore[ss.length];
		int i = 0;
		for (Stream s : ss) {
			ret[i] = convertStreamToExplore(s);
			i++;
		}
		return ret;
	}

	public Explore[] convertStreamToExplore(List<Stream> ss) {
		Explore[] ret = new Explore[ss.size()];
		int i = 0;
		for (Stream s : ss) {
			ret[i] = convertStreamToExplore(s);
			i++;
		}
		return ret;
	}

	public Explore[] convertAutoStreamToExplore(AutoStream[] list) {
		Explore[] ret = new Explore[list.length];
		int i = 0;
		for (AutoStream s : list) {
			Explore e = new Explore();
			e.setStreamId(s.getId());
			e.setStreamType(3);
			e.setStreamTitle(s.getDescription());
			String descr = s.getCurrentMusic();
			e.setStreamCaption(descr);
			// Only auto streams carry a stream URL and a cover image into the item.
			e.setStreamUrl(s.streamUrl);
			e.setImageUrl(s.coverImg);
			ret[i] = e;
			i++;

		}
		return ret;
	}
}
