/*
 * Holds one selectable filter choice as plain fields: id, name, position and selected flag. It is
 * Serializable, so an OptionsSift holding it can be serialized whole.
 */
package com.jallero.pages;

import java.io.Serializable;

/**
 * 筛选项: one choice of an OptionsSift group.
 */
public class ItemsSift implements Serializable {
	private static final long serialVersionUID = 1L;
	private String itemId;
	private String itemName;
	private int index;
	private boolean selected;

	public String getItemId() { return itemId; }
	public void setItemId(String itemId) { this.itemId = itemId; }
	public String getItemName() { return itemName; }
	public void setItemName(String itemName) { this.itemName = itemName; }
	public void setIndex(int index) { this.index = index; }
	public boolean isSelected() { return selected; }
	public void setSelected(boolean selected) { this.selected = selected; }
}
