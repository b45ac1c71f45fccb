/*
 * Opens the local_cart database at version 1 and builds its schema by running the create statement
 * of each Table registered in CartContentProvider. It also shows the stored cart quantity on a
 * badge TextView.
 */
package com.jallero.shop.contentprovider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.view.View;
import android.widget.TextView;

import com.jallero.core.StoreHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * 本地购物车初始化数据库
 *
 */
public class CartHelper extends SQLiteOpenHelper {

	private static final String CART_DBNAME = "local_cart";
	private static final int CART_CURVER = 1;
	
	
	public CartHelper(Context context) {
		super(context, CART_DBNAME, null, CART_CURVER);
	}
	
	//创建本地购物车表
	@Override
	public void onCreate(SQLiteDatabase db) {
		HashMap<String, Table> tables = CartContentProvider.getTables();
		Set<String> tableKey = tables.keySet();
		Iterator<String> iterator = tableKey.iterator();
		String key;
		while(iterator.hasNext()) {
			key = iterator.next();
			db.execSQL((tables.get(key)).createTableSQL());
		}
	}

	/**
	 * Whatever their names, the second parameter is the old version and the third the new one; the
	 * same create statements are rerun and nothing is dropped.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int newVer, int oldVer) {
		
		HashMap<String, Table> tables = CartContentProvider.getTables();
		Set<String> tableKey = tables.keySet();
		Iterator<String> iterator = tableKey.iterator();
		String key;
		while(iterator.hasNext()) {
			key = iterator.next();
			db.execSQL((tables.get(key)).createTableSQL());
		}
	}
	
	public void executeSQL(SQLiteDatabase db, String sql){
		db.execSQL(sql);
	}
	
	/** 初始时显示购物车图标上加购物车数量
	 * @param view image.TextView
	 */
	public void showCartNumbers(Context context, TextView view){
		// Reads "qty" from StoreHelper: 1 to 9 shows as is, 10 or more shows "9+", and zero or
		// less hides the view; e.g. 12 shows "9+".
		int cartNums = new StoreHelper(context).getInteger("qty");
		if(cartNums>0 && cartNums<10){
			view.setText(cartNums+"");
			view.setVisibility(View.VISIBLE);
		}else if(cartNums>9){
			view.setText("9+");
			view.setVisibility(View.VISIBLE);
		}else{
			view.setVisibility(View.GONE);
		}
	}
}
