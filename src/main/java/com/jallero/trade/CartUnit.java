/*
 * Wraps one database Entity row; the static factory is the only code that sets it.
 */
package com.jallero.trade;

import com.jallero.core.Entity;

/**
 * 购物车中的一行: one t_cart row as read from the database.
 */
public class CartUnit {
	private Entity row;

	public static CartUnit CartUnitFromEntity(Entity entity) {
		CartUnit unit = new CartUnit();
		unit.row = entity;
		return unit;
	}
}
