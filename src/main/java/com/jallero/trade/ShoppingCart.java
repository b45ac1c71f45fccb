/*
 * Keeps the current device session's shopping cart in the local t_cart table and mirrors each
 * change to the backend. One lazily created instance holds the DBHelper, the context and a
 * ShoppingCartObserver. The add, remove, changeAmount and clear methods first write the local rows
 * and then queue a SyncCartOper, carrying that observer, through the application's backend request
 * runner. Rows are matched by session id, product id and product type, with 1 used for ordinary
 * goods and 4 for point goods. Read methods list or sum the session's rows, and static helpers
 * read the order promotion kept in the "cart_change_time" preference store.
 */
package com.jallero.trade;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.jallero.core.DBHelper;
import com.jallero.core.Entity;
import com.jallero.core.StoreHelper;
import com.jallero.pages.CartOper;
import com.jallero.shop.application.ShopApplication;
import com.jallero.trade.backendReq.SyncCartOper;

import java.util.ArrayList;
import java.util.HashMap;

public class ShoppingCart {
	private DBHelper db;
	private Context context;
	private ShoppingCartObserver watcher;
	/**
	 * Shared by every caller of getShoppingCartInstance, so the DBHelper, context and observer are
	 * fixed by whichever context arrived first.
	 */
	private static ShoppingCart shoppingCartInstance = null;
	
	private ShoppingCart(Context cxt){
		db = new DBHelper(cxt);
		context = cxt;
		watcher = new ShoppingCartObserver(context);
	}
	
	/**
	 * Only the first call's context is used; later calls return the same instance whatever context
	 * they pass.
	 */
	public static ShoppingCart getShoppingCartInstance(Context ctx) {		
		if(shoppingCartInstance == null) shoppingCartInstance = new ShoppingCart(ctx);
		return shoppingCartInstance;
	};
	
	/**
	 * Affects only SyncCartOper requests queued after this call, since each request receives the
	 * watcher reference at the time it is built.
	 */
	public void setWatcher(ShoppingCartObserver watcher) {
		this.watcher = watcher;
	}
	
	/**
	 * Adds amount units of an ordinary product (type 1). If the session already has a row for it,
	 * the stored amount grows, e.g. stored "3" plus 2 gives 5, and a "change" sync carrying 5 is
	 * queued. Otherwise a full row is inserted and an "add" sync carrying amount is queued. Always
	 * returns true; failures reach the caller as exceptions.
	 */
	public boolean add(BuyGoods goods, int amount) throws Exception{
		Entity product = new  Entity("t_cart");
		product.setFieldValue("productId", goods.getProductId());
		product.setFieldValue("productType", 1);
		product.setFieldValue("sessionId", db.getDeviceSession());
		
		// fetch is used as an existence probe; the later read of "amount" relies on it having
		// filled product with the stored row, whose amount is cast to String.
		if(db.fetch(product)!=null){
			String sql="UPDATE t_cart" +" SET " +
							"amount=? " +
							",modifiedTime = ? " +
						" WHERE" +
							" sessionId=? " +
						" AND" +
							" productType =? " +
						" AND" +
							" productId = ? " ;
			// Parameters follow the placeholders in order: new amount, modification time in
			// milliseconds, session, type "1", product id.
			String[] params = {
					Integer.toString(
							Integer.parseInt((String)product.getFieldValue("amount"))
							+ amount),
					Long.toString(System.currentTimeMillis()),
					db.getDeviceSession(),
					"1",
					Integer.toString(goods.getProductId())
				};
			
			db.execute(sql, params);
			
			/* 记录商品amount修改操作，向后台同步
			 */
			SyncCartOper sync = new SyncCartOper(context,"change",goods.getProductId(),
					goods.getPromotionId(), Integer.parseInt((String)product.getFieldValue("amount"))+amount);
			// The "change" request carries the new total rather than the increment, so the same
			// sum is computed again for it.
			sync.setWatcher(watcher);
			ShopApplication.getApplicationInstance().executeBackendReq(sync);
			
			
		}else{
			// New rows start with valid flag 1 and the same create and modify time; the second
			// amount assignment below writes the same value again.
			product.setFieldValue("amount", amount);
			product.setFieldValue("productName",goods.getProductName());
			product.setFieldValue("productImg",goods.getThumbPic());
			product.setFieldValue("amount",amount);
			product.setFieldValue("marketPrice", goods.getMarketPrice());
			product.setFieldValue("salePrice",goods.getSalePrice());
			product.setFieldValue("purchasePrice", goods.getPurchasePrice());
			product.setFieldValue("skuCode", goods.getSkuCode());
			product.setFieldValue("specLabel", goods.getSpecLabel());
			product.setFieldValue("promotionId", goods.getPromotionId());
			product.setFieldValue("promotionTips", goods.getPromotionTips());
			product.setFieldValue("createTime",Long.toString(System.currentTimeMillis()));
			product.setFieldValue("modifiedTime", Long.toString(System.currentTimeMillis()));
			product.setFieldValue("isValid", 1);
			
			db.insert(product);
			
			/* 记录商品add操作，向后台同步
			 */
			SyncCartOper sync = new SyncCartOper(context,"add",goods.getProductId(),
					goods.getPromotionId(), amount);
			sync.setWatcher(watcher);
			ShopApplication.getApplicationInstance().executeBackendReq(sync);
			
		}
		
		return true;
	}
	
	/**
	 * Adds a point product (type 4). A CartOper for the backend is built first, and the local row
	 * is only inserted or increased when its code id equals 200; for any other code the method
	 * returns true with the table unchanged. The Handler is passed straight to CartOper.
	 */
	public boolean addPointProduct(BuyGoods goods, int amount, Handler result) throws Exception {
		Entity product = new  Entity("t_cart");
		product.setFieldValue("productId", goods.getProductId());
		product.setFieldValue("productType", 4);
		product.setFieldValue("sessionId", db.getDeviceSession());
		
		CartOper sync = new CartOper(context, "add", goods.getProductId(), amount, 4, result);
		if (sync.getCodeId() != 200) {
			return true;
		}
		if(db.fetch(product)!=null){
			String sql="UPDATE t_cart" +" SET " +
							"amount=? " +
							",modifiedTime = ? " +
						" WHERE" +
							" sessionId=? " +
						" AND" +
							" productType =? " +
						" AND" +
							" productId = ? " ;
			// Same parameter order as in add, with product type "4".
			String[] params = {
					Integer.toString(
							Integer.parseInt((String)product.getFieldValue("amount"))
							+ amount),
					Long.toString(System.currentTimeMillis()),
					db.getDeviceSession(),
					"4",
					Integer.toString(goods.getProductId())
				};
			db.execute(sql, params);
		}else{
			product.setFieldValue("amount", amount);
			// The points column is what getCartPoints multiplies by amount.
			product.setFieldValue("points", goods.getNeedpoints());
			product.setFieldValue("productName",goods.getProductName());
			product.setFieldValue("productImg",goods.getThumbPic());
			product.setFieldValue("amount",amount);
			product.setFieldValue("marketPrice", goods.getMarketPrice());
			product.setFieldValue("salePrice",goods.getSalePrice());
			product.setFieldValue("purchasePrice", goods.getPurchasePrice());
			product.setFieldValue("skuCode", goods.getSkuCode());
			product.setFieldValue("specLabel", goods.getSpecLabel());
			product.setFieldValue("promotionId", goods.getPromotionId());
			product.setFieldValue("promotionTips", goods.getPromotionTips());
			product.setFieldValue("createTime",Long.toString(System.currentTimeMillis()));
			product.setFieldValue("modifiedTime", Long.toString(System.currentTimeMillis()));
			product.setFieldValue("isValid", 1);
			
			db.insert(product);
		}
		return true;
	}
	
	/**
	 * Returns the productType of this session's row for the product, or 0 when there is none or a
	 * read throws. The fetch probe sets no productType, so a row of any type counts; if several
	 * rows match, the last one the query returns decides the result.
	 */
	public int isExistProduct(BuyGoods goods) {
		int productType = 0;
		SQLiteDatabase dt = null;
		dt = DBHelper.openDB();
		Entity product = new  Entity("t_cart");
		
		product.setFieldValue("productId", goods.getProductId());
		product.setFieldValue("sessionId", db.getDeviceSession());
		
		try {
			if(db.fetch(product)!=null) {
				String sql = "SELECT productType FROM t_cart" +
								" WHERE" +
								" sessionId=? " +
										" AND" +
								" productId = ? " ;
			
				String[] params = {
					db.getDeviceSession(),
					Integer.toString(goods.getProductId())
				};
			
				Entity[] _products = DBHelper.query(sql, params, dt);
			
				for (Entity _product : _products) {
					productType = Integer.parseInt((_product.getFieldValue("productType")).toString());
				}
			}
			DBHelper.closeDB(dt);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return productType;
	}
	
	public boolean add(BuyGoods goods, int promotionID, int amount){

		return true;
	}
	
	/**
	 * Deletes the row matching session, product id and type, then queues a "remove" sync with
	 * promotion and amount 0. An exception from either step is printed and not rethrown, so the
	 * caller gets no failure signal.
	 */
	public void remove(int productID,int productType){
		Entity cartProudct = new  Entity("t_cart");
		
		cartProudct.setFieldValue("sessionId", db.getDeviceSession());
		cartProudct.setFieldValue("productId", Integer.toString(productID));
		cartProudct.setFieldValue("productType", productType);
		
        try {
        	 db.delete(cartProudct);
        	 /* 记录商品delete操作，向后台同步
			 */
        	 SyncCartOper sync = new SyncCartOper(context,"remove",productID,
 					0, 0);
        	 sync.setWatcher(watcher);
        	 ShopApplication.getApplicationInstance().executeBackendReq(sync);
        } catch (Exception e) {
 		   e.printStackTrace();
        }
	}
	
	/**
	 * Overwrites the amount instead of adding to it, leaves modifiedTime as it was, then queues a
	 * "change" sync with the new amount and promotion 0.
	 */
	public void changeAmount(int productId,int amount,int productType){
		String sql="UPDATE t_cart" +" SET " +
        "amount = ? " +
    " WHERE" +
        " productId = ? " +
   " AND" +
        " sessionId = ?"+
   " AND" +
   " productType= ?" 	;					
		
		String[] params = {
				Integer.toString(amount),
				Integer.toString(productId),
			    db.getDeviceSession(),
			    Integer.toString(productType)
			};
		
		db.execute(sql, params);
		
		 /* 记录商品amount变更操作，向后台同步
		 */
   	 SyncCartOper sync = new SyncCartOper(context,"change",productId,
					0, amount);
   	 sync.setWatcher(watcher);
   	 ShopApplication.getApplicationInstance().executeBackendReq(sync);
	}
	
	/**
	 * Deletes every row of the current session, whatever its type, then queues a "clear" sync with
	 * product, promotion and amount all 0.
	 */
	public void clear() {
		Entity cartProudct = new  Entity("t_cart");
		cartProudct.setFieldValue("sessionId", db.getDeviceSession());
        
        try {
        	 db.delete(cartProudct);
        	 /* 记录商品clear操作，向后台同步
			 */
        	 SyncCartOper sync = new SyncCartOper(context,"clear",0,
 					0, 0);
        	 sync.setWatcher(watcher);
        	 ShopApplication.getApplicationInstance().executeBackendReq(sync);
        } catch (Exception e) {
 		   e.printStackTrace();
        }
	}
	
	public int[] getCartProducts(){
		return null;
	}
	
	/**
	 * Returns one map per row of the session's cart, or null rather than an empty list when there
	 * are no rows. The stored points column is exposed under the key "needPoints". query returns a
	 * finished array, so the connection can be closed before the rows are mapped.
	 */
	public ArrayList<HashMap<String, Object>> getCartGoods() {
		Entity[] rs = null;
		ArrayList<HashMap<String, Object>> cartproducts = null;
		String sql = "";
		SQLiteDatabase dt = null;
		dt = DBHelper.openDB();
		
		sql = "SELECT * FROM t_cart" +
				" WHERE" +
					" sessionid=?";
		
		String[] params = {db.getDeviceSession()};
		
		rs = DBHelper.query(sql, params, dt);
		
		DBHelper.closeDB(dt);
		
		if(rs.length!=0){
			cartproducts = new ArrayList<HashMap<String, Object>>();
			
			for(Entity p : rs){
				HashMap<String, Object> proudct = new HashMap<String, Object>();
				
				proudct.put("productId",p.getFieldValue("productId"));
				proudct.put("productName",p.getFieldValue("productName"));
				proudct.put("productImg",p.getFieldValue("productImg"));
				proudct.put("amount",p.getFieldValue("amount"));
				proudct.put("marketPrice",p.getFieldValue("marketPrice"));
				proudct.put("salePrice",p.getFieldValue("salePrice"));
				proudct.put("purchasePrice",p.getFieldValue("purchasePrice"));
				proudct.put("specLabel",p.getFieldValue("specLabel"));
				proudct.put("skuCode",p.getFieldValue("skuCode"));
				proudct.put("promotionId",p.getFieldValue("promotionId"));
				proudct.put("promotionTips",p.getFieldValue("promotionTips"));
				proudct.put("needPoints",p.getFieldValue("points"));
				proudct.put("productType", p.getFieldValue("productType"));
				
				cartproducts.add(proudct);
			}
			
		}
		return cartproducts;
	}
	
	/**
	 * Reads the same rows through the instance DBHelper and converts each with
	 * CartUnit.CartUnitFromEntity; an empty cart yields an empty array, not null.
	 */
	public CartUnit[] getCartList() throws Exception{
		String sql = "SELECT * FROM t_cart" +
				" WHERE" +
					" sessionid=?";
		
		String[] params = {db.getDeviceSession()};
		
		Entity[] result = db.query(sql, params);
		
		CartUnit[] list = new CartUnit[result.length];
		
		for (int i = 0; i < result.length; i++) {
			list[i] = CartUnit.CartUnitFromEntity(result[i]);
		}
		
		return list;
	}
	
	/**
	 * Sums purchasePrice times amount over the session's rows, e.g. rows 9.5×2 and 3×1 give 22.0.
	 * The aggregate always returns one row, so index 0 exists; SUM is NULL on an empty cart, which
	 * becomes 0.
	 */
	public float getCartTotal(){
		String sql = "";
		SQLiteDatabase dt = null;
		
		dt = DBHelper.openDB();
		sql = "SELECT SUM(purchasePrice * amount) as cartTotal FROM t_cart WHERE sessionId=?";
		
		String[] params = {db.getDeviceSession()};
		
		Entity[] cartTotal = DBHelper.query(sql, params, dt);

		DBHelper.closeDB(dt);
		return (cartTotal[0].getFieldValue("cartTotal")!= null)?Float.parseFloat((String)cartTotal[0].getFieldValue("cartTotal")):0;
	}
	
	/**
	 * Same pattern for points times amount, e.g. point rows 100×2 and 50×1 give 250; an empty cart
	 * gives 0.
	 */
	public int getCartPoints() {
		String sql = "";
		SQLiteDatabase dt = null;
		
		dt = DBHelper.openDB();
		sql = "SELECT SUM(points * amount) as cartPoints FROM t_cart WHERE sessionId=?";
		
		String[] params = {db.getDeviceSession()};
		
		Entity[] cartPoints = DBHelper.query(sql, params, dt);

		DBHelper.closeDB(dt);
		return (cartPoints[0].getFieldValue("cartPoints")!= null)?Integer.parseInt((String)cartPoints[0].getFieldValue("cartPoints")):0;
	}

	/**
	 * totalItem 0 gives the total quantity and 1 the number of rows, e.g. rows with amounts 2 and
	 * 3 give 5 or 2. Any other value leaves the query text empty.
	 */
	public int getTotalCount(int totalItem) {
		String sql = "";
		SQLiteDatabase dt = null;
		
		dt = DBHelper.openDB();
		int total = 0;
		if(totalItem == 0) //购物车中购买商品的总数量
			sql = "SELECT SUM(amount) as total FROM t_cart WHERE sessionId = ?";
		else if(totalItem == 1) //购物车中购买商品种类的数量
			sql = "SELECT COUNT(*) AS total FROM t_cart WHERE sessionId = ? ";
		
		String[] params = {db.getDeviceSession()};
		Entity[] rs = DBHelper.query(sql,params,dt);
		DBHelper.closeDB(dt);
		if(rs.length !=0 )
			total = (rs[0].getFieldValue("total") != null)?Integer.parseInt((String)rs[0].getFieldValue("total")) : 0;
		
		return total;
	}
	
	/**
	 * 获取订单促销活动的id
	 * @return
	 */
	public static int getOrderPromotionId(Context context) {
		// Reads the value that ShoppingCartChange.setCartPromotionInfo stores in the same
		// preference store.
		StoreHelper sh = new StoreHelper(context,"cart_change_time",Context.MODE_PRIVATE);
		int v = sh.getInteger("cart_promotion_id");
		return v;
	}
	
	/**
	 * 获取订单促销活动的提示信息
	 * @return
	 */
	public static String getOrderPromotionTips(Context context) {
		StoreHelper sh = new StoreHelper(context,"cart_change_time",Context.MODE_PRIVATE);
		String promotion_tips = sh.getString("cart_promotion_tips");
		return promotion_tips;
	}
	
	/**
	 * Returns the discount saved by ShoppingCartChange.setCartPromotionInfo under
	 * "cart_promotion_discount".
	 */
	public static float getPromotionDiscount(Context context) {
		StoreHelper sh = new StoreHelper(context,"cart_change_time",Context.MODE_PRIVATE);
		float discount = sh.getFloat("cart_promotion_discount");
		return discount;
	}
}
