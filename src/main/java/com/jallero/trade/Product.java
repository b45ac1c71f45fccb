/*
 * Holds the details of one product as plain fields: prices, stock, description text, album image
 * paths, related product ids, promotions and a per-colour breakdown of sizes. Every value comes in
 * through its own setter, and no method checks or derives anything, so any array or spec list the
 * caller never sets stays null. Buying with points is described by three separate fields: the
 * flag, the points needed and the points price.
 */
package com.jallero.trade;

import java.util.List;
import java.util.Map;

/**
 * 商品详情: filled from the product detail reply; the browser history keeps id, name and first
 * album image.
 */
public class Product {
	private int productID;
	private String productName;
	private float marketPrice;
	private float salePrice;
	private int stock;
	private String productDetail;
	private int parentColor;
	/**
	 * getDisplayAlbum returns this same array rather than a copy, so a caller that changes an
	 * element also changes this product's album.
	 */
	private String[] displayAlbum;
	/**
	 * Product ids held as an int array exactly as handed to setRecommend; nothing here reads or
	 * checks them.
	 */
	private int[] recommend;
	private Promotion[] promotion;
	/**
	 * Boxed Boolean, so it stays null rather than false until setIsPoints is called; code that
	 * unboxes it before then throws NullPointerException.
	 */
	private Boolean isPoints;
	private int needpoints;
	private float pointPrice;
	/**
	 * One entry per colour; each entry carries its own colorProductId next to this object's
	 * productID.
	 */
	private ProductSpec[] productSpec;

	public int getProductID() { return productID; }
	public void setProductID(int productID) { this.productID = productID; }
	public String getProductName() { return productName; }
	public void setProductName(String productName) { this.productName = productName; }
	public float getMarketPrice() { return marketPrice; }
	public void setMarketPrice(float marketPrice) { this.marketPrice = marketPrice; }
	public float getSalePrice() { return salePrice; }
	public void setSalePrice(float salePrice) { this.salePrice = salePrice; }
	public void setStock(int stock) { this.stock = stock; }
	public String getProductDetail() { return productDetail; }
	public void setProductDetail(String productDetail) { this.productDetail = productDetail; }
	public int getParentColor() { return parentColor; }
	public void setParentColor(int parentColor) { this.parentColor = parentColor; }
	public String[] getDisplayAlbum() { return displayAlbum; }
	public void setDisplayAlbum(String[] displayAlbum) { this.displayAlbum = displayAlbum; }
	public void setRecommend(int[] recommend) { this.recommend = recommend; }
	public Promotion[] getPromotion() { return promotion; }
	public void setPromotion(Promotion[] promotion) { this.promotion = promotion; }
	public void setIsPoints(Boolean isPoints) { this.isPoints = isPoints; }
	public void setNeedpoints(int needpoints) { this.needpoints = needpoints; }
	public void setPointPrice(float pointPrice) { this.pointPrice = pointPrice; }
	public ProductSpec[] getProductSpec() { return productSpec; }
	public void setProductSpec(ProductSpec[] productSpec) { this.productSpec = productSpec; }

	/**
	 * 商品规格: one colour (its own product id and image) with its sizes; each size map holds
	 * productId, size, stock, sku, salePrice, marketPrice and optionally isFavorite.
	 */
	public static class ProductSpec {
		private String color;
		private String colorImgUrl;
		private int colorProductId;
		/**
		 * Values are typed Object, so whoever reads a size map must cast each entry to the type
		 * that was stored.
		 */
		private List<Map<String, Object>> size;

		public String getColor() { return color; }
		public void setColor(String color) { this.color = color; }
		public String getColorImgUrl() { return colorImgUrl; }
		public void setColorImgUrl(String colorImgUrl) { this.colorImgUrl = colorImgUrl; }
		public int getColorProductId() { return colorProductId; }
		public void setColorProductId(int colorProductId) { this.colorProductId = colorProductId; }
		public List<Map<String, Object>> getSize() { return size; }
		public void setSize(List<Map<String, Object>> size) { this.size = size; }
	}
}
