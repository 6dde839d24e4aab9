package com.talvidex.radiobox.dto;

/**
 * available is an Integer because callers call toString() on it; it is null until
 * setAvailable is called.
 */
public class GeoCity {

	private int geoCityId;
	private int countryId;
	private String city;
	private Integer available;

	public GeoCity(int geoCityId) {
		this.geoCityId = geoCityId;
	}

	public int getGeoCityId() {
		return geoCityId;
	}
	public void setCountryId(int countryId) {
		this.countryId = countryId;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public Integer getAvailable() {
		return available;
	}
	public void setAvailable(Integer available) {
		this.available = available;
	}

}
