package com.jallero.partner.sinaweibo;

import android.os.Bundle;

/**
 * Four ways a Weibo dialog can end; the notes below say each runs on the UI thread.
 */
public interface WeiboDialogListener {
	/*
	 * called when complete, run in UI thread
	 */
	public void onComplete(Bundle values);

	/*
	 * called on dialog error. run in UI thread.
	 */
	public void onError(DialogError e);

	/*
	 * just cancel dialog. run in UI thread
	 */
	public void onCancel();

	/*
	 * called on a Weibo exception. run in UI thread.
	 */
	public void onWeiboException(WeiboException e);
}
