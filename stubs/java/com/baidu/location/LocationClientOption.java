// Stand-in for Baidu location: client options; only the scan span changes what the stand-in does.
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy
	}

	private int scanSpan;

	public void setLocationMode(LocationMode mode) {}
	public void setCoorType(String coorType) {}
	public void setIsNeedAddress(boolean need) {}
	public void setOpenGps(boolean open) {}

	public void setScanSpan(int span) {
		scanSpan = span;
	}

	public int getScanSpan() {
		return scanSpan;
	}
}
