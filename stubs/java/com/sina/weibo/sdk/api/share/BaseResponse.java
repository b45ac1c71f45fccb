// Stand-in for the Weibo SDK: a share result (errCode is a WBConstants.ErrorCode).
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
	public int errCode;
}
