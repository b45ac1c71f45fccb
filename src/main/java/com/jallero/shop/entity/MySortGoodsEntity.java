/*
 * A serializable record of one category: its name, the number of goods in it, its id and a checked
 * flag. The explicit serialVersionUID fixes the stream id so it does not shift when the class
 * shape changes.
 */
package com.jallero.shop.entity;

import java.io.Serializable;

public class MySortGoodsEntity implements Serializable {

	private static final long serialVersionUID = 4493935575952381149L;
	/**分类名字*/
	private String SortName;
	/**分类下商品数量*/
	private int SortGoodsNumber;
	/**分类Id*/
	private int categoryId;
	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	/** 是否选中*/
	private boolean Checked;

	public MySortGoodsEntity() {
		super();
	}
	/**
	 * Argument order is name, goods count, category id, checked.
	 */
	public MySortGoodsEntity( String sortName, int sortGoodsNumber,int categoryId,
			boolean checked) {
		super();
		SortName = sortName;
		SortGoodsNumber = sortGoodsNumber;
		this.categoryId = categoryId;
		Checked = checked;
	}
	
	public String getSortName() {
		return SortName;
	}
	public void setSortName(String sortName) {
		SortName = sortName;
	}
	public int getSortGoodsNumber() {
		return SortGoodsNumber;
	}
	public void setSortGoodsNumber(int sortGoodsNumber) {
		SortGoodsNumber = sortGoodsNumber;
	}

	public boolean isChecked() {
		return Checked;
	}
	public void setChecked(boolean checked) {
		Checked = checked;
	}
}
