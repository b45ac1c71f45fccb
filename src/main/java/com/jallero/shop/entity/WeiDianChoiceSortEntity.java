/*
 * Describes one sort option in a choice list: an int timeImage reference, the sort type text, an
 * int checkGou reference and a selection flag.
 */
package com.jallero.shop.entity;

public class WeiDianChoiceSortEntity {
	/**判断是否选中*/
	private boolean flag;
	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	/**时间图标*/
	private int timeImage;
	/**排序类型*/
	private String sortType;
	/**勾*/
	private int checkGou;
	/**
	 * The flag is not a parameter and starts false.
	 */
	public WeiDianChoiceSortEntity(int timeImage, String sortType,
			int checkGou) {
		super();
		this.timeImage = timeImage;
		this.sortType = sortType;
		this.checkGou = checkGou;
	}
	
	public int getTimeImage() {
		return timeImage;
	}
	public void setTimeImage(int timeImage) {
		this.timeImage = timeImage;
	}
	public String getSortType() {
		return sortType;
	}
	public void setSortType(String sortType) {
		this.sortType = sortType;
	}
	public int getCheckGou() {
		return checkGou;
	}
	public void setCheckGou(int checkGou) {
		this.checkGou = checkGou;
	}
	
}
