/*
 * Models one radio stream with its ids, names, location and state, and derives two display strings
 * from the stored fields. Several getters replace null with an empty string, which lets
 * getLocationDescr concatenate without null checks, while the other getters return the raw field.
 * The catalog descriptions and location names are filled only through setters, never by a
 * constructor.
 */
package com.talvidex.radiobox.dto;

import android.graphics.Bitmap;

import java.util.List;

public class Stream {

	private int id;
	/**
	 * Five int catalog id slots; as primitives they read 0 when never set, which is what the
	 * one-argument constructor leaves in place.
	 */
	private int idCatalogOne;
	private int idCatalogTwo;
	private int idCatalogThree;
	private int idCatalogFour;
	private int idCatalogFive;
	private String streamName;
	private String streamSite;
	private int idCountry;
	private int idGeoBlock;
	private String band;
	private String dial;
	/**
	 * Set only by the long constructor or its setter; unlike getStreamName, its getter can return
	 * null.
	 */
	private String streamNameNoAccents;
	
	/**
	 * Five description slots read by getCatalogDescription; no constructor sets them, so they stay
	 * null until their setters run.
	 */
	private String catalogDescriptionOne;
	private String catalogDescriptionTwo;
	private String catalogDescriptionThree;
	private String catalogDescriptionFour;
	private String catalogDescriptionFive;
	
	/**
	 * Null until setListStreamServer is called; neither constructor creates a list, so callers
	 * must check for null before iterating.
	 */
	private List<StreamServer> listStreamServer;
	
	private boolean favorite;
	private int streamState;
	private String lastMusicInfo;
	private String lastMusicCoverUrl;
	private String language;
	/**
	 * Keeps a decoded Bitmap in memory for as long as this object holds it.
	 */
	private Bitmap bitmapCover;
	private String geoCityDescr;
	private String countryName;
	
	/**
	 * Sets only the id; every other field keeps its Java default (0, false or null), so the
	 * null-replacing getters return empty strings.
	 */
	public Stream(int id){
		this.id = id;
	}
	
	/**
	 * Fills the thirteen core fields in parameter order; the catalog descriptions, server list,
	 * favorite flag, state, music info, language, cover and location names remain at their
	 * defaults.
	 */
	public Stream(int id,int idCatalogOne,int idCatalogTwo,int idCatalogThree,int idCatalogFour,int idCatalogFive,String streamName,
			String streamSite,int idCountry,int idGeoBlock,String band,String dial,String streamNameNoAccents) {
		this.id = id;
		this.idCatalogOne = idCatalogOne;
		this.idCatalogTwo = idCatalogTwo;
		this.idCatalogThree = idCatalogThree;
		this.idCatalogFour = idCatalogFour;
		this.idCatalogFive = idCatalogFive;
		this.streamName = streamName;
		this.streamSite = streamSite;
		this.idCountry = idCountry;
		this.idGeoBlock = idGeoBlock;
		this.band = band;
		this.dial = dial;
		this.streamNameNoAccents = streamNameNoAccents;
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getIdCatalogOne() {
		return idCatalogOne;
	}
	public void setIdCatalogOne(int idCatalogOne) {
		this.idCatalogOne = idCatalogOne;
	}
	public int getIdCatalogTwo() {
		return idCatalogTwo;
	}
	public void setIdCatalogTwo(int idCatalogTwo) {
		this.idCatalogTwo = idCatalogTwo;
	}
	public int getIdCatalogThree() {
		return idCatalogThree;
	}
	public void setIdCatalogThree(int idCatalogThree) {
		this.idCatalogThree = idCatalogThree;
	}
	public int getIdCatalogFour() {
		return idCatalogFour;
	}
	public void setIdCatalogFour(int idCatalogFour) {
		this.idCatalogFour = idCatalogFour;
	}
	public int getIdCatalogFive() {
		return idCatalogFive;
	}
	public void setIdCatalogFive(int idCatalogFive) {
		this.idCatalogFive = idCatalogFive;
	}
	public String getStreamName() {
		// Returns an empty string for null so callers can call String methods on the result
		// without a check.
		return streamName != null ? streamName : "";
	}
	public void setStreamName(String streamName) {
		this.streamName = streamName;
	}
	public String getStreamSite() {
		return streamSite;
	}
	public void setStreamSite(String streamSite) {
		this.streamSite = streamSite;
	}
	public int getIdCountry() {
		return idCountry;
	}
	public void setIdCountry(int idCountry) {
		this.idCountry = idCountry;
	}
	public int getIdGeoBlock() {
		return idGeoBlock;
	}
	public void setIdGeoBlock(int idGeoBlock) {
		this.idGeoBlock = idGeoBlock;
	}
	public String getBand() {
		// Same null-to-empty rule as getStreamName; getDial below repeats it.
		return band == null ? "" : band;
	}
	public void setBand(String band) {
		this.band = band;
	}
	public String getDial() {
		return dial == null ? "" : dial;
	}
	public void setDial(String dial) {
		this.dial = dial;
	}
	public boolean isFavorite() {
		return favorite;
	}
	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}
	public int getStreamState() {
		return streamState;
	}
	public void setStreamState(int streamState) {
		this.streamState = streamState;
	}
	public String getLastMusicInfo() {
		return lastMusicInfo;
	}
	public void setLastMusicInfo(String lastMusicInfo) {
		this.lastMusicInfo = lastMusicInfo;
	}
	public String getLastMusicCoverUrl() {
		return lastMusicCoverUrl;
	}
	public void setLastMusicCoverUrl(String lastMusicCoverUrl) {
		this.lastMusicCoverUrl = lastMusicCoverUrl;
	}
	public Bitmap getBitmapCover() {
		return bitmapCover;
	}
	public void setBitmapCover(Bitmap bitmapCover) {
		this.bitmapCover = bitmapCover;
	}
	
	public String getCatalogDescriptionOne() {
		return catalogDescriptionOne;
	}

	public void setCatalogDescriptionOne(String catalogDescriptionOne) {
		this.catalogDescriptionOne = catalogDescriptionOne;
	}

	public String getCatalogDescriptionTwo() {
		return catalogDescriptionTwo;
	}

	public void setCatalogDescriptionTwo(String catalogDescriptionTwo) {
		this.catalogDescriptionTwo = catalogDescriptionTwo;
	}

	public String getCatalogDescriptionThree() {
		return catalogDescriptionThree;
	}

	public void setCatalogDescriptionThree(String catalogDescriptionThree) {
		this.catalogDescriptionThree = catalogDescriptionThree;
	}

	public String getCatalogDescriptionFour() {
		return catalogDescriptionFour;
	}

	public void setCatalogDescriptionFour(String catalogDescriptionFour) {
		this.catalogDescriptionFour = catalogDescriptionFour;
	}

	public String getCatalogDescriptionFive() {
		return catalogDescriptionFive;
	}

	public void setCatalogDescriptionFive(String catalogDescriptionFive) {
		this.catalogDescriptionFive = catalogDescriptionFive;
	}

	
	
	
	public List<StreamServer> getListStreamServer() {
		return listStreamServer;
	}

	public void setListStreamServer(List<StreamServer> listStreamServer) {
		this.listStreamServer = listStreamServer;
	}

	/**
	 * Appends each non-null, non-empty description in slot order, each followed by one space, and
	 * skips the rest; for example One "Rock", Two null, Three "Pop" gives "Rock Pop " with a
	 * trailing space, and all slots null or empty give "".
	 */
	public String getCatalogDescription() {
		String ret = "";
		if (getCatalogDescriptionOne() != null && !getCatalogDescriptionOne().equals("")){
			ret += getCatalogDescriptionOne() + " ";
		}
		if (getCatalogDescriptionTwo() != null  && !getCatalogDescriptionTwo().equals("")){
			ret += getCatalogDescriptionTwo() + " ";
		}
		if (getCatalogDescriptionThree() != null  && !getCatalogDescriptionThree().equals("")){
			ret += getCatalogDescriptionThree() + " ";
		}
		if (getCatalogDescriptionFour() != null  && !getCatalogDescriptionFour().equals("")){
			ret += getCatalogDescriptionFour() + " ";
		}
		if (getCatalogDescriptionFive() != null  && !getCatalogDescriptionFive().equals("")){
			ret += getCatalogDescriptionFive() + " ";
		}
		return ret;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getStreamNameNoAccents() {
		return streamNameNoAccents;
	}

	public void setStreamNameNoAccents(String streamNameNoAccents) {
		this.streamNameNoAccents = streamNameNoAccents;
	}

	public String getGeoCityDescr() {
		// Null becomes "", which getLocationDescr relies on for its length checks.
		return geoCityDescr != null ? geoCityDescr : "";
	}

	public void setGeoCityDescr(String geoCityDescr) {
		this.geoCityDescr = geoCityDescr;
	}

	public String getCountryName() {
		return countryName != null ? countryName : "";
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}
	
	/**
	 * Joins country and city with " - " only when both are non-empty; country "X" with city "Y"
	 * gives "X - Y", country "X" alone gives "X", and both missing give "".
	 */
	public String getLocationDescr(){
		
		String descr = getCountryName();
		String geo = getGeoCityDescr();
		// Without this check a lone country or a lone city would gain a dangling separator.
		if (descr.length() > 0 && geo.length() > 0){
			descr += " - ";
		}
		descr += geo;
		return descr;
	}
	
}
