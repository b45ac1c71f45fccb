/*
 * Applies promotion updates to the cart and tells registered observers through
 * java.util.Observable. The order promotion's id, tips and discount are kept in the
 * "cart_change_time" preference store, where ShoppingCart's static getters read them back. Product
 * promotions are written into the t_cart rows instead. Each promotion method ends with setChanged
 * followed by notifyObservers, because Observable only calls its observers after setChanged.
 */
package com.jallero.trade;

import android.content.Context;

import com.jallero.core.DBHelper;
import com.jallero.core.StoreHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;

/**
 * 购物车发生变化时,通知观察者
 *
 */

public class ShoppingCartChange extends Observable {
	private Context context;
	
	// the promotion of order has changed.
	public static final int CART_ORDER_PROMOTION_CHANGED = 1;
	
	// the promotion of some product has changed.
	public static final int CART_PRODUCT_PROMOTION_CHANGED = 2;
	
	public ShoppingCartChange(Context ctx) {
		this.context = ctx;
	}
	
	/**
	 * Stores the string exactly as given and notifies no observers.
	 */
	public void setLastModifiedTime(String time) {
		//设置购物车内商品的最后修改时间
		StoreHelper sh = new StoreHelper(context,"cart_change_time",Context.MODE_PRIVATE);
		sh.setString("cart_last_modified_time", time);
	}
	
	
	/**
	 * 保存订单的促销活动
	 * 1.保存到sharedpreference中
	 * 2.通知宿主进行刷新(使用监听者模式)
	 * @param promotionId
	 */
	public void setCartPromotionInfo(int promotionId,String promotionTips,float discount) {
		StoreHelper sh = new StoreHelper(context,"cart_change_time",Context.MODE_PRIVATE);
		sh.setInteger("cart_promotion_id", promotionId);
		sh.setString("cart_promotion_tips", promotionTips);
		sh.setFloat("cart_promotion_discount", discount);
		
		setChanged();
		notifyObservers();
	}
	
	/**
	 * 去掉订单的促销活动
	 * 1.从sharedpreference中删除
	 * 2.通知宿主进行刷新(使用监听者模式)
	 */
	public void removeCartPromotionInfo() {
		StoreHelper sh = new StoreHelper(context,"cart_change_time",Context.MODE_PRIVATE);
		sh.remove("cart_promotion_id");
		sh.remove("cart_promotion_tips");
		sh.remove("cart_promotion_discount");
		
		setChanged();
		notifyObservers();
	}
	
	/**
	 * 更新商品的促销活动
	 * 1.先清除购物车内所有商品的促销，成交价恢复为销售价，再写入新的商品促销
	 * 2.通知宿主进行刷新(使用监听者模式)
	 */
	public void productPromotionChange(HashMap<Integer,ProductPromotion> pp) {
		// Step one resets each cart line: NULL promotion fields and the line's salePrice as
		// purchasePrice, matched by productId alone, so rows of every session and type with that
		// id are reset.
		CartSummary cartsummary = new CartSummary(context);
		DBHelper db = new DBHelper(context);
		ArrayList<HashMap<String, Object>> goods = cartsummary.getGoods();
		
		for(int i = 0;i<goods.size();i++){
			// promotionId and promotionTips stay null
			String[] params = new String[4];
			// Values become strings by concatenation, so a missing key is written as the text
			// "null".
			params[2] = "" + goods.get(i).get("salePrice");
			params[3] = "" + goods.get(i).get("productId");
			db.execute("UPDATE t_cart SET promotionId=?,promotionTips=?,purchasePrice=? WHERE productId=?",
					params);		}
		
		// With an empty map only the reset happens, so purchase prices fall back to sale prices.
		// Otherwise each entry sets its promotion id, info and price on the rows whose id comes
		// from the ProductPromotion itself, not from the map key.
		if(pp.size()!=0){
		for (Integer productId : pp.keySet()) {
			ProductPromotion p = pp.get(productId);
			db.execute("UPDATE t_cart SET promotionId=?,promotionTips=?,purchasePrice=? WHERE productId=?",
					new String[]{
					Integer.toString(p.getPromotionId()),
					p.getPromotionInfo(),
					Float.toString(p.getPurchasePrice()),
					Integer.toString(p.getProductId())
				});
		}
		}
		setChanged();
		// The map reaches each observer's update as its argument.
		notifyObservers(pp);
	}
	
}
