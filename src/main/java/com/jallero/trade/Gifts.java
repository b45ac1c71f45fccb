/*
 * Value object for one exchangeable gift, carrying product identity, picture, size and colour
 * (each as an ID plus a display name), stock and point cost. Setters fill it, and writeToParcel
 * with CREATOR lets an array of them cross between screens.
 */
package com.jallero.trade;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 宁卡积分兑换礼品: one gift of the points exchange list, passed on in "giftList".
 */
public class Gifts implements Parcelable {
	private String productId;
	private String productName;
	private String productPicture;
	private int sizeID;
	private String productSize;
	private int colorID;
	private String productColor;
	/**
	 * Stock and point cost are kept as strings, exactly as set.
	 */
	private String inventory;
	private String integration;

	public void setProductId(String productId) { this.productId = productId; }
	public void setProductName(String productName) { this.productName = productName; }
	public void setProductPicture(String productPicture) { this.productPicture = productPicture; }
	public void setSizeID(int sizeID) { this.sizeID = sizeID; }
	public void setProductSize(String productSize) { this.productSize = productSize; }
	public void setColorID(int colorID) { this.colorID = colorID; }
	public void setProductColor(String productColor) { this.productColor = productColor; }
	public void setInventory(String inventory) { this.inventory = inventory; }
	public void setIntegration(String integration) { this.integration = integration; }

	public String getProductId() { return productId; }
	public String getProductName() { return productName; }
	public String getProductPicture() { return productPicture; }
	public String getProductSize() { return productSize; }
	public String getProductColor() { return productColor; }
	public String getInventory() { return inventory; }
	public String getIntegration() { return integration; }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(productId);
		dest.writeString(productName);
		dest.writeString(productPicture);
		dest.writeInt(sizeID);
		dest.writeString(productSize);
		dest.writeInt(colorID);
		dest.writeString(productColor);
		dest.writeString(inventory);
		dest.writeString(integration);
	}

	public static final Parcelable.Creator<Gifts> CREATOR = new Parcelable.Creator<Gifts>() {
		@Override
		public Gifts createFromParcel(Parcel source) {
			// Fields are assigned directly, so the setters are bypassed when rebuilding.
			Gifts o = new Gifts();
			o.productId = source.readString();
			o.productName = source.readString();
			o.productPicture = source.readString();
			o.sizeID = source.readInt();
			o.productSize = source.readString();
			o.colorID = source.readInt();
			o.productColor = source.readString();
			o.inventory = source.readString();
			o.integration = source.readString();
			return o;
		}

		@Override
		public Gifts[] newArray(int size) {
			return new Gifts[size];
		}
	};
}
