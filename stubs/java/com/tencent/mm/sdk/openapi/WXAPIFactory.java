// Stand-in for the WeChat SDK: no WeChat app, so nothing is ever sent and nothing gets paid.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return false;
			}

			@Override
			public boolean sendReq(PayReq req) {
				Log.i("wechat", "pay request not sent: " + req.prepayId);
				return false;
			}
		};
	}
}
