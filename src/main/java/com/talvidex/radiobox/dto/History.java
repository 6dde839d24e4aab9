package com.talvidex.radiobox.dto;

/**
 * id and type are primitive ints, so comparing them with == against an Integer compares values.
 */
public class History {

	private int id;
	private int moment;
	private int type;

	/**
	 * moment is left at 0.
	 */
	public History(int id, int type) {
		this.id = id;
		this.type = type;
	}

	public History(int id, int moment, int type) {
		this.id = id;
		this.moment = moment;
		this.type = type;
	}

	public int getId() {
		return id;
	}
	public int getType() {
		return type;
	}

}
