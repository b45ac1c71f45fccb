/*
 * Keeps a context and a favorites flag; the flag is a Boolean object, so it stays null until set.
 */
package com.jallero.trade;

import android.content.Context;

/**
 * 收藏: whether the product shown is in the user's favorites.
 */
public class Favorites {
	private Context context;
	private Boolean isFavorites;

	public Favorites(Context context) {
		this.context = context;
	}

	public void setIsFavorites(Boolean isFavorites) {
		this.isFavorites = isFavorites;
	}
}
