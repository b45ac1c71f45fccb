/*
 * A mutable record of one shaken prize. It serves both for the server's reply and for rows of the
 * local history table. Nothing here checks that showType is one of the known types.
 */
package com.jallero.trade;

/**
 * 摇一摇结果: one prize drawn by a shake (type SHAKE_PRODUCT, SHAKE_COUPON or SHAKE_PONITS), as the
 * "shake_content" answer gives it and as ShakeHistory keeps it in t_shake. deal is 0 until the prize
 * is claimed (1); createTime is in milliseconds.
 */
public class Shake {
	private int userId;
	private String showType;
	private int showId;
	private String showText;
	/**
	 * Held as a double; ShakeHistory stores it as Double.toString and parses it back with
	 * Double.parseDouble.
	 */
	private double showAmount;
	private String showImg;
	private String description;
	/**
	 * The key ShakeHistory uses to look up a shake and to mark it claimed; several rows may share
	 * one applyId.
	 */
	private String applyId;
	private int deal;
	/**
	 * addShakeHistory overwrites this field with the current time, so a value a caller sets before
	 * storing is lost.
	 */
	private long createTime;

	/**
	 * All fields start at 0 or null; ShakeHistory returns such an empty Shake when no row matches.
	 */
	public Shake() {
	}

	public int getUserId() { return userId; }
	public void setUserId(int userId) { this.userId = userId; }
	public String getShowType() { return showType; }
	public void setShowType(String showType) { this.showType = showType; }
	public int getShowId() { return showId; }
	public void setShowId(int showId) { this.showId = showId; }
	public String getShowText() { return showText; }
	public void setShowText(String showText) { this.showText = showText; }
	public double getShowAmount() { return showAmount; }
	public void setShowAmount(double showAmount) { this.showAmount = showAmount; }
	public String getShowImg() { return showImg; }
	public void setShowImg(String showImg) { this.showImg = showImg; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getApplyId() { return applyId; }
	public void setApplyId(String applyId) { this.applyId = applyId; }
	public int getDeal() { return deal; }
	public void setDeal(int deal) { this.deal = deal; }
	public long getCreateTime() { return createTime; }
	public void setCreateTime(long createTime) { this.createTime = createTime; }
}
