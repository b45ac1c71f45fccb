/*
 * A serializable holder for one goods entry: image, name, model, price and listing time as text,
 * sales and favourite counts, a checked flag, product id and share image. No serialVersionUID is
 * declared, so the stream id is computed from the class shape and changes when fields change.
 * There is no validation.
 */
package com.jallero.shop.entity;

import java.io.Serializable;

/* 我的商品实体类*/
public class MyGoodsEntity implements Serializable {
	//商品图片
	private String GoodsImg;
	//商品名称
	private String GoodsName;
	//商品型号
	private String GoodsModel;
	//商品单价
	private String GoodsPrice;
	//销量
	private int GoodsSellNumber;
	//收藏数量
	private int GoodsCollectNumber;
	//上架时间
	private String GoddsAddTime;
	//商品是否被选中
	private boolean isChecked;
	
	private int productId;
	
	private String shareImage;

	
	public MyGoodsEntity() {
		super();
	}
	/**
	 * Arguments are stored unchanged in declaration order; price and add time stay unparsed
	 * strings.
	 */
	public MyGoodsEntity(String goodsImg, String goodsName, String goodsModel,
			String goodsPrice, int goodsSellNumber, int goodsCollectNumber,
			String goddsAddTime, boolean isChecked, int productId, String shareImage) {
		super();
		GoodsImg = goodsImg;
		GoodsName = goodsName;
		GoodsModel = goodsModel;
		GoodsPrice = goodsPrice;
		GoodsSellNumber = goodsSellNumber;
		GoodsCollectNumber = goodsCollectNumber;
		GoddsAddTime = goddsAddTime;
		this.isChecked = isChecked;
		this.productId = productId;
		this.shareImage = shareImage;
	}
	
	public String getShareImage() {
		return shareImage;
	}
	public void setShareImage(String shareImage) {
		this.shareImage = shareImage;
	}
	public int getProductId() {
		return productId;
	}
	public void setProductId(int productId) {
		this.productId = productId;
	}
	public boolean isChecked() {
		return isChecked;
	}
	/**
	 * The accessor pair is isChecked/setIsChecked, which JavaBean introspection does not treat as
	 * one property.
	 */
	public void setIsChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	public String getGoodsImg() {
		return GoodsImg;
	}
	public void setGoodsImg(String goodsImg) {
		GoodsImg = goodsImg;
	}
	public String getGoodsName() {
		return GoodsName;
	}
	public void setGoodsName(String goodsName) {
		GoodsName = goodsName;
	}
	public String getGoodsModel() {
		return GoodsModel;
	}
	public void setGoodsModel(String goodsModel) {
		GoodsModel = goodsModel;
	}
	public String getGoodsPrice() {
		return GoodsPrice;
	}
	public void setGoodsPrice(String goodsPrice) {
		GoodsPrice = goodsPrice;
	}
	public int getGoodsSellNumber() {
		return GoodsSellNumber;
	}
	public void setGoodsSellNumber(int goodsSellNumber) {
		GoodsSellNumber = goodsSellNumber;
	}
	public int getGoodsCollectNumber() {
		return GoodsCollectNumber;
	}
	public void setGoodsCollectNumber(int goodsCollectNumber) {
		GoodsCollectNumber = goodsCollectNumber;
	}
	public String getGoddsAddTime() {
		return GoddsAddTime;
	}
	public void setGoddsAddTime(String goddsAddTime) {
		GoddsAddTime = goddsAddTime;
	}

}
