/*
 * An immutable pair of district id and name, built by AreaParser from each areas entry.
 */
package com.jallero.shop.parser;

/**
 * 县区: one district of a city in the bundled area list.
 */
public class Area {
	private int areaId;
	private String area;

	public Area(int areaId, String area) {
		this.areaId = areaId;
		this.area = area;
	}

	public int getAreaId() {
		return areaId;
	}

	public String getArea() {
		return area;
	}
}
