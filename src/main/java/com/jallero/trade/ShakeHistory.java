/*
 * Stores shaken prizes in the local t_shake table through DBHelper and reads them back as Shake
 * objects. Every query selects the same COLUMNS list and toShakes reads the fields by those names,
 * so the two must be changed together. Rows come back newest first by createTime, with rowid as a
 * tie-break for shakes stored in the same millisecond. The insert stamps the time and resets deal
 * itself, so whatever the caller set in those two fields is overwritten.
 */
package com.jallero.trade;

import android.content.Context;

import com.jallero.core.DBHelper;
import com.jallero.core.Entity;

/**
 * 我的摇一摇记录: the prizes shaken on this device, kept in t_shake, newest first. deal is 0 until
 * the prize is claimed (1).
 */
public class ShakeHistory {
	/**
	 * Shared by the INSERT and every SELECT; its order must match the ten placeholders and the
	 * argument array in addShakeHistory.
	 */
	private static final String COLUMNS = "userId,showType,showId,showText,showAmount,showImg,description,applyId,deal,createTime";

	private DBHelper db;

	/**
	 * Only keeps the helper; the database is opened by the first call, so an activity may create
	 * this in a field initializer.
	 */
	public ShakeHistory(Context context) {
		db = new DBHelper(context);
	}

	/**
	 * 添加摇一摇记录: stored with the time now and deal 0.
	 */
	public void addShakeHistory(Shake shake) {
		// This changes the caller's Shake, so after the call that object carries the stored time
		// and deal 0.
		shake.setCreateTime(System.currentTimeMillis());
		shake.setDeal(0);
		// Every value is bound as a String, numbers included; toShakes parses them back from
		// Strings.
		db.execute("INSERT INTO t_shake (" + COLUMNS + ") VALUES (?,?,?,?,?,?,?,?,?,?)",
				new String[] {Integer.toString(shake.getUserId()), shake.getShowType(), Integer.toString(shake.getShowId()),
						shake.getShowText(), Double.toString(shake.getShowAmount()), shake.getShowImg(), shake.getDescription(),
						shake.getApplyId(), Integer.toString(shake.getDeal()), Long.toString(shake.getCreateTime())});
	}

	/**
	 * The time of the latest shake in milliseconds, 0 when there is none.
	 */
	public long getCreateTime() {
		Entity[] rows = db.query("SELECT MAX(createTime) AS createTime FROM t_shake", null);
		// Both checks matter: no row and a null MAX value each give 0. MAX over an empty table
		// returns one row whose value is null.
		String time = rows.length == 0 ? null : (String) rows[0].getFieldValue("createTime");
		return time == null ? 0 : Long.parseLong(time);
	}

	/**
	 * The shake with this applyId (the latest if several); never null: a Shake with deal 0 when
	 * there is none.
	 */
	public Shake getItemShake(String applyId) {
		// A null applyId returns an empty Shake without touching the database.
		if (applyId == null) {
			return new Shake();
		}
		Shake[] shakes = toShakes(db.query("SELECT " + COLUMNS + " FROM t_shake WHERE applyId=? ORDER BY createTime DESC, rowid DESC",
				new String[] {applyId}));
		// When several rows share the applyId, the ordering makes the first element the newest.
		return shakes.length == 0 ? new Shake() : shakes[0];
	}

	/**
	 * 已领取: marks the shake with this applyId as claimed.
	 */
	public void updateShakeDeal(String applyId) {
		// Marks every row carrying this applyId; when no row matches, the update changes nothing
		// and reports nothing.
		db.execute("UPDATE t_shake SET deal=1 WHERE applyId=?", new String[] {applyId});
	}

	/**
	 * The shakes of one type (SHAKE_PRODUCT, SHAKE_COUPON, SHAKE_PONITS), newest first.
	 */
	public Shake[] getShake(String type) {
		return toShakes(db.query("SELECT " + COLUMNS + " FROM t_shake WHERE showType=? ORDER BY createTime DESC, rowid DESC",
				new String[] {type}));
	}

	/**
	 * All shakes, newest first.
	 */
	public Shake[] getShake() {
		// Returns an empty array, never null, when the table has no rows.
		return toShakes(db.query("SELECT " + COLUMNS + " FROM t_shake ORDER BY createTime DESC, rowid DESC", null));
	}

	/**
	 * Each numeric column is parsed from a String; a null or non-numeric value throws, for example
	 * Integer.parseInt(null) throws NumberFormatException, and the whole read fails.
	 */
	private static Shake[] toShakes(Entity[] rows) {
		Shake[] shakes = new Shake[rows.length];
		for (int i = 0; i < rows.length; i++) {
			shakes[i] = new Shake();
			shakes[i].setUserId(Integer.parseInt((String) rows[i].getFieldValue("userId")));
			shakes[i].setShowType((String) rows[i].getFieldValue("showType"));
			shakes[i].setShowId(Integer.parseInt((String) rows[i].getFieldValue("showId")));
			shakes[i].setShowText((String) rows[i].getFieldValue("showText"));
			shakes[i].setShowAmount(Double.parseDouble((String) rows[i].getFieldValue("showAmount")));
			shakes[i].setShowImg((String) rows[i].getFieldValue("showImg"));
			shakes[i].setDescription((String) rows[i].getFieldValue("description"));
			shakes[i].setApplyId((String) rows[i].getFieldValue("applyId"));
			shakes[i].setDeal(Integer.parseInt((String) rows[i].getFieldValue("deal")));
			shakes[i].setCreateTime(Long.parseLong((String) rows[i].getFieldValue("createTime")));
		}
		return shakes;
	}
}
