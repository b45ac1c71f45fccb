/*
 * Holds one list entry's display data: int image references for the unused and used states, a
 * label string and a boolean flag.
 */
package com.jallero.shop.entity;

public class ShoppingShowEntity {
	private int noUseImage;
	private int UsedImage;

	public String getListTypeString() {
		return listTypeString;
	}

	public void setListTypeString(String listTypeString) {
		this.listTypeString = listTypeString;
	}

	private String listTypeString;
	public boolean isFlag(){
		return flag;
	}
	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	/**
	 * Starts false; the constructor leaves it alone and only setFlag changes it.
	 */
	private boolean flag;
	
	public ShoppingShowEntity(int noUseImage, int usedImage,
			String listTypeString) {
		super();
		this.noUseImage = noUseImage;
		UsedImage = usedImage;
		this.listTypeString = listTypeString;
	}

	public int getNoUseImage() {
		return noUseImage;
	}
	public void setNoUseImage(int noUseImage) {
		this.noUseImage = noUseImage;
	}
	public int getUsedImage() {
		return UsedImage;
	}
	public void setUsedImage(int usedImage) {
		UsedImage = usedImage;
	}

	
	
	
}
