// Stand-in for the Weibo SDK: no Weibo app, so every share comes back to the app cancelled, as the Weibo client answers:
// to the activity of the app that declares ACTION (handleWeiboResponse reads the outcome).
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.constant.WBConstants;

public class WeiboShareSDK {
	private static final String ACTION = "com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY";
	private static final String ERRCODE = "_weibo_resp_errcode";

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {
			@Override
			public boolean registerApp() {
				return true;
			}

			@Override
			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
				if (intent == null || !intent.hasExtra(ERRCODE)) {
					return false;
				}
				BaseResponse resp = new BaseResponse();
				resp.errCode = intent.getIntExtra(ERRCODE, 0);
				handler.onResponse(resp);
				return true;
			}

			@Override
			public boolean sendRequest(final Activity activity, SendMultiMessageToWeiboRequest request, AuthInfo authInfo, String token, WeiboAuthListener listener) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						activity.startActivity(new Intent(ACTION).setPackage(activity.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
								.putExtra(ERRCODE, WBConstants.ErrorCode.ERR_CANCEL));
					}
				});
				return false;
			}
		};
	}
}
