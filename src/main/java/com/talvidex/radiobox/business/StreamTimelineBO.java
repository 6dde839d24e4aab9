/*
 * Fills in the stream name and a playable URL on each timeline entry. It collects the distinct
 * stream ids, loads them in one StreamBO lookup and matches the results back through a map keyed
 * by id. The given list is changed in place and returned.
 */
package com.talvidex.radiobox.business;

import android.content.Context;

import com.talvidex.radiobox.dto.Stream;
import com.talvidex.radiobox.dto.StreamTimeline;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StreamTimelineBO extends AbstractBO {

	public StreamTimelineBO(Context context) {
		super(context);
	}
	
	public List<StreamTimeline> fillStreamName(List<StreamTimeline> streamTimelineList){
		
		// Each id appears once, in first-seen order.
		ArrayList<Integer> ids = new ArrayList<Integer>();
		
		for(StreamTimeline st: streamTimelineList){
			if(!ids.contains(st.getStreamId())){
				ids.add(st.getStreamId());
			}					
		}

		StreamBO streamBo =  new StreamBO(getContext());
		Stream[] streams = streamBo.getStreamsByIds(ids);
		
		HashMap<Integer, Stream> cache = new HashMap<Integer, Stream>();
		
		for(Stream stream: streams){
			// When several streams share an id, the first one is kept.
			if(!cache.containsKey(stream.getId())){
				cache.put(stream.getId(), stream);
			}
		}
		
		for(StreamTimeline st: streamTimelineList){
			Stream s = cache.get(st.getStreamId().intValue());
			
			// Entries whose stream was not found keep their current name and URL. Found entries
			// take the first server's URL, or an empty string when the stream has no servers.
			if(s!=null){
				st.setStreamName(s.getStreamName());
				
				if(s.getListStreamServer()!=null && s.getListStreamServer().size()>0){					
					st.setStreamUrl(s.getListStreamServer().get(0).getStreamUrl());
				}else{
					st.setStreamUrl("");
				}
			}
				
		}
		
		return streamTimelineList;
	}
}
