/*
 * Read-only view over the private preferences store named by SyncOrderRelBackend.ORDER_SYNC,
 * answering whether a last order exists and returning any stored value by key.
 */
package com.jallero.trade;

import android.content.Context;

import com.jallero.core.StoreHelper;
import com.jallero.trade.backendReq.SyncOrderRelBackend;

/**
 * 上次订单的配送、支付、发票信息: reads the "LastOrderRel" preferences that SyncOrderRelBackend
 * writes, under flattened keys such as "delivery.cityId" or "payment.paymentId".
 */
public class LastOrderInfo {
	private StoreHelper store;

	public LastOrderInfo(Context context) {
		store = new StoreHelper(context, SyncOrderRelBackend.ORDER_SYNC, Context.MODE_PRIVATE);
	}

	/**
	 * True once a last order's delivery has been stored.
	 */
	public boolean ifExist() {
		// The presence of the province key alone decides; other keys are not checked.
		return store.getValueByKey("delivery.provinceId") != null;
	}

	/**
	 * The stored value as it was saved (String or Integer), or null.
	 */
	public Object getLastRelByKey(String key) {
		return store.getValueByKey(key);
	}

	public static Object getLastRelByKey(String key, Context context) {
		// Builds a new store wrapper on every call, for code without an instance.
		return new LastOrderInfo(context).getLastRelByKey(key);
	}
}
