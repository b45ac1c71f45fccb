/*
 * Reuses CategoryPage for category 0. setPageID runs after super, so the home page id is the one
 * kept.
 */
package com.jallero.pages;

import android.content.Context;

/**
 * 分类首页: the top-level categories (categoryId "0"), read like any CategoryPage.
 */
public class HomePage extends CategoryPage {

	public HomePage() {
	}

	public HomePage(Context ctx) {
		super(ctx, "0");
		setPageID(Page.HOME_PAGE);
	}
}
