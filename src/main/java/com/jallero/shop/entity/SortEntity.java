/*
 * Pairs a sort name with a checked flag; the no-arg constructor leaves the name null and the flag
 * false.
 */
package com.jallero.shop.entity;

public  class SortEntity {
	
	private String SortName;
	
	private boolean Checked;

	public SortEntity() {
		super();
	}
	public SortEntity(String sortName, boolean checked) {
		super();
		SortName = sortName;
		Checked = checked;
	}
	public String getSortName() {
		return SortName;
	}

	public void setSortName(String sortName) {
		SortName = sortName;
	}

	public boolean isChecked() {
		return Checked;
	}

	public void setChecked(boolean checked) {
		Checked = checked;
	}
	
}
