// Stand-in for Tencent Beacon's Qimei: the device id the Beacon stand-in computes.
package com.tencent.beacon.qimei;

public class Qimei {
	private final String qimeiNew;

	public Qimei(String qimeiNew) {
		this.qimeiNew = qimeiNew;
	}

	public String getQimeiNew() {
		return qimeiNew;
	}
}
