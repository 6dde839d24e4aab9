package com.talvidex.radiobox.dto;

import android.graphics.Bitmap;

/**
 * status starts at 0 (cover not requested yet); the list adapter sets it to 1 once it starts the
 * cover fetch. selectedPivot is the index in pivotStream whose metadata gave the cover.
 */
public class Catalog {

	private int id;
	private String description;
	private int available;
	private int status;
	private Bitmap cover;
	private Stream[] pivotStream;
	private int selectedPivot;

	public Catalog(int id, String description, int available) {
		this.id = id;
		this.description = description;
		this.available = available;
		this.status = 0;
	}

	public int getId() {
		return id;
	}
	public String getDescription() {
		return description;
	}
	public int getAvailable() {
		return available;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public Bitmap getCover() {
		return cover;
	}
	public void setCover(Bitmap cover) {
		this.cover = cover;
	}
	public Stream[] getPivotStream() {
		return pivotStream;
	}
	public void setPivotStream(Stream[] pivotStream) {
		this.pivotStream = pivotStream;
	}
	public int getSelectedPivot() {
		return selectedPivot;
	}
	public void setSelectedPivot(int selectedPivot) {
		this.selectedPivot = selectedPivot;
	}

	/**
	 * The description, so a Spinner or ArrayAdapter holding catalogs shows their names.
	 */
	@Override
	public String toString() {
		return description;
	}

}
