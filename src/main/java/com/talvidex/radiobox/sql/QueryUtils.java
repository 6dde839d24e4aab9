/*
 * Helpers for the local stream table: a fixed column projection, a cursor-to-Stream mapper that
 * reads those columns by position, a WHERE clause that matches a catalog id in any of five catalog
 * columns, and list-to-array copies. Callers query with getStreamFieldList as the projection, then
 * pass each positioned row to fillStreamByDefaultCursor, so the two must keep the same column
 * order.
 */
package com.talvidex.radiobox.sql;

import android.database.Cursor;

import com.talvidex.radiobox.dto.Stream;
import com.talvidex.radiobox.engine.RadioBoxLog;

import java.util.ArrayList;

public class QueryUtils {
    /**
     * Gets Stream Fields (String Array)
     * 
     * @return
     */
    public static String[] getStreamFieldList() {
	// Order matters: index 0 is id and index 12 is stream_name_no_accents, matching the positional
	// reads in fillStreamByDefaultCursor.
	return new String[] {
	    "id", "id_catalog_one",
	    "id_catalog_two", "id_catalog_three",
	    "id_catalog_four", "id_catalog_five",
	    "stream_site", "stream_country",
	    "id_cityblock", "stream_band",
	    "stream_dial", "stream_name",
	    "stream_name_no_accents"
	};
    }

    /**
     * Fill a Stream object with the default cursor informed
     * 
     * @param cursor
     * @return Stream
     */
    public static Stream fillStreamByDefaultCursor(Cursor cursor) {
	Stream stream = null;
	try {
	    // The cursor must already be on a row whose columns follow getStreamFieldList, so index 6
	    // is read as stream_site and index 11 as stream_name.
	    Integer id = cursor.getInt(0);
	    Integer catalogIdOne = cursor.getInt(1);
	    Integer catalogIdTwo = cursor.getInt(2);
	    Integer catalogIdThree = cursor.getInt(3);
	    Integer catalogIdFour = cursor.getInt(4);
	    Integer catalogIdFive = cursor.getInt(5);
	    String streamSite = cursor.getString(6);
	    Integer streamCountry = cursor.getInt(7);
	    Integer streamCityBlock = cursor.getInt(8);
	    String streamBand = cursor.getString(9);
	    String streamDial = cursor.getString(10);
	    String streamName = cursor.getString(11);
	    String streamNameNoAccents = cursor.getString(12);
	    // The constructor takes streamName before streamSite, the reverse of their column
	    // positions (11 and 6).
	    stream = new Stream(id, catalogIdOne, catalogIdTwo, catalogIdThree,
		catalogIdFour, catalogIdFive,  streamName, streamSite, streamCountry, 
		streamCityBlock, streamBand, streamDial, streamNameNoAccents);
	} catch (OutOfMemoryError e) {
	    // An OutOfMemoryError during the reads or construction is logged and a garbage collection
	    // is requested. The method then returns null instead of throwing, so callers must handle
	    // null.
	    RadioBoxLog.getInstance().error(e.getLocalizedMessage());
	    System.gc();
	}
	return stream;
    }

    /**
     * Converts a list of integers to an array of integers
     * 
     * @param integerList
     * @return array of Integers
     */
    public static Integer[] convertIntegerListToVector(ArrayList<Integer> integerList) {
	// Copies in list order; an empty list gives a zero-length array.
	Integer[] ret = new Integer[integerList.size()];
	for (int i = 0; i < integerList.size(); i++) {
	    ret[i] = integerList.get(i);
	}
	return ret;
    }
    
    /**
     * Get where clause by the catalogId informed
     * 
     * @param catalogId
     * @return where clause to search for streams by catalog id
     */
    public static String getWhereClauseByCatalogId(Integer catalogId) {
	// Matches the id in any of the five catalog columns, each value quoted. For catalogId 7 this
	// gives id_catalog_one = '7' OR … OR id_catalog_five = '7'. A null id is concatenated as the
	// text null.
	String where = "id_catalog_one = '"+catalogId+"' OR "
		+"id_catalog_two = '"+catalogId+"'";
	where += " OR id_catalog_three = '"+catalogId+"' OR "
		+"id_catalog_four = '"+catalogId+"'";
	where += " OR id_catalog_five = '"+catalogId+"'";
	return where;
    }

    public static String[] convertStringListToVector(ArrayList<String> strings) {
	// Same positional copy as the Integer version; an empty list gives an empty array.
	String[] ret = new String[strings.size()];
	for (int i = 0; i < strings.size(); i++) {
	    ret[i] = strings.get(i);
	}
	return ret;
    }

    public static Long[] convertLongListToVector(ArrayList<Long> longList) {
	// Same positional copy for Long values; a null list throws NullPointerException on size().
	Long[] ret = new Long[longList.size()];
	for (int i = 0; i < longList.size(); i++) {
	    ret[i] = longList.get(i);
	}
	return ret;
    }
}
