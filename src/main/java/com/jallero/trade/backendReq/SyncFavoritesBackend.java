/*
 * Fetches the user's favourites from the userFavorite backend and, on a 200 response, rebuilds
 * t_favorites from the returned list. Each row takes its userId from the response data object, not
 * from the login. createTime is converted from the text pattern yyyy-MM-dd HH:mm:ss into epoch
 * milliseconds stored as a string. Any failure while rebuilding sets status to 2.
 */
package com.jallero.trade.backendReq;

import android.content.Context;

import com.jallero.core.BackendReq;
import com.jallero.core.DBHelper;
import com.jallero.core.Entity;
import com.jallero.pages.LoginPage;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>标题: SyncFavoritesBackend</p>
 * <p>功能: 客户端与后台同步收藏夹</p>
 */
public class SyncFavoritesBackend extends BackendReq {

	private static final long serialVersionUID = 1L;
	
	//后台交易类型
	public static final String TRADETYPE = "userFavorite";

	/**
	 * 构造方法
	 * @param ctx 上下文
	 */
	public SyncFavoritesBackend(Context ctx) {
		super(ctx, TRADETYPE);
		setScope("getUserFavorite");
		StringBuilder params = new StringBuilder();
		params.append("{\"userId\":");
		params.append(LoginPage.getUserid(ctx));
		params.append(",\"userName\":\"");
		params.append(LoginPage.getUsername(ctx));
		params.append("\",\"token\":\"");
		params.append(LoginPage.getUserToken(ctx));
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
		DBHelper db = new DBHelper(context);
		// Other response codes leave the table and status unchanged.
		if(RespCode == 200) {
			try {
				//删除旧收藏夹数据
				db.execute("DELETE FROM t_favorites");
				
				// The delete above runs before parsing, so a failure mid-list leaves only the rows
				// already inserted.
				JSONObject data = new JSONObject(RespJSON);				
				JSONObject jo = data.getJSONObject("data");
				JSONArray favorites = jo.getJSONArray("favorites");
				
				int length = favorites.length(); //获取列长度  
				// The pattern is applied in the device's default time zone, so the stored
				// milliseconds depend on that zone.
				SimpleDateFormat sfDateFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				for (int i = 0; i < length; i ++) {
					JSONObject favorite = favorites.getJSONObject(i);
					Entity entity = new Entity("t_favorites");
					// The userId is read from the data object, so it is the same value for every
					// row.
					entity.setFieldValue("userId", jo.getInt("userId"));
					entity.setFieldValue("productId", favorite.getInt("productId"));
					entity.setFieldValue("productName", favorite.getString("productName"));
					entity.setFieldValue("productImg", favorite.getString("productImg"));
					// Prices are kept as strings, unlike the cart sync.
					entity.setFieldValue("marketPrice", favorite.getString("marketPrice"));
					entity.setFieldValue("salePrice", favorite.getString("salePrice"));
					
					Date date = sfDateFmt.parse(favorite.getString("createTime"));
					entity.setFieldValue("createTime", Long.toString(date.getTime()));
					db.insert(entity);
				}
			} catch (JSONException e) {
				// Both catch branches set the same status, so a JSON error, a ParseException from
				// createTime and any other exception all end the same way.
				status = 2;
			} catch (Exception e) {
				status = 2;
			}			
		}
	}
}
