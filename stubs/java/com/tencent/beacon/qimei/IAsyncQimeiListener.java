// Stand-in for Tencent Beacon's Qimei: told the device id once Beacon has one.
package com.tencent.beacon.qimei;

public interface IAsyncQimeiListener {
	void onQimeiDispatch(Qimei qimei);
}
