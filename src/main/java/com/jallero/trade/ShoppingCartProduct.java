/*
 * Carries one cart line's display and price fields between Android components as a Parcelable. A
 * Parcel is read by position, so writeToParcel and CREATOR.createFromParcel must handle fields in
 * the same order: id, name, image, market price, purchase price, amount, needed points, spec
 * label, promotion id, tips. A new field has to be added at the same position in both methods, or
 * every later field is read from the wrong bytes.
 */
package com.jallero.trade;

import android.os.Parcel;
import android.os.Parcelable;

public class ShoppingCartProduct implements Parcelable {
	/**
	 * Held as a String here, while ShoppingCart works with int product ids.
	 */
	private String productID;
	private String productName;
	private String productImg;
	private float marketPrice;
	private float purchasePrice;
	private int amount;
	private int needPoints;
	private String specLabel;
	private int promotionId;
	private String promotionTips;
	private String skuCode;
	
	
	public String getSkuCode() {
		return skuCode;
	}

	public void setSkuCode(String skuCode) {
		this.skuCode = skuCode;
	}

	public String getProductID() {
		return productID;
	}

	public void setProductID(String productID) {
		this.productID = productID;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductImg() {
		return productImg;
	}

	public void setProductImg(String productImg) {
		this.productImg = productImg;
	}

	public float getMarketPrice() {
		return marketPrice;
	}

	public void setMarketPrice(float marketPrice) {
		this.marketPrice = marketPrice;
	}

	public float getPurchasePrice() {
		return purchasePrice;
	}

	public void setPurchasePrice(float purchasePrice) {
		this.purchasePrice = purchasePrice;
	}
	
	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public int getNeedPoints() {
		return needPoints;
	}

	public void setNeedPoints(int needPoints) {
		this.needPoints = needPoints;
	}

	public String getSpecLabel() {
		return specLabel;
	}

	public void setSpecLabel(String specLabel) {
		this.specLabel = specLabel;
	}
	
	public int getPromotionId() {
		return promotionId;
	}

	public void setPromotionId(int promotionId) {
		this.promotionId = promotionId;
	}

	public String getPromotionTips() {
		return promotionTips;
	}

	public void setPromotionTips(String promotionTips) {
		this.promotionTips = promotionTips;
	}
	
	@Override
	public int describeContents() {
		// No file descriptors are written, so no special content flags are reported.
		return 0;
	}
	
	public static final Parcelable.Creator<ShoppingCartProduct> CREATOR = new Parcelable.Creator<ShoppingCartProduct>() {
		@Override
		public ShoppingCartProduct createFromParcel(Parcel source) {
			// Built with the implicit no-argument constructor and filled through the private
			// fields directly, which works because CREATOR is nested in the class.
			ShoppingCartProduct cartProduct = new ShoppingCartProduct();
			cartProduct.productID = source.readString();
			cartProduct.productName = source.readString();
			cartProduct.productImg = source.readString();
			cartProduct.marketPrice = source.readFloat();
			cartProduct.purchasePrice = source.readFloat();
			cartProduct.amount = source.readInt();
			cartProduct.needPoints = source.readInt();
			cartProduct.specLabel = source.readString();
			cartProduct.promotionId = source.readInt();
			cartProduct.promotionTips = source.readString();
			return cartProduct;
		}
		
		@Override
		public ShoppingCartProduct[] newArray(int size) {
			// Used by the Parcel framework to make typed arrays; every element starts as null.
			return new ShoppingCartProduct[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// flags is not consulted; every field is written on each call.
		dest.writeString(productID);
		dest.writeString(productName);
		dest.writeString(productImg);
		dest.writeFloat(marketPrice);
		dest.writeFloat(purchasePrice);
		dest.writeInt(amount);
		dest.writeInt(needPoints);
		dest.writeString(specLabel);
		dest.writeInt(promotionId);
		dest.writeString(promotionTips);
	}
}
