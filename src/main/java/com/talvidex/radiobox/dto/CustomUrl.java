package com.talvidex.radiobox.dto;

/**
 * A user-entered stream URL, from user_custom_stream (id, name, url, ID_CATALAG, MOMENT).
 */
public class CustomUrl {

	private int id;
	private String name;
	private String url;
	private int idCatalog;
	private int moment;

	public CustomUrl(int id, String name, String url, int idCatalog, int moment) {
		this.id = id;
		this.name = name;
		this.url = url;
		this.idCatalog = idCatalog;
		this.moment = moment;
	}

	public int getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getUrl() {
		return url;
	}

}
