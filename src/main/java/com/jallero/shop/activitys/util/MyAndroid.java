package com.jallero.shop.activitys.util;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.jallero.shop.activitys.Product_detailsActivity;

/**
 * 网页里的js通过名为“android”的对象调用：android.showProduct(商品id) 打开商品详情，
 * android.goBack() 关闭当前页面。
 */
public class MyAndroid {
	private Activity activity;

	public MyAndroid(Activity activity) {
		this.activity = activity;
	}

	@JavascriptInterface
	public void showProduct(String productId) {
		Intent intent = new Intent(activity, Product_detailsActivity.class);
		intent.putExtra("productId", productId);
		activity.startActivity(intent);
	}

	@JavascriptInterface
	public void goBack() {
		activity.finish();
	}
}
