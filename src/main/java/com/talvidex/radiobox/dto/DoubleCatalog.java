/*
 * Holds two Catalog references side by side as one object; the constructor sets both, and each can
 * be replaced on its own through its setter.
 */
package com.talvidex.radiobox.dto;

public class DoubleCatalog {

	private Catalog leftCatalog;
	private Catalog rightCatalog;
	
	public DoubleCatalog(Catalog leftCatalog, Catalog rightCatalog) {
		this.leftCatalog = leftCatalog;
		this.rightCatalog = rightCatalog;
	}
	
	public Catalog getLeftCatalog() {
		return leftCatalog;
	}
	public void setLeftCatalog(Catalog leftCatalog) {
		this.leftCatalog = leftCatalog;
	}
	public Catalog getRightCatalog() {
		return rightCatalog;
	}
	public void setRightCatalog(Catalog rightCatalog) {
		this.rightCatalog = rightCatalog;
	}

	
}
