/*
 * Holds one selectable mode option: two int image references, imgPhoto and checkSmallPhoto, its
 * label text and a selected flag.
 */
package com.jallero.shop.entity;

public class WeiDianModeEntity {
	
	/**
	 * Starts unselected; the constructor never sets it and only setSelected changes it.
	 */
	private boolean selected = false;
	private int imgPhoto;
	private int checkSmallPhoto;
	private String modeTextString;
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	/**
	 * Arguments are stored unchanged in declaration order.
	 */
	public WeiDianModeEntity(int imgPhoto, int checkSmallPhoto,
			String modeTextString) {
		super();
		this.imgPhoto = imgPhoto;
		this.checkSmallPhoto = checkSmallPhoto;
		this.modeTextString = modeTextString;
	}
	
	public int getImgPhoto() {
		return imgPhoto;
	}
	public void setImgPhoto(int imgPhoto) {
		this.imgPhoto = imgPhoto;
	}
	public int getCheckSmallPhoto() {
		return checkSmallPhoto;
	}
	public void setCheckSmallPhoto(int checkSmallPhoto) {
		this.checkSmallPhoto = checkSmallPhoto;
	}
	public String getModeTextString() {
		return modeTextString;
	}
	public void setModeTextString(String modeTextString) {
		this.modeTextString = modeTextString;
	}
	
}
