/*
 * Describes one home-screen entry: a description text, two int values named screenName and
 * imageResource, and an optional help text. The two constructors differ only in whether the help
 * text is supplied.
 */
package com.talvidex.radiobox.dto;

public class Home {

	private String description;
	private int screenName;
	private int imageResource;
	private String helpDescription;
	
	public Home(String description, int screenName, int imageResource) {
		this.description = description;
		this.screenName = screenName;
		this.imageResource = imageResource;
		// Uses an empty string rather than null, so getHelpDescription returns a non-null value
		// until a caller sets null.
		this.helpDescription = "";
	}
	
	/**
	 * Passes helpDescription through unchanged, so a null argument here leaves the getter
	 * returning null.
	 */
	public Home(String description, int screenName, int imageResource , String helpDescription ) {
		this.description = description;
		this.screenName = screenName;
		this.imageResource = imageResource;
		this.helpDescription = helpDescription;
	}
	
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getScreenName() {
		return screenName;
	}
	public void setScreenName(int screenName) {
		this.screenName = screenName;
	}
	public int getImageResource() {
		return imageResource;
	}
	public void setImageResource(int imageResource) {
		this.imageResource = imageResource;
	}
	public String getHelpDescription() {
		return helpDescription;
	}
	public void setHelpDescription(String helpDescription) {
		this.helpDescription = helpDescription;
	}
	
}
