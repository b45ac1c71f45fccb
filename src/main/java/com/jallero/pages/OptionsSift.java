/*
 * Holds one filter group: its id, name, selected flag and a map from item id to ItemsSift.
 * getItems returns the stored map itself, so changes made through it change the group, and it is
 * null until setItems is called.
 */
package com.jallero.pages;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 筛选组: a named group of ItemsSift keyed by item id.
 */
public class OptionsSift implements Serializable {
	private static final long serialVersionUID = 1L;
	private String groupId;
	private String groupName;
	private boolean selected;
	private HashMap<String, ItemsSift> items;

	public String getGroupId() { return groupId; }
	public void setGroupId(String groupId) { this.groupId = groupId; }
	public String getGroupName() { return groupName; }
	public void setGroupName(String groupName) { this.groupName = groupName; }
	public boolean isSelected() { return selected; }
	public void setSelected(boolean selected) { this.selected = selected; }
	public HashMap<String, ItemsSift> getItems() { return items; }
	public void setItems(HashMap<String, ItemsSift> items) { this.items = items; }
}
