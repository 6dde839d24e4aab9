package com.talvidex.radiobox.dto;

import android.graphics.Bitmap;

/**
 * status starts at 0; the list adapter sets it to 1 on the first bind. flag stays null, since
 * nothing in the code sets it.
 */
public class Country {

	private Integer id;
	private String countryName;
	private Integer available;
	private int status;
	private Bitmap flag;

	public Country(Integer id, String countryName, Integer available) {
		this.id = id;
		this.countryName = countryName;
		this.available = available;
		this.status = 0;
	}

	public Integer getId() {
		return id;
	}

	public String getCountryName() {
		return countryName;
	}
	public Integer getAvailable() {
		return available;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public Bitmap getFlag() {
		return flag;
	}

}
