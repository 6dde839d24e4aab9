/*
 * Builds an in-memory catalog of 51 preset radio streams and answers lookups against it. fill
 * creates a fresh list on every call. It reads each entry's genre label and description from the
 * Android string resources of the given Context, and gives each entry one StreamServer at quality
 * 128 and a cover image URL made from reference plus a genre file name. getAutoStreamById and
 * getAutoStream both start by calling fill with the context stored at construction, then either
 * scan for a matching id or keep the entries whose normalized description contains the normalized
 * filter. Nothing is cached between calls, so each lookup repeats every resource read and object
 * creation, and the objects returned belong to the caller alone.
 */
package com.talvidex.radiobox.business;

import android.content.Context;

import com.talvidex.radiobox.R;
import com.talvidex.radiobox.dto.AutoStream;
import com.talvidex.radiobox.dto.StreamServer;
import com.talvidex.radiobox.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a Context so the public lookups can resolve localized strings; apart from the static
 * fields, that context is the only state an instance holds.
 */
public class AutoStreamBO {
	/**
	 * Prefix for every coverImg built in fill. It is static and not final, so a new value set
	 * before a fill call is used by every entry built in that call, while entries already returned
	 * keep the string they were given.
	 */
	public static String reference = "http://203.0.113.10/";
	public static final String dataUrl = "http://pub4.sky.fm/";
	/**
	 * Set by the constructor and passed to fill by both lookup methods. It must be non-null with
	 * reachable resources before either lookup runs, since fill calls getResources on it for every
	 * entry it builds.
	 */
	public Context context;
	public static final int plusSeparator = 1000000;

	/**
	 * Only stores the context; nothing is read here, so a null context does not fail at
	 * construction but at the first lookup, when fill calls getResources on it.
	 */
	public AutoStreamBO(Context context) {
		super();
		this.context = context;
	}
	
	/**
	 * Returns the first entry whose id equals the argument, or null when none does. Because fill
	 * assigns ids 1 to 51 in list order, an id of 7 returns the seventh entry built, while 0 or 52
	 * returns null only after all 51 entries have been built and checked.
	 */
	public AutoStream getAutoStreamById(Integer id) {
		List<AutoStream> autoStreams = fill(context);
		for (AutoStream autoStream : autoStreams) {
			// id.intValue() unboxes the argument, so a null id throws a NullPointerException on
			// the first pass of the loop instead of returning null; the test then compares numeric
			// values, not Integer object identity.
			if(autoStream.id == id.intValue()){
				return autoStream;
			}
		}
		
		// Reached only after every entry failed to match, so callers must be ready for null
		// whenever the id lies outside the catalog.
		return null;
	}
	
	/**
	 * Returns the catalog as an array, narrowed to entries whose description contains the filter
	 * text. A null or empty filter returns all 51 entries in id order; any other filter keeps the
	 * matching entries in that same order, and a filter that matches nothing gives a zero-length
	 * array, never null.
	 */
	public AutoStream[] getAutoStream(String filter) {
		List<AutoStream> autoStreams = fill(context);
		
		// Only null and the exact empty string skip filtering; a filter made of spaces is applied
		// as it stands and keeps only descriptions that contain those spaces.
		if(null != filter && !filter.equals("")){
			// The filter is normalized once, outside the loop, with the same removeAccents and
			// toLowerCase steps applied to each description, so both sides are compared in the
			// same form. toLowerCase without a Locale uses the device's default locale, so case
			// folding follows that locale's rules.
			String filterText = StringUtil.removeAccents(filter).toLowerCase();
			List<AutoStream> filtered = new ArrayList<AutoStream>();
			for (AutoStream autoStream : autoStreams) {
				// Only the description is compared; style is never looked at, so typing a genre
				// label finds an entry only if that word also appears in the entry's own
				// description text.
				String descriptionText = StringUtil.removeAccents(autoStream.description).toLowerCase();
				// contains is a plain substring test, so a one-letter filter keeps every entry
				// whose normalized description has that letter anywhere, and a longer filter can
				// only match the same entries or fewer.
				if(descriptionText.contains(filterText)){
					filtered.add(autoStream);
				}
			}
			
			// The filtered list replaces the full one so that the copy below serves both the
			// filtered and the unfiltered case with the same code.
			autoStreams = filtered;
		}
		
		// The array is sized from whichever list survived, so its length equals the number of
		// matches, and slot i receives list element i, which keeps the list order.
		AutoStream[] streamArray = new AutoStream[autoStreams.size()]; 
		for (int i=0; i<streamArray.length; i++) { 
			streamArray[i] = autoStreams.get(i);
		}
		
		return streamArray;
	}
	
	/**
	 * Builds the full catalog from scratch on every call, in id order 1 to 51. Each entry gets a
	 * style and description from ctx's string resources, its own one-element streamUrl list and a
	 * cover URL. The style values fall into eleven groups, and within a group the cover file name
	 * repeats; for example all ten rock entries use asGenreRock.jpg. If a resource id cannot be
	 * found, getString throws Resources.NotFoundException and the whole call fails instead of
	 * returning a partial list.
	 */
	public List<AutoStream> fill(Context ctx){
		List<AutoStream> lFound = new ArrayList<AutoStream>();

		// Every entry follows the same order: set id, read style and description, assign a new
		// streamUrl list, configure one StreamServer, set coverImg, then add the server to the
		// list and the entry to lFound. Entry 1 is the first of ten rock entries (1, 3, 6, 13, 18,
		// 21, 25, 29, 39, 42).
		AutoStream as01 = new AutoStream();
		// The id is the key getAutoStreamById compares against. Ids must stay unique, because the
		// lookup returns the first match and a duplicate id would hide the later entry.
		as01.id = 1;
		// Style text comes from resources, so it follows the device language. getAutoStream never
		// filters on it; only the description takes part in the text search.
		as01.style = ctx.getResources().getString(R.string.autostream_genre_rock);
		as01.description = ctx.getResources().getString(R.string.autostreamgr_90s_alternative);
		// A new list is assigned for each entry, so no two entries share a server list and adding
		// a server to one never changes another.
		as01.streamUrl = new ArrayList<StreamServer>();
		StreamServer ss01 = new StreamServer();
		ss01.setStreamUrl("http://title:8190");
		// Each entry in this method gets exactly one server at quality 128; none is given a second
		// server or a different quality.
		ss01.setStreamQuality(128);
		// reference is read at the moment this line runs, so the cover URL reflects whatever value
		// the static field holds during this call.
		as01.coverImg = reference+"asGenreRock.jpg";
		as01.streamUrl.add(ss01);
		// Entries are appended as they are built, so the list order is the id order, and
		// getAutoStream keeps that order in its array.
		lFound.add(as01);

		// Entry 2 is the first of ten urban entries (2, 5, 9, 19, 20, 43, 45, 47, 49, 50), each
		// with the asGenreUrban.jpg cover.
		AutoStream as02 = new AutoStream();
		as02.id = 2;
		as02.style = ctx.getResources().getString(R.string.autostream_genre_urban);
		as02.description = ctx.getResources().getString(R.string.autostreamgr_aaa_boulevard);
		as02.streamUrl = new ArrayList<StreamServer>();
		StreamServer ss02 = new StreamServer();
		ss02.setStreamUrl("http://173.244.215.162:8070");
		ss02.setStreamQuality(128);
		as02.coverImg = reference+"asGenreUrban.jpg";
		as02.streamUrl.add(ss02);
		lFound.add(as02);

		AutoStream as03 = new AutoStream();
		as03.id = 3;
		as03.style = ctx.getResources().getString(R.string.autostream_genre_rock);
		as03.description = ctx.getResources().getString(R.string.autostreamgr_alternative);
		as03.streamUrl = new ArrayList<StreamServer>();
		StreamServer ss03 = new StreamServer();
		ss03.setStreamUrl("http://173.244.215.162:8200");
		ss03.setStreamQuality(128);
		as03.coverImg = reference+"asGenreRock.jpg";
		as03.streamUrl.add(ss03);
		lFound.add(as03);

		// Entry 4 is the first of four easy listening entries (4, 30, 31, 51), each with the
		// asGenreEasyListening.jpg cover.
		AutoStream as04 = new AutoStream();
		as04.id = 4;
		as04.style = ctx.getResources().getString(R.string.autostream_genre_easy_listening);
		as04.description = ctx.getResources().getString(R.string.autostreamgr_ambient_oasis);
		as04.streamUrl = new ArrayList<StreamServer>();
		StreamServer ss04 = new StreamServer();
		ss04.setStreamUrl("http://gr05.empirestreaming.net:8622");
		ss04.setStreamQuality(128);
		as04.coverImg = reference+"asGenreEasyListening.jpg";
		as04.streamUrl.add(ss04);
		lFound.add(as04);

		AutoStream as05 = new AutoStream();
		as05.id = 5;
		as05.style = ctx.getResources().getString(R.string.autostream_genre_urban);
		as05.description = ctx.getResources().getString(R.string.autostreamgr_americana);
		as05.streamUrl = new ArrayList<StreamServer>();
		StreamServer ss05 = new StreamServer();
		ss05.setStreamUrl("http://173.244.215.162:8080");
		ss05.setStreamQuality(128);
		as05.coverImg = reference+"asGenreUrban.jpg";
		as05.streamUrl.add(ss05);
		lFound.add(as05);

		AutoStream as06 = new AutoStream();
		as06.id = 6;
		as06.style = ctx.getResources().getString(R.string.autostream_genre_rock);
		as06.description = ctx.getResources().getString(R.string.autostreamgr_big_band);
		as06.streamUrl = new ArrayList<StreamServer>();
		StreamServer ss06 = new StreamServer();
		ss06.setStreamUrl("http://173.244.215.163:8430");
		ss06.setStreamQuality(128);
		as06.coverImg = reference+"asGenreRock.jpg";
		as06.streamUrl.add(ss06);
		lFound.add(as06);

		// Entry 7 is the first of nine decades entries (7, 8, 10, 22, 33, 36, 38, 41, 44), each
		// with the asGenreDecades.jpg cover.
		AutoStream as07 = new AutoStream();
		as07.id = 7;
		as07.style = ctx.getResources().getString(R.string.autostream_genre_decades);
		as07.description = ctx.getResources().getString(R.string.autostreamgr_bit_o_blues);
		as07.streamUrl = new ArrayList<StreamServer>();
		StreamServer ss07 = new StreamServer();
		ss07.setStreamUrl("http://173.244.215.163:8500");
		ss07.setStreamQuality(128);
		as07.coverImg = reference+"asGenreDecades.jpg";
		as07.streamUrl.add(ss07);
		lFound.add(as07);

		AutoStream as08 = new AutoStream();
		as08.id = 8;
		as08.style = ctx.getResources().getString(R.string.autostream_genre_decades);
		as08.description = ctx.getResources().getString(R.string.autostreamgr_bluegrass);
		as08.streamUrl = new ArrayList<StreamServer>();
		StreamServer ss08 = new StreamServer();
		ss08.setStreamUrl("http://173.244.215.163:8490");
		ss08.setStreamQuality(128);
		as08.coverImg = reference+"asGenreDecades.jpg";
		as08.streamUrl.add(ss08);
		lFound.add(as08);

		AutoStream as09 = new AutoStream();
		as09.id = 9;
		as09.style = ctx.getResources().getString(R.string.autostream_genre_urban);
		as09.description = ctx.getResources().getString(R.string.autostreamgr_celtic_crossroads);
		as09.streamUrl = new ArrayList<StreamServer>();
		StreamServer ss09 = new StreamServer();
		ss09.setStreamUrl("http://173.244.215.162:8010");
		ss09.setStreamQuality(128);
		as09.coverImg = reference+"asGenreUrban.jpg";
		as09.streamUrl.add(ss09);
		lFound.add(as09);

		AutoStream as10 = new AutoStream();
		as10.id = 10;
		as10.style = ctx.getResources().getString(R.string.autostream_genre_decades);
		as10.description = ctx.getResources().getString(R.string.autostreamgr_christmas_celebration);
		as10.streamUrl = new ArrayList<StreamServer>();
		StreamServer ss10 = new StreamServer();
		ss10.setStreamUrl("http://173.244.215.163:8560");
		ss10.setStreamQuality(128);
		as10.coverImg = reference+"asGenreDecades.jpg";
		as10.streamUrl.add(ss10);
		lFound.add(as10);

		// Entry 11 is the first of four classical entries (11, 12, 14, 15); their cover file is
		// named asGenreClassic.jpg, not after the resource key.
		AutoStream as11 = new AutoStream();
		as11.id = 11;
		as11.style = ctx.getResources().getString(R.string.autostream_genre_classical);
		as11.description = ctx.getResources().getString(R.string.autostreamgr_classic_60s);
		as11.streamUrl = new ArrayList<StreamServer>();
		StreamServer ss11 = new StreamServer();
		ss11.setStreamUrl("http://173.244.215.163:8370");
		ss11.setStreamQuality(128);
		as11.coverImg = reference+"asGenreClassic.jpg";
		as11.streamUrl.add(ss11);
		lFound.add(as11);

		AutoStream as12 = new AutoStream();
		as12.id = 12;
		as12.style = ctx.getResources().getString(R.string.autostream_genre_classical);
		as12.description = ctx.getResources().getString(R.string.autostreamgr_classic_country);
		as12.streamUrl = new ArrayList<StreamServer>();
		StreamServer ss12 = new StreamServer();
		ss12.setStreamUrl("http://173.244.215.162:8090");
		ss12.setStreamQuality(128);
		as12.coverImg = reference+"asGenreClassic.jpg";
		as12.streamUrl.add(ss12);
		lFound.add(as12);

		AutoStream as13 = new AutoStream();
		as13.id = 13;
		as13.style = ctx.getResources().getString(R.string.autostream_genre_rock);
		as13.description = ctx.getResources().getString(R.string.autostreamgr_classic_rock);
		as13.streamUrl = new ArrayList<StreamServer>();
		StreamServer ss13 = new StreamServer();
		ss13.setStreamUrl("http://173.244.215.163:8400");
		ss13.setStreamQuality(128);
		as13.coverImg = reference+"asGenreRock.jpg";
		as13.streamUrl.add(ss13);
		lFound.add(as13);

		AutoStream as14 = new AutoStream();
		as14.id = 14;
		as14.style = ctx.getResources().getString(R.string.autostream_genre_classical);
		as14.description = ctx.getResources().getString(R.string.autostreamgr_classical);
		as14.streamUrl = new ArrayList<StreamServer>();
		StreamServer ss14 = new StreamServer();
		ss14.setStreamUrl("http://173.244.215.163:8310");
		ss14.setStreamQuality(128);
		as14.coverImg = reference+"asGenreClassic.jpg";
		as14.streamUrl.add(ss14);
		lFound.add(as14);

		AutoStream as15 = new AutoStream();
		as15.id = 15;
		as15.style = ctx.getResources().getString(R.string.autostream_genre_classical);
		as15.description = ctx.getResources().getString(R.string.autostreamgr_classical_voices);
		as15.streamUrl = new ArrayList<StreamServer>();
		StreamServer ss15 = new StreamServer();
		ss15.setStreamUrl("http://173.244.215.163:8510");
		ss15.setStreamQuality(128);
		as15.coverImg = reference+"asGenreClassic.jpg";
		as15.streamUrl.add(ss15);
		lFound.add(as15);

		// Entry 16 is the first of three new age entries (16, 17, 32), each with the
		// asGenreNewAge.jpg cover.
		AutoStream as16 = new AutoStream();
		as16.id = 16;
		as16.style = ctx.getResources().getString(R.string.autostream_genre_newage);
		as16.description = ctx.getResources().getString(R.string.autostreamgr_country_christmas);
		as16.streamUrl = new ArrayList<StreamServer>();
		StreamServer ss16 = new StreamServer();
		ss16.setStreamUrl("http://173.244.215.163:8320");
		ss16.setStreamQuality(128);
		as16.coverImg = reference+"asGenreNewAge.jpg";
		as16.streamUrl.add(ss16);
		lFound.add(as16);
		
		AutoStream as17 = new AutoStream();
		as17.id = 17;
		as17.style = ctx.getResources().getString(R.string.autostream_genre_newage);
		as17.description = ctx.getResources().getString(R.string.autostreamgr_disco);
		as17.streamUrl = new ArrayList<StreamServer>();
		StreamServer ss17 = new StreamServer();
		ss17.setStreamUrl("http://173.244.215.163:8570");
		ss17.setStreamQuality(128);
		as17.coverImg = reference+"asGenreNewAge.jpg";
		as17.streamUrl.add(ss17);
		lFound.add(as17);
		
		AutoStream as18 = new AutoStream();
		as18.id = 18;
		as18.style = ctx.getResources().getString(R.string.autostream_genre_rock);
		as18.description = ctx.getResources().getString(R.string.autostreamgr_folk_lore);
		as18.streamUrl = new ArrayList<StreamServer>();
		StreamServer ss18 = new StreamServer();
		ss18.setStreamUrl("http://173.244.215.163:8520");
		ss18.setStreamQuality(128);
		as18.coverImg = reference+"asGenreRock.jpg";
		as18.streamUrl.add(ss18);
		lFound.add(as18);
		
		AutoStream as19 = new AutoStream();
		as19.id = 19;
		as19.style = ctx.getResources().getString(R.string.autostream_genre_urban);
		as19.description = ctx.getResources().getString(R.string.autostreamgr_forever_fifties);
		as19.streamUrl = new ArrayList<StreamServer>();
		StreamServer ss19 = new StreamServer();
		ss19.setStreamUrl("http://173.244.215.163:8440");
		ss19.setStreamQuality(128);
		as19.coverImg = reference+"asGenreUrban.jpg";
		as19.streamUrl.add(ss19);
		lFound.add(as19);
		
		AutoStream as20 = new AutoStream();
		as20.id = 20;
		as20.style = ctx.getResources().getString(R.string.autostream_genre_urban);
		as20.description = ctx.getResources().getString(R.string.autostreamgr_girl_power);
		as20.streamUrl = new ArrayList<StreamServer>();
		StreamServer ss20 = new StreamServer();
		ss20.setStreamUrl("http://173.244.215.162:8110");
		ss20.setStreamQuality(128);
		as20.coverImg = reference+"asGenreUrban.jpg";
		as20.streamUrl.add(ss20);
		lFound.add(as20);
						
		AutoStream as21 = new AutoStream();
		as21.id = 21;
		as21.style = ctx.getResources().getString(R.string.autostream_genre_rock);
		as21.description = ctx.getResources().getString(R.string.autostreamgr_guitar_genius);
		as21.streamUrl = new ArrayList<StreamServer>();
		StreamServer ss21 = new StreamServer();
		ss21.setStreamUrl("http://173.244.215.162:8020");
		ss21.setStreamQuality(128);
		as21.coverImg = reference+"asGenreRock.jpg";
		as21.streamUrl.add(ss21);
		lFound.add(as21);
		
		AutoStream as22 = new AutoStream();
		as22.id = 22;
		as22.style = ctx.getResources().getString(R.string.autostream_genre_decades);
		as22.description = ctx.getResources().getString(R.string.autostreamgr_heavenly_holidays);
		as22.streamUrl = new ArrayList<StreamServer>();
		StreamServer ss22 = new StreamServer();
		ss22.setStreamUrl("http://173.244.215.163:8550");
		ss22.setStreamQuality(128);
		as22.coverImg = reference+"asGenreDecades.jpg";
		as22.streamUrl.add(ss22);
		lFound.add(as22);
		
		// Entry 23 is the first of three international entries (23, 24, 37); the style string is
		// read from the same resource for all three.
		AutoStream as23 = new AutoStream();
		as23.id = 23;
		as23.style = ctx.getResources().getString(R.string.autostream_genre_international);
		as23.description = ctx.getResources().getString(R.string.autostreamgr_hip_hop_stop);
		as23.streamUrl = new ArrayList<StreamServer>();
		StreamServer ss23 = new StreamServer();
		ss23.setStreamUrl("http://173.244.215.162:8140");
		ss23.setStreamQuality(128);
		as23.coverImg = reference+"asGenreWorld.jpg";
		as23.streamUrl.add(ss23);
		lFound.add(as23);
		
		AutoStream as24 = new AutoStream();
		as24.id = 24;
		as24.style = ctx.getResources().getString(R.string.autostream_genre_international);
		as24.description = ctx.getResources().getString(R.string.autostreamgr_hot_hits);
		as24.streamUrl = new ArrayList<StreamServer>();
		StreamServer ss24 = new StreamServer();
		ss24.setStreamUrl("http://173.244.215.162:8260");
		ss24.setStreamQuality(128);
		as24.coverImg = reference+"asGenreWorld.jpg";
		as24.streamUrl.add(ss24);
		lFound.add(as24);
		
		AutoStream as25 = new AutoStream();
		as25.id = 25;
		as25.style = ctx.getResources().getString(R.string.autostream_genre_rock);
		as25.description = ctx.getResources().getString(R.string.autostreamgr_indie_underground);
		as25.streamUrl = new ArrayList<StreamServer>();
		StreamServer ss25 = new StreamServer();
		ss25.setStreamUrl("http://173.244.215.163:8330");
		ss25.setStreamQuality(128);
		as25.coverImg = reference+"asGenreRock.jpg";
		as25.streamUrl.add(ss25);
		lFound.add(as25);
		
		// Entry 26 is the first of three jazz entries (26, 27, 28), each with the asGenreJazz.jpg
		// cover.
		AutoStream as26 = new AutoStream();
		as26.id = 26;
		as26.style = ctx.getResources().getString(R.string.autostream_genre_jazz);
		as26.description = ctx.getResources().getString(R.string.autostreamgr_jazz_so_smooth);
		as26.streamUrl = new ArrayList<StreamServer>();
		StreamServer ss26 = new StreamServer();
		ss26.setStreamUrl("http://173.244.215.163:8460");
		ss26.setStreamQuality(128);
		as26.coverImg = reference+"asGenreJazz.jpg";
		as26.streamUrl.add(ss26);
		lFound.add(as26);
		
		AutoStream as27 = new AutoStream();
		as27.id = 27;
		as27.style = ctx.getResources().getString(R.string.autostream_genre_jazz);
		as27.description = ctx.getResources().getString(R.string.autostreamgr_jazz_so_true);
		as27.streamUrl = new ArrayList<StreamServer>();
		StreamServer ss27 = new StreamServer();
		ss27.setStreamUrl("http://173.244.215.163:8450");
		ss27.setStreamQuality(128);
		as27.coverImg = reference+"asGenreJazz.jpg";
		as27.streamUrl.add(ss27);
		lFound.add(as27);
		
		AutoStream as28 = new AutoStream();
		as28.id = 28;
		as28.style = ctx.getResources().getString(R.string.autostream_genre_jazz);
		as28.description = ctx.getResources().getString(R.string.autostreamgr_mashups);
		as28.streamUrl = new ArrayList<StreamServer>();
		StreamServer ss28 = new StreamServer();
		ss28.setStreamUrl("http://173.244.215.163:8530");
		ss28.setStreamQuality(128);
		as28.coverImg = reference+"asGenreJazz.jpg";
		as28.streamUrl.add(ss28);
		lFound.add(as28);
		
		AutoStream as29 = new AutoStream();
		as29.id = 29;
		as29.style = ctx.getResources().getString(R.string.autostream_genre_rock);
		as29.description = ctx.getResources().getString(R.string.autostreamgr_metal_madness);
		as29.streamUrl = new ArrayList<StreamServer>();
		StreamServer ss29 = new StreamServer();
		ss29.setStreamUrl("http://173.244.215.163:8340");
		ss29.setStreamQuality(128);
		as29.coverImg = reference+"asGenreRock.jpg";
		as29.streamUrl.add(ss29);
		lFound.add(as29);
		
		AutoStream as30 = new AutoStream();
		as30.id = 30;
		as30.style = ctx.getResources().getString(R.string.autostream_genre_easy_listening);
		as30.description = ctx.getResources().getString(R.string.autostreamgr_musical_magic);
		as30.streamUrl = new ArrayList<StreamServer>();
		StreamServer ss30 = new StreamServer();
		ss30.setStreamUrl("http://173.244.215.163:8540");
		ss30.setStreamQuality(128);
		as30.coverImg = reference+"asGenreEasyListening.jpg";
		as30.streamUrl.add(ss30);
		lFound.add(as30);
		
		AutoStream as31 = new AutoStream();
		as31.id = 31;
		as31.style = ctx.getResources().getString(R.string.autostream_genre_easy_listening);
		as31.description = ctx.getResources().getString(R.string.autostreamgr_native_american);
		as31.streamUrl = new ArrayList<StreamServer>();
		StreamServer ss31 = new StreamServer();
		ss31.setStreamUrl("http://173.244.215.162:8030");
		ss31.setStreamQuality(128);
		as31.coverImg = reference+"asGenreEasyListening.jpg";
		as31.streamUrl.add(ss31);
		lFound.add(as31);
		
		AutoStream as32 = new AutoStream();
		as32.id = 32;
		as32.style = ctx.getResources().getString(R.string.autostream_genre_newage);
		as32.description = ctx.getResources().getString(R.string.autostreamgr_new_age_nuance);
		as32.streamUrl = new ArrayList<StreamServer>();
		StreamServer ss32 = new StreamServer();
		ss32.setStreamUrl("http://173.244.215.162:8040");
		ss32.setStreamQuality(128);
		as32.coverImg = reference+"asGenreNewAge.jpg";
		as32.streamUrl.add(ss32);
		lFound.add(as32);
		
		AutoStream as33 = new AutoStream();
		as33.id = 33;
		as33.style = ctx.getResources().getString(R.string.autostream_genre_decades);
		as33.description = ctx.getResources().getString(R.string.autostreamgr_old_school);
		as33.streamUrl = new ArrayList<StreamServer>();
		StreamServer ss33 = new StreamServer();
		ss33.setStreamUrl("http://173.244.215.163:8580");
		ss33.setStreamQuality(128);
		as33.coverImg = reference+"asGenreDecades.jpg";
		as33.streamUrl.add(ss33);
		lFound.add(as33);
		
		// Entry 34 is the only one with the romantic style and the asGenreRomantic.jpg cover.
		AutoStream as34 = new AutoStream();
		as34.id = 34;
		as34.style = ctx.getResources().getString(R.string.autostream_genre_romantic);
		as34.description = ctx.getResources().getString(R.string.autostreamgr_ps_i_love_you);
		as34.streamUrl = new ArrayList<StreamServer>();
		StreamServer ss34 = new StreamServer();
		ss34.setStreamUrl("http://173.244.215.163:8590");
		ss34.setStreamQuality(128);
		as34.coverImg = reference+"asGenreRomantic.jpg";
		as34.streamUrl.add(ss34);
		lFound.add(as34);
		
		// Entry 35 is the only one with the piano style and the asGenrePiano.jpg cover.
		AutoStream as35 = new AutoStream();
		as35.id = 35;
		as35.style = ctx.getResources().getString(R.string.autostream_genre_piano);
		as35.description = ctx.getResources().getString(R.string.autostreamgr_piano_perfect);
		as35.streamUrl = new ArrayList<StreamServer>();
		StreamServer ss35 = new StreamServer();
		ss35.setStreamUrl("http://173.244.215.162:8050");
		ss35.setStreamQuality(128);
		as35.coverImg = reference+"asGenrePiano.jpg";
		as35.streamUrl.add(ss35);
		lFound.add(as35);

		AutoStream as36 = new AutoStream();
		as36.id = 36;
		as36.style = ctx.getResources().getString(R.string.autostream_genre_decades);
		as36.description = ctx.getResources().getString(R.string.autostreamgr_rb_classics);
		as36.streamUrl = new ArrayList<StreamServer>();
		StreamServer ss36 = new StreamServer();
		ss36.setStreamUrl("http://173.244.215.163:8390");
		ss36.setStreamQuality(128);
		as36.coverImg = reference+"asGenreDecades.jpg";
		as36.streamUrl.add(ss36);
		lFound.add(as36);
		
		AutoStream as37 = new AutoStream();
		as37.id = 37;
		as37.style = ctx.getResources().getString(R.string.autostream_genre_international);
		as37.description = ctx.getResources().getString(R.string.autostreamgr_reggae);
		as37.streamUrl = new ArrayList<StreamServer>();
		StreamServer ss37 = new StreamServer();
		ss37.setStreamUrl("http://173.244.215.163:8470");
		ss37.setStreamQuality(128);
		as37.coverImg = reference+"asGenreInternational.jpg";
		as37.streamUrl.add(ss37);
		lFound.add(as37);
		
		AutoStream as38 = new AutoStream();
		as38.id = 38;
		as38.style = ctx.getResources().getString(R.string.autostream_genre_decades);
		as38.description = ctx.getResources().getString(R.string.autostreamgr_retro_80s);
		as38.streamUrl = new ArrayList<StreamServer>();
		StreamServer ss38 = new StreamServer();
		ss38.setStreamUrl("http://173.244.215.163:8410");
		ss38.setStreamQuality(128);
		as38.coverImg = reference+"asGenreDecades.jpg";
		as38.streamUrl.add(ss38);
		lFound.add(as38);
		
		AutoStream as39 = new AutoStream();
		as39.id = 39;
		as39.style = ctx.getResources().getString(R.string.autostream_genre_rock);
		as39.description = ctx.getResources().getString(R.string.autostreamgr_rock);
		as39.streamUrl = new ArrayList<StreamServer>();
		StreamServer ss39 = new StreamServer();
		ss39.setStreamUrl("http://173.244.215.162:8210");
		ss39.setStreamQuality(128);
		as39.coverImg = reference+"asGenreRock.jpg";
		as39.streamUrl.add(ss39);
		lFound.add(as39);
		
		// Entry 40 is the first of three pop entries (40, 46, 48), each with the asGenrePop.jpg
		// cover.
		AutoStream as40 = new AutoStream();
		as40.id = 40;
		as40.style = ctx.getResources().getString(R.string.autostream_genre_pop);
		as40.description = ctx.getResources().getString(R.string.autostreamgr_rockin_country);
		as40.streamUrl = new ArrayList<StreamServer>();
		StreamServer ss40 = new StreamServer();
		ss40.setStreamUrl("http://173.244.215.163:8610");
		ss40.setStreamQuality(128);
		as40.coverImg = reference+"asGenrePop.jpg";
		as40.streamUrl.add(ss40);
		lFound.add(as40);
		
		AutoStream as41 = new AutoStream();
		as41.id = 41;
		as41.style = ctx.getResources().getString(R.string.autostream_genre_decades);
		as41.description = ctx.getResources().getString(R.string.autostreamgr_rockin_80s);
		as41.streamUrl = new ArrayList<StreamServer>();
		StreamServer ss41 = new StreamServer();
		ss41.setStreamUrl("http://173.244.215.163:8420");
		ss41.setStreamQuality(128);
		as41.coverImg = reference+"asGenreDecades.jpg";
		as41.streamUrl.add(ss41);
		lFound.add(as41);
		
		AutoStream as42 = new AutoStream();
		as42.id = 42;
		as42.style = ctx.getResources().getString(R.string.autostream_genre_rock);
		as42.description = ctx.getResources().getString(R.string.autostreamgr_soft_rock_n_classic_hits);
		as42.streamUrl = new ArrayList<StreamServer>();
		StreamServer ss42 = new StreamServer();
		ss42.setStreamUrl("http://173.244.215.163:8380");
		ss42.setStreamQuality(128);
		as42.coverImg = reference+"asGenreRock.jpg";
		as42.streamUrl.add(ss42);
		lFound.add(as42);
		
		AutoStream as43 = new AutoStream();
		as43.id = 43;
		as43.style = ctx.getResources().getString(R.string.autostream_genre_urban);
		as43.description = ctx.getResources().getString(R.string.autostreamgr_texas_best);
		as43.streamUrl = new ArrayList<StreamServer>();
		StreamServer ss43 = new StreamServer();
		ss43.setStreamUrl("http://173.244.215.163:8600");
		ss43.setStreamQuality(128);
		as43.coverImg = reference+"asGenreUrban.jpg";
		as43.streamUrl.add(ss43);
		lFound.add(as43);
		
		AutoStream as44 = new AutoStream();
		as44.id = 44;
		as44.style = ctx.getResources().getString(R.string.autostream_genre_decades);
		as44.description = ctx.getResources().getString(R.string.autostreamgr_the_beat);
		as44.streamUrl = new ArrayList<StreamServer>();
		StreamServer ss44 = new StreamServer();
		ss44.setStreamUrl("http://173.244.215.162:8130");
		ss44.setStreamQuality(128);
		as44.coverImg = reference+"asGenreDecades.jpg";
		as44.streamUrl.add(ss44);
		lFound.add(as44);
		
		AutoStream as45 = new AutoStream();
		as45.id = 45;
		as45.style = ctx.getResources().getString(R.string.autostream_genre_urban);
		as45.description = ctx.getResources().getString(R.string.autostreamgr_the_big_score);
		as45.streamUrl = new ArrayList<StreamServer>();
		StreamServer ss45 = new StreamServer();
		ss45.setStreamUrl("http://173.244.215.162:8060");
		ss45.setStreamQuality(128);
		as45.coverImg = reference+"asGenreUrban.jpg";
		as45.streamUrl.add(ss45);
		lFound.add(as45);
		
		AutoStream as46 = new AutoStream();
		as46.id = 46;
		as46.style = ctx.getResources().getString(R.string.autostream_genre_pop);
		as46.description = ctx.getResources().getString(R.string.autostreamgr_the_mix);
		as46.streamUrl = new ArrayList<StreamServer>();
		StreamServer ss46 = new StreamServer();
		ss46.setStreamUrl("http://173.244.215.162:8250");
		ss46.setStreamQuality(128);
		as46.coverImg = reference+"asGenrePop.jpg";
		as46.streamUrl.add(ss46);
		lFound.add(as46);
		
		AutoStream as47 = new AutoStream();
		as47.id = 47;
		as47.style = ctx.getResources().getString(R.string.autostream_genre_urban);
		as47.description = ctx.getResources().getString(R.string.autostreamgr_todays_country);
		as47.streamUrl = new ArrayList<StreamServer>();
		StreamServer ss47 = new StreamServer();
		ss47.setStreamUrl("http://173.244.215.162:8100");
		ss47.setStreamQuality(128);
		as47.coverImg = reference+"asGenreUrban.jpg";
		as47.streamUrl.add(ss47);
		lFound.add(as47);
		
		AutoStream as48 = new AutoStream();
		as48.id = 48;
		as48.style = ctx.getResources().getString(R.string.autostream_genre_pop);
		as48.description = ctx.getResources().getString(R.string.autostreamgr_top_40);
		as48.streamUrl = new ArrayList<StreamServer>();
		StreamServer ss48 = new StreamServer();
		ss48.setStreamUrl("http://173.244.215.162:8270");
		ss48.setStreamQuality(128);
		as48.coverImg = reference+"asGenrePop.jpg";
		as48.streamUrl.add(ss48);
		lFound.add(as48);
		
		AutoStream as49 = new AutoStream();
		as49.id = 49;
		as49.style = ctx.getResources().getString(R.string.autostream_genre_urban);
		as49.description = ctx.getResources().getString(R.string.autostreamgr_urban_jams);
		as49.streamUrl = new ArrayList<StreamServer>();
		StreamServer ss49 = new StreamServer();
		ss49.setStreamUrl("http://173.244.215.162:8150");
		ss49.setStreamQuality(128);
		as49.coverImg = reference+"asGenreUrban.jpg";
		as49.streamUrl.add(ss49);
		lFound.add(as49);
		
		// Last entry built. A new entry belongs after it with the next free id, 52, so that ids
		// stay unique and list order still matches id order.
		AutoStream as50 = new AutoStream();
		as50.id = 50;
		as50.style = ctx.getResources().getString(R.string.autostream_genre_urban);
		as50.description = ctx.getResources().getString(R.string.autostreamgr_urban_lounge);
		as50.streamUrl = new ArrayList<StreamServer>();
		StreamServer ss50 = new StreamServer();
		ss50.setStreamUrl("http://173.244.215.162:8160");
		ss50.setStreamQuality(128);
		as50.coverImg = reference+"asGenreUrban.jpg";
		as50.streamUrl.add(ss50);
		lFound.add(as50);
		
		AutoStream as51 = new AutoStream();
		as51.id = 51;
		as51.style = ctx.getResources().getString(R.string.autostream_genre_easy_listening);
		as51.description = ctx.getResources().getString(R.string.autostreamgr_world);
		as51.streamUrl = new ArrayList<StreamServer>();
		StreamServer ss51 = new StreamServer();
		ss51.setStreamUrl("http://173.244.215.163:8480");
		ss51.setStreamQuality(128);
		as51.coverImg = reference+"asGenreEasyListening.jpg";
		as51.streamUrl.add(ss51);
		lFound.add(as51);
		
		// The caller gets a new ArrayList of new objects on every call, so changing it or its
		// entries has no effect on later calls to fill or to either lookup.
		return lFound;
	}

}
