// Stand-in for Tencent Midas pay: how a payment ended (code 0 paid, 2 cancelled, -1 failed); no field is null.
package com.tencent.openmidas.api;

public class OpenMidasResponseInfo {
	private final int resultCode;
	private final String resultMsg, innerCode, appMetadata, payMethod;

	OpenMidasResponseInfo(int resultCode, String resultMsg, String innerCode, String appMetadata, String payMethod) {
		this.resultCode = resultCode;
		this.resultMsg = resultMsg;
		this.innerCode = innerCode;
		this.appMetadata = appMetadata == null ? "" : appMetadata;
		this.payMethod = payMethod;
	}

	public int getResultCode() {
		return resultCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public String getInnerCode() {
		return innerCode;
	}

	public String getAppMetadata() {
		return appMetadata;
	}

	public String getPayMethod() {
		return payMethod;
	}
}
