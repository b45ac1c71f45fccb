/*
 * Base for requests run by BackendThreadExecutor: the executor calls callBack on its worker thread
 * and then moves status from 0 to 1. Subclasses store their outcome with setReqResult for readers
 * on other threads.
 */
package com.jallero.core;

import android.content.Context;

/**
 * A request run in the background by BackendThreadExecutor. The serial names the trade type;
 * status is 0 while pending, 1 when answered, 2 when it failed.
 */
public abstract class BackendReq extends ServiceRequest {

	private static final long serialVersionUID = 1L;

	private String serial;

	/**
	 * Volatile because the worker thread writes it and other threads poll it; a subclass may set
	 * it in callBack, and the executor then leaves that value in place.
	 */
	protected volatile int status = 0;

	private volatile Object reqResult;

	public BackendReq(Context context, String serial) {
		super(context);
		this.serial = serial;
	}

	public String getSerial() {
		return serial;
	}

	public int getStatus() {
		return status;
	}

	public Object getReqResult() {
		return reqResult;
	}

	protected void setReqResult(Object reqResult) {
		this.reqResult = reqResult;
	}

	/**
	 * @param respCode the reply's "code" (the HTTP status when the body has none)
	 * @param respJson the reply body, null when there is none
	 */
	protected abstract void callBack(int respCode, String respJson);
}
