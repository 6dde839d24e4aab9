/*
 * Holds a user's ids, city, country name and nickname; the three ids have getters only, while
 * city, country name and nickname can be changed after creation.
 */
package com.talvidex.radiobox.dto;

/**
 * The ids are primitive ints, so String.valueOf never stores "null" for them.
 */
public class User {

	private int userId;
	private int countryId;
	private int geoCityId;
	private String city;
	private String countryName;
	private String nickname;

	public int getUserId() {
		return userId;
	}
	public int getCountryId() {
		return countryId;
	}
	public int getGeoCityId() {
		return geoCityId;
	}
	public String getCity() {
		return city;
	}
	/**
	 * Replaces the city text only; geoCityId is left as it was, so the two can disagree.
	 */
	public void setCity(String city) {
		this.city = city;
	}
	public String getCountryName() {
		return countryName;
	}
	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

}
