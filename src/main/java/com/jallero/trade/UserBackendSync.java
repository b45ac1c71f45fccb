/*
 * Decides which user data requests run when a sync starts. Each true flag makes synBackend push
 * one request object onto the application's backend sequence, in the fixed order cart, latest
 * order, default address, favorites. Cart, order and address are on by default and favorites is
 * off, so the setters must be called before synBackend to change what is pushed.
 */
package com.jallero.trade;

import android.content.Context;

import com.jallero.shop.application.ShopApplication;
import com.jallero.trade.backendReq.SyncCartBackend;
import com.jallero.trade.backendReq.SyncFavoritesBackend;
import com.jallero.trade.backendReq.SyncGetDefaultDelivery;
import com.jallero.trade.backendReq.SyncOrderRelBackend;

/**
 * 用户的后台同步
 *
 */
public class UserBackendSync {
	
	private Context context;
	
	/**
	 * 刷购物车
	 */
	private boolean syncCart = true;
	
	
	/**
	 * 同步用户最近的订单信息
	 */
	private boolean syncLastOrder = true;
	
	/**
	 * 获取用户的默认配送地址
	 */
	private boolean syncDefaultAddr = true;
	
	/**
	 *  获取用户收藏
	 */
	private boolean syncUserFavorite = false;
	
	public UserBackendSync(Context context) {
		super();
		this.context = context;
	}
	
	public boolean isSyncCart() {
		return syncCart;
	}

	public void setSyncCart(boolean syncCart) {
		this.syncCart = syncCart;
	}

	public boolean isSyncLastOrder() {
		return syncLastOrder;
	}

	public void setSynLastOrder(boolean synLastOrder) {
		this.syncLastOrder = synLastOrder;
	}

	public boolean isSyncDefaultAddr() {
		return syncDefaultAddr;
	}

	public void setSyncDefaultAddr(boolean syncDefaultAddr) {
		this.syncDefaultAddr = syncDefaultAddr;
	}

	public boolean isSyncUserFavorite() {
		return syncUserFavorite;
	}

	public void setSyncUserFavorite(boolean syncUserFavorite) {
		this.syncUserFavorite = syncUserFavorite;
	}

	/**
	 * 用户进行后台同步
	 */
	public void synBackend() {
		// Each request is built with this object's context; a second call to synBackend pushes
		// every enabled request again.
		if (this.syncCart) {
			SyncCartBackend cart = new SyncCartBackend(this.context);
			ShopApplication.getApplicationInstance().pushBackendSequence(cart);
		}
		
		if (this.syncLastOrder) {
			SyncOrderRelBackend orderRel = new SyncOrderRelBackend(this.context);
			ShopApplication.getApplicationInstance().pushBackendSequence(orderRel);
		}
		
		if(this.syncDefaultAddr) {
			SyncGetDefaultDelivery delivery = new SyncGetDefaultDelivery(context);
			ShopApplication.getApplicationInstance().pushBackendSequence(delivery);
		}
		
		if(this.syncUserFavorite) {
			SyncFavoritesBackend favoritesBackend = new SyncFavoritesBackend(context);
			ShopApplication.getApplicationInstance().pushBackendSequence(favoritesBackend);
		}
	}
}
