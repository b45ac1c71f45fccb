/*
 * Asks the shoppingCart backend for the cart view and, on a 200 response, replaces every row of
 * the local t_cart table with the returned product list. The constructor sends the last sync time,
 * read from a private store named cart_change_time, as the since value. The callback writes the
 * summary timestamp back into that same store, so the next request sends it. When the summary
 * carries tips and a positive discount, it also saves the order promotion there. The database is
 * opened before parsing and closed in finally.
 */
package com.jallero.trade.backendReq;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jallero.core.BackendReq;
import com.jallero.core.DBHelper;
import com.jallero.core.Entity;
import com.jallero.core.StoreHelper;
import com.jallero.pages.LoginPage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>标题: SyncCartBackend</p>
 * <p>功能: 通过后台同步购物车数据到客户端</p>
 */
public class SyncCartBackend extends BackendReq {

	private static final long serialVersionUID = 1L;
	
	//购物车变更时间
	public static final String CART_CHANGE_TIME = "cart_change_time";
	
	//后台交易类型
	public static final String CART_GET = "shoppingCart";
	
	/**
	 * 构造方法
	 * @param ctx 上下文
	 */
	public SyncCartBackend(Context ctx) {
		super(ctx, CART_GET);
		setScope("getCartView");
		putParams("ver", "1.1");
		// The request body is built by hand as JSON: userId goes in unquoted as a number, and the
		// other fields are quoted strings, giving for example
		// {"userId":7,"userName":"u","token":"t","since":"..."}.
		StringBuilder params = new StringBuilder();
		params.append("{\"userId\":");
		params.append(LoginPage.getUserid(ctx));
		params.append(",\"userName\":\"");
		params.append(LoginPage.getUsername(ctx));
		params.append("\",\"token\":\"");
		params.append(LoginPage.getUserToken(ctx));
		params.append("\",\"since\":\"");
		// When no sync time has been stored yet, getLastModifiedTime turns the null into an empty
		// string, so since is still sent.
		params.append(getLastModifiedTime());
		params.append("\"}");
		putParams("param", params.toString());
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
		Log.i(CART_GET, "code " + RespCode + " json " + RespJSON);
		
		// Any code other than 200 leaves t_cart and the stored times untouched.
		if(RespCode == 200) {
			SQLiteDatabase db = DBHelper.openDB();
			// Old rows are cleared before the response is parsed. A response that fails part way
			// leaves only the rows inserted before the failure.
			db.execSQL("DELETE FROM t_cart");
			try {
				JSONObject data = new JSONObject(RespJSON);
				JSONObject jo = data.getJSONObject("data");
				JSONArray products = jo.getJSONArray("products");
				
				int length = products.length(); //获取产品长度  
				for (int i = 0; i < length; i ++) {
					JSONObject product = products.getJSONObject(i);
					Entity entity = new Entity("t_cart");
					entity.setFieldValue("productId", product.getInt("productId"));
					// Every synced row gets product type 1, whatever the response holds.
					entity.setFieldValue("productType", 1);
					entity.setFieldValue("sessionId", DBHelper.getDeviceSession(context));
					entity.setFieldValue("amount", product.getInt("amount"));
					entity.setFieldValue("productName", product.getString("productName"));
					entity.setFieldValue("productImg", product.getString("productImg"));
					// Market and sale prices are stored as whatever JSON type the response holds,
					// without conversion.
					entity.setFieldValue("marketPrice", product.get("marketPrice"));
					entity.setFieldValue("salePrice", product.get("salePrice"));
					// Going through toString lets purchasePrice arrive as either a JSON number or
					// a numeric string, for example "12.5" becomes 12.5f. A non-numeric value
					// throws NumberFormatException, which the generic catch swallows.
					entity.setFieldValue("purchasePrice", Float.parseFloat(product.get("purchasePrice").toString()));
					entity.setFieldValue("skuCode", product.getString("skuCode"));
					entity.setFieldValue("specLabel", product.getString("specLabel"));
					entity.setFieldValue("createTime", product.getString("createTime"));
					entity.setFieldValue("promotionId", product.getString("promotionId"));	
					entity.setFieldValue("promotionTips", product.getString("promotionTips"));
					entity.setFieldValue("points", product.getString("needPoints"));
					// The modified time is the local insert time in milliseconds, not a time from
					// the server.
					entity.setFieldValue("modifiedTime", Long.toString(System.currentTimeMillis()));
					DBHelper.insert(entity, db);
				}
				
				//将变更时间记录到共享属性中
				JSONObject cartSummary = jo.getJSONObject("summary");
				// The sync time is saved only after all products are inserted. If any product
				// fails, the old since value is sent again next time.
				String lastTime = cartSummary.getString("timestamp");
				setLastModifiedTime(lastTime);
				// Once tips is present, orderPromotionId and discount must be present too, or a
				// JSONException skips the rest.
				if(cartSummary.has("tips")) {
					
					int orderPromotionId = cartSummary.getInt("orderPromotionId");
					String promotionTips = cartSummary.getString("tips");
					float discount = (float) cartSummary.getDouble("discount");
					// A discount of zero or less leaves any previously stored promotion in place
					// rather than clearing it.
					if(discount > 0) {
						setCartPromotionInfo(orderPromotionId, promotionTips, discount);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}catch (Exception e) {
			} finally {
				DBHelper.closeDB(db);
			}
		}
	}
	
	/**
	 * 获取最后一次更新时间
	 * @return
	 */
	private String getLastModifiedTime() {
		StoreHelper store = new StoreHelper(context, CART_CHANGE_TIME, Context.MODE_PRIVATE);
		String lastTime = store.getString("cart_last_modified_time");
		return lastTime == null ? "" : lastTime;
	}
	
	/**
	 * 设置最后一次更新时间
	 * @param time
	 */
	private void setLastModifiedTime(String time) {
		StoreHelper store = new StoreHelper(context, CART_CHANGE_TIME, Context.MODE_PRIVATE);
		store.setString("cart_last_modified_time", time);
	}
	
	/**
	 * The three promotion keys share the cart_change_time store with the sync time.
	 */
	private void setCartPromotionInfo(int promotionId, String promotionTips, float discount) {
		StoreHelper store = new StoreHelper(context, CART_CHANGE_TIME, Context.MODE_PRIVATE);
		store.setInteger("cart_promotion_id", promotionId);
		store.setString("cart_promotion_tips", promotionTips);
		store.setFloat("cart_promotion_discount", discount);
	}
}
