/*
 * Runs one background thread that blocks on the application's queue and executes each request in
 * turn for as long as the service lives.
 */
package com.jallero.shop.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.jallero.core.BackendReq;
import com.jallero.shop.application.ShopApplication;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 后台请求服务: takes the BackendReqs queued with ShopApplication.pushBackendSequence, in order,
 * and hands each to the application's BackendThreadExecutor.
 */
public class BackendReqService extends Service {

	private Thread worker;

	@Override
	public void onCreate() {
		super.onCreate();
		final ShopApplication app = ShopApplication.getApplicationInstance();
		final LinkedBlockingQueue<BackendReq> sequence = app.getBackendSequence();
		worker = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {
						// take() waits while the queue is empty, so the thread idles without
						// polling, and requests run one at a time in queue order.
						app.executeBackendReq(sequence.take());
					}
				} catch (InterruptedException e) {
					// onDestroy stops the worker
				}
			}
		}, "BackendReqService");
		worker.start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed, which starts a
		// new worker in onCreate.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		worker.interrupt();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
