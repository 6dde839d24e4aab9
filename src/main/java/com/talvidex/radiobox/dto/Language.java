/*
 * Holds one language as given at construction: an id, a display description and how many streams
 * it has, with no setters.
 */
package com.talvidex.radiobox.dto;

public class Language {

	private Integer id;
	private String description;
	private Integer available;

	public Language(Integer id, String description, Integer available) {
		this.id = id;
		this.description = description;
		this.available = available;
	}

	public Integer getId() {
		return id;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Boxed, so a null count joined into text reads "null".
	 */
	public Integer getAvailable() {
		return available;
	}

}
