// Stand-in for Tencent Midas pay: told how a payment ended.
package com.tencent.openmidas.api;

public interface IOpenMidasCallback {
	void midasPayCallback(OpenMidasResponseInfo response);
}
