/*
 * Turns any Observable notification into a broadcast with action "com.jallero.cart.notify" and
 * type CART_ORDER_PROMOTION_CHANGED, ignoring the source and argument, so receivers learn the cart
 * changed.
 */
package com.jallero.trade;

import android.content.Context;
import android.content.Intent;

import java.util.Observable;
import java.util.Observer;

public class ShoppingCartObserver implements Observer {
	private Context context;
	
	public ShoppingCartObserver(Context context) {
		super();
		
		this.context = context;
	}

	@Override
	public void update(Observable observer, Object param) {
		Intent broadCart = new Intent();
		broadCart.setAction("com.jallero.cart.notify");
		broadCart.putExtra("type", ShoppingCartChange.CART_ORDER_PROMOTION_CHANGED);
		context.sendBroadcast(broadCart);
	}
}
