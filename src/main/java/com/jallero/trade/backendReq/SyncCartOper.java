/*
 * Sends one cart operation to the cartOper backend, such as add, remove, change amount or clear.
 * On a 200 response it feeds the returned cart state into a ShoppingCartChange. The optional
 * watcher is attached first, before any change is applied. The response timestamp is always
 * recorded. The order promotion is stored or removed depending on its id, and product promotions
 * are collected into a map keyed by product id and handed over in one call.
 */
package com.jallero.trade.backendReq;

import android.content.Context;
import android.util.Log;

import com.jallero.core.BackendReq;
import com.jallero.pages.LoginPage;
import com.jallero.trade.ProductPromotion;
import com.jallero.trade.ShoppingCartChange;
import com.jallero.trade.ShoppingCartObserver;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>标题: SyncCartOper</p>
 * <p>功能: 购物车操作，包含添加、删除、修改等同步处理</p>
 */
public class SyncCartOper extends BackendReq {

	private static final long serialVersionUID = 1L;
	
	//后台交易类型
	public static final String CART_OPER = "cartOper";
	
	//操作类型
	static public final String CART_ADD = "add"; //添加
	static public final String CART_REMOVE = "remove"; //移除
	static public final String CART_CHANGE = "change"; //修改数量 
	static public final String CART_CLEAR = "clear"; //清空购物车
	
	/**
	 * Null unless setWatcher was called; when null, no observer is registered on the change
	 * object.
	 */
	private ShoppingCartObserver cartWatcher;
	
	/**
	 * 构造方法
	 * @param ctx 上下文
	 * @param oper 操作类型
	 * @param productId 产品ID
	 * @param promotionId 促销ID
	 * @param amount 数量
	 */
	public SyncCartOper(Context ctx, String oper, int productId, int promotionId, int amount) {
		// The body has the same user fields as the cart sync, plus the operation. For example,
		// oper add, productId 5, promotionId 0 and amount 2 append
		// ..."oper":"add","productId":5,"promotionId":0,"amount":2}.
		super(ctx, CART_OPER);
		setScope("operCart");
		putParams("ver", "1.1");
		StringBuilder params = new StringBuilder();
		params.append("{\"userId\":");
		params.append(LoginPage.getUserid(ctx));
		params.append(",\"userName\":\"");
		params.append(LoginPage.getUsername(ctx));
		params.append("\",\"token\":\"");
		params.append(LoginPage.getUserToken(ctx));
		params.append("\",\"oper\":\"");
		params.append(oper);
		params.append("\",\"productId\":");
		params.append(productId);
		params.append(",\"promotionId\":");
		params.append(promotionId);
		params.append(",\"amount\":");
		params.append(amount);
		params.append("}");
		putParams("param", params.toString());
	}
	
	/**
	 * Must be set before the response arrives, since the callback reads the field only once.
	 */
	public void setWatcher(ShoppingCartObserver cartWatcher) {
		this.cartWatcher = cartWatcher;
	}

	/**
	 * 回调方法
	 * @param RespCode 响应代码
	 * @param RespJSON 响应内容
	 */
	@Override
	protected void callBack(int RespCode, String RespJSON) {
		/*
	     * 回调函数
	     */
		Log.i(CART_OPER, "code " + RespCode + " json " + RespJSON);
		
		if(RespCode == 200) {
			// A fresh change object is made for each response, and the watcher is added before any
			// of the calls below.
			ShoppingCartChange cartChange = new ShoppingCartChange(context);
			if(this.cartWatcher != null) {
				cartChange.addObserver(cartWatcher); //监听购物车变化
			}
			
			JSONObject data;
			try {
				data = new JSONObject(RespJSON);
				JSONObject jo = data.getJSONObject("data");
				// The timestamp is required: if it is missing, the JSONException skips every later
				// step.
				String lastModifiedTime = jo.getString("timestamp");
				cartChange.setLastModifiedTime(lastModifiedTime);
				if(jo.has("orderPromotionId")) {
					int orderPromotionId = jo.getInt("orderPromotionId");
					String promotionTips = jo.getString("tips");
					float discount = (float) jo.getDouble("discount");
					// An id above zero stores the promotion, while 0 or below removes it. For
					// example, orderPromotionId 0 clears the stored promotion, though tips and
					// discount must still be present.
					if(orderPromotionId > 0) {
						cartChange.setCartPromotionInfo(orderPromotionId, promotionTips, discount);
					} else {
						cartChange.removeCartPromotionInfo();
					}
				}
				
				if(jo.has("productPromotions")) {
					JSONArray pp = jo.getJSONArray("productPromotions");
					if(pp != null) {
						HashMap<Integer, ProductPromotion> productPromotions = new HashMap<Integer, ProductPromotion>();
						// isNull(0) is true both for an empty array and for a null first element.
						// In either case an empty map is passed, so the change handler gets called
						// with no promotions.
						if(!pp.isNull(0)) {
							int l = pp.length();
							for(int i=0;i<l;i++) {
								JSONObject pico = pp.getJSONObject(i);
								ProductPromotion productPromotion = new ProductPromotion();
								productPromotion.setProductId(pico.getInt("productId"));
								productPromotion.setPromotionId(pico.getInt("promotionId"));
								productPromotion.setPromotionInfo(pico.getString("promotionInfo"));
								// purchasePrice is read as a string and parsed. A non-numeric
								// value throws NumberFormatException, which this catch does not
								// handle.
								productPromotion.setPurchasePrice(Float.parseFloat(pico.getString("purchasePrice")));
								// A later entry with the same productId replaces the earlier one.
								productPromotions.put(pico.getInt("productId"), productPromotion);
							}
							cartChange.productPromotionChange(productPromotions);
						} else {
							cartChange.productPromotionChange(productPromotions);
						}
					}
				}					
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
