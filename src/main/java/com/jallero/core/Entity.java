/*
 * A table name plus an ordered map of column values, used as a generic row.
 */
package com.jallero.core;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One row of a table: the table name and its column values.
 */
public class Entity {

	private String identifer;

	/**
	 * LinkedHashMap keeps columns in first-insertion order; setting a column again replaces its
	 * value without moving it, and getFieldsMap hands out this live map.
	 */
	private Map<String, Object> fields = new LinkedHashMap<String, Object>();

	public Entity(String identifer) {
		this.identifer = identifer;
	}

	public String getIdentifer() {
		return identifer;
	}

	public void setFieldValue(String field, Object value) {
		fields.put(field, value);
	}

	public Object getFieldValue(String field) {
		return fields.get(field);
	}

	public Map<String, Object> getFieldsMap() {
		return fields;
	}
}
