/*
 * Models an order both ways. To submit, callers fill the user, products, invoice, shipping,
 * payments, addition, delivery and promotions, then call toString to get the JSON body. For
 * viewing, the setters also take the server's order ID, total, status and trace. toString turns
 * each part into JSON text through JsonUtil, reparses it into a JSONObject or JSONArray and nests
 * it under the field's name, so the result is one object rather than strings of JSON. The nested
 * static classes are plain getter/setter beans whose getters shape that JSON.
 */
package com.jallero.trade;

import com.jallero.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单: 提交订单时由各部分组装, 查看订单详情时由服务器返回的数据填充.
 * toString() is the JSON of the order to submit; each part is written through its getters.
 */
public class Order {
	/**
	 * Order ID, total, status and trace are not written by toString; they only hold data read back
	 * for display.
	 */
	private String orderId;
	private float orderTotalMoney;
	private OrderUser orderUser;
	/**
	 * Products, payments and promotions are arrays, serialised as JSON arrays; the other parts are
	 * single objects.
	 */
	private OrderProduct[] orderProducts;
	private OrderInvoice orderInvoice;
	private OrderShipping orderShipping;
	/**
	 * More than one payment can be recorded, each with its own amount in paymentSum.
	 */
	private OrderPayment[] orderPayments;
	private OrderAddition orderAddition;
	private OrderDelivery orderDelivery;
	private OrderPromotion[] orderPromotions;
	private OrderStatus orderStatus;
	private OrderTrace[] orderTrace;

	public String getOrderId() { return orderId; }
	public void setOrderId(String orderId) { this.orderId = orderId; }
	public float getOrderTotalMoney() { return orderTotalMoney; }
	public void setOrderTotalMoney(float orderTotalMoney) { this.orderTotalMoney = orderTotalMoney; }
	public OrderUser getOrderUser() { return orderUser; }
	public void setOrderUser(OrderUser orderUser) { this.orderUser = orderUser; }
	/**
	 * Array getters and setters hand over the array itself, not a copy, so later edits to it
	 * change the next toString output.
	 */
	public OrderProduct[] getOrderProducts() { return orderProducts; }
	public void setOrderProducts(OrderProduct[] orderProducts) { this.orderProducts = orderProducts; }
	public OrderInvoice getOrderInvoice() { return orderInvoice; }
	public void setOrderInvoice(OrderInvoice orderInvoice) { this.orderInvoice = orderInvoice; }
	public OrderShipping getOrderShipping() { return orderShipping; }
	public void setOrderShipping(OrderShipping orderShipping) { this.orderShipping = orderShipping; }
	public OrderPayment[] getOrderPayments() { return orderPayments; }
	public void setOrderPayments(OrderPayment[] orderPayments) { this.orderPayments = orderPayments; }
	public OrderAddition getOrderAddition() { return orderAddition; }
	public void setOrderAddition(OrderAddition orderAddition) { this.orderAddition = orderAddition; }
	public OrderDelivery getOrderDelivery() { return orderDelivery; }
	public void setOrderDelivery(OrderDelivery orderDelivery) { this.orderDelivery = orderDelivery; }
	public OrderPromotion[] getOrderPromotions() { return orderPromotions; }
	public void setOrderPromotions(OrderPromotion[] orderPromotions) { this.orderPromotions = orderPromotions; }
	public OrderStatus getOrderStatus() { return orderStatus; }
	public void setOrderStatus(OrderStatus orderStatus) { this.orderStatus = orderStatus; }
	public OrderTrace[] getOrderTrace() { return orderTrace; }
	public void setOrderTrace(OrderTrace[] orderTrace) { this.orderTrace = orderTrace; }

	@Override
	public String toString() {
		try {
			// Built fresh on each call, so changes to any part show up the next time toString
			// runs.
			JSONObject jo = new JSONObject();
			// BeanToJSON returns text; wrapping it in new JSONObject nests a real object, whereas
			// putting the string directly would send an escaped string value.
			jo.put("orderUser", new JSONObject(JsonUtil.BeanToJSON(orderUser)));
			// The same applies to arrays: the text from BeanArrayToJSON is reparsed into a
			// JSONArray.
			jo.put("orderProducts", new JSONArray(JsonUtil.BeanArrayToJSON(orderProducts)));
			jo.put("orderInvoice", new JSONObject(JsonUtil.BeanToJSON(orderInvoice)));
			jo.put("orderShipping", new JSONObject(JsonUtil.BeanToJSON(orderShipping)));
			jo.put("orderPayments", new JSONArray(JsonUtil.BeanArrayToJSON(orderPayments)));
			jo.put("orderAddition", new JSONObject(JsonUtil.BeanToJSON(orderAddition)));
			jo.put("orderDelivery", new JSONObject(JsonUtil.BeanToJSON(orderDelivery)));
			jo.put("orderPromotions", new JSONArray(JsonUtil.BeanArrayToJSON(orderPromotions)));
			// Returns compact JSON text with the eight parts as keys.
			return jo.toString();
		} catch (JSONException e) {
			// Any JSONException from any part discards the whole order and yields an empty object,
			// so a partly built order is never returned.
			return "{}";
		}
	}

	/**
	 * Who places the order: user ID and name, plus the token and session ID sent with the
	 * submission.
	 */
	public static class OrderUser {
		private int userId;
		private String userName;
		private String token;
		private String sessionId;

		public int getUserId() { return userId; }
		public void setUserId(int userId) { this.userId = userId; }
		public String getUserName() { return userName; }
		public void setUserName(String userName) { this.userName = userName; }
		public String getToken() { return token; }
		public void setToken(String token) { this.token = token; }
		public String getSessionId() { return sessionId; }
		public void setSessionId(String sessionId) { this.sessionId = sessionId; }
	}

	/**
	 * One ordered line: product identity and image, sale and purchase prices, quantity, chosen
	 * spec and SKU, points needed, the isExchangePoint flag, promotion ID, and the commentable and
	 * sunSingle flags.
	 */
	public static class OrderProduct {
		private int productId;
		private String productName;
		private String productImg;
		private float salePrice;
		private float purchasePrice;
		/**
		 * Quantity is an int with no bounds check here; a zero or negative value is sent as set.
		 */
		private int qty;
		private String specLabel;
		private String skuCode;
		private int needPoints;
		private boolean isExchangePoint;
		/**
		 * promotionId is an ID only; promotion details travel separately in the order's
		 * orderPromotions array.
		 */
		private int promotionId;
		private boolean commentable;
		private boolean sunSingle;

		public int getProductId() { return productId; }
		public void setProductId(int productId) { this.productId = productId; }
		/**
		 * String overload for IDs arriving as text: "123" sets 123, while a non-numeric or empty
		 * string throws NumberFormatException and leaves the old value.
		 */
		public void setProductId(String productId) { this.productId = Integer.parseInt(productId); }
		public String getProductName() { return productName; }
		public void setProductName(String productName) { this.productName = productName; }
		public String getProductImg() { return productImg; }
		public void setProductImg(String productImg) { this.productImg = productImg; }
		public float getSalePrice() { return salePrice; }
		public void setSalePrice(float salePrice) { this.salePrice = salePrice; }
		public float getPurchasePrice() { return purchasePrice; }
		public void setPurchasePrice(float purchasePrice) { this.purchasePrice = purchasePrice; }
		public int getQty() { return qty; }
		public void setQty(int qty) { this.qty = qty; }
		public String getSpecLabel() { return specLabel; }
		public void setSpecLabel(String specLabel) { this.specLabel = specLabel; }
		public String getSkuCode() { return skuCode; }
		public void setSkuCode(String skuCode) { this.skuCode = skuCode; }
		public int getNeedPoints() { return needPoints; }
		public void setNeedPoints(int needPoints) { this.needPoints = needPoints; }
		public boolean getIsExchangePoint() { return isExchangePoint; }
		public void setIsExchangePoint(boolean isExchangePoint) { this.isExchangePoint = isExchangePoint; }
		public int getPromotionId() { return promotionId; }
		public void setPromotionId(int promotionId) { this.promotionId = promotionId; }
		public boolean getCommentable() { return commentable; }
		public void setCommentable(boolean commentable) { this.commentable = commentable; }
		public boolean getSunSingle() { return sunSingle; }
		public void setSunSingle(boolean sunSingle) { this.sunSingle = sunSingle; }
	}

	/**
	 * Invoice choice: IDs of the invoice, its type and its title record, plus the title and
	 * content texts.
	 */
	public static class OrderInvoice {
		private int invoiceID;
		private int invoiceType;
		private int invoiceTitleID;
		private String title;
		private String content;

		public int getInvoiceID() { return invoiceID; }
		public void setInvoiceID(int invoiceID) { this.invoiceID = invoiceID; }
		public int getInvoiceType() { return invoiceType; }
		public void setInvoiceType(int invoiceType) { this.invoiceType = invoiceType; }
		public int getInvoiceTitleID() { return invoiceTitleID; }
		public void setInvoiceTitleID(int invoiceTitleID) { this.invoiceTitleID = invoiceTitleID; }
		public String getTitle() { return title; }
		public void setTitle(String title) { this.title = title; }
		public String getContent() { return content; }
		public void setContent(String content) { this.content = content; }
	}

	/**
	 * Chosen shipping method and its fee; the fee is a double, while the order's other money
	 * fields are float.
	 */
	public static class OrderShipping {
		private int shippingId;
		private String shippingName;
		private double shippingFee;

		public int getShippingId() { return shippingId; }
		public void setShippingId(int shippingId) { this.shippingId = shippingId; }
		public String getShippingName() { return shippingName; }
		public void setShippingName(String shippingName) { this.shippingName = shippingName; }
		public double getShippingFee() { return shippingFee; }
		public void setShippingFee(double shippingFee) { this.shippingFee = shippingFee; }
	}

	/**
	 * One payment line; an order holds an array of these, each with its own ID, name, amount and
	 * pay code.
	 */
	public static class OrderPayment {
		private int paymentId;
		private String paymentName;
		private float paymentSum;
		/**
		 * online is a Boolean object, so it can be null when not known, unlike the primitive flags
		 * elsewhere.
		 */
		private Boolean online;
		private String payCode;

		public int getPaymentId() { return paymentId; }
		public void setPaymentId(int paymentId) { this.paymentId = paymentId; }
		public String getPaymentName() { return paymentName; }
		public void setPaymentName(String paymentName) { this.paymentName = paymentName; }
		public float getPaymentSum() { return paymentSum; }
		public void setPaymentSum(float paymentSum) { this.paymentSum = paymentSum; }
		public Boolean getOnline() { return online; }
		public void setOnline(Boolean online) { this.online = online; }
		public String getPayCode() { return payCode; }
		public void setPayCode(String payCode) { this.payCode = payCode; }
	}

	/**
	 * Order remark and money totals (product sum, shipping fee and overall sum), each as set by
	 * the caller; nothing here adds them up.
	 */
	public static class OrderAddition {
		private String orderRemark;
		private float orderProductSum;
		private float orderShippingFee;
		private float orderSum;

		public String getOrderRemark() { return orderRemark; }
		public void setOrderRemark(String orderRemark) { this.orderRemark = orderRemark; }
		public float getOrderProductSum() { return orderProductSum; }
		public void setOrderProductSum(float orderProductSum) { this.orderProductSum = orderProductSum; }
		public float getOrderShippingFee() { return orderShippingFee; }
		public void setOrderShippingFee(float orderShippingFee) { this.orderShippingFee = orderShippingFee; }
		public float getOrderSum() { return orderSum; }
		public void setOrderSum(float orderSum) { this.orderSum = orderSum; }
	}

	/**
	 * Delivery address of the order, with the same region pairs as ModifyDelivery but an int
	 * deliveryId.
	 */
	public static class OrderDelivery {
		private int deliveryId;
		private String consignee;
		private int provinceId;
		private String provinceName;
		private int cityId;
		private String cityName;
		private int districtId;
		private String districtName;
		private String street;
		/**
		 * Contact fields are plain strings: zip code, mobile, landline and email, none parsed.
		 */
		private String zipCode;
		private String mobile;
		private String tel;
		private String email;

		public int getDeliveryId() { return deliveryId; }
		public void setDeliveryId(int deliveryId) { this.deliveryId = deliveryId; }
		public String getConsignee() { return consignee; }
		public void setConsignee(String consignee) { this.consignee = consignee; }
		public int getProvinceId() { return provinceId; }
		public void setProvinceId(int provinceId) { this.provinceId = provinceId; }
		public String getProvinceName() { return provinceName; }
		public void setProvinceName(String provinceName) { this.provinceName = provinceName; }
		public int getCityId() { return cityId; }
		public void setCityId(int cityId) { this.cityId = cityId; }
		public String getCityName() { return cityName; }
		public void setCityName(String cityName) { this.cityName = cityName; }
		public int getDistrictId() { return districtId; }
		public void setDistrictId(int districtId) { this.districtId = districtId; }
		public String getDistrictName() { return districtName; }
		public void setDistrictName(String districtName) { this.districtName = districtName; }
		public String getStreet() { return street; }
		public void setStreet(String street) { this.street = street; }
		public String getZipCode() { return zipCode; }
		public void setZipCode(String zipCode) { this.zipCode = zipCode; }
		public String getMobile() { return mobile; }
		public void setMobile(String mobile) { this.mobile = mobile; }
		public String getTel() { return tel; }
		public void setTel(String tel) { this.tel = tel; }
		public String getEmail() { return email; }
		public void setEmail(String email) { this.email = email; }
	}

	/**
	 * One promotion applied to the order, with ID, name, type text, code and discount.
	 */
	public static class OrderPromotion {
		private int promotionId;
		private String promotionName;
		private String promotionType;
		private String promotionCode;
		/**
		 * discount is a double, unlike the float money fields of the order.
		 */
		private double discount;

		public int getPromotionId() { return promotionId; }
		public void setPromotionId(int promotionId) { this.promotionId = promotionId; }
		public String getPromotionName() { return promotionName; }
		public void setPromotionName(String promotionName) { this.promotionName = promotionName; }
		/**
		 * promotionType and promotionCode are strings passed through unchanged.
		 */
		public String getPromotionType() { return promotionType; }
		public void setPromotionType(String promotionType) { this.promotionType = promotionType; }
		public String getPromotionCode() { return promotionCode; }
		public void setPromotionCode(String promotionCode) { this.promotionCode = promotionCode; }
		public double getDiscount() { return discount; }
		public void setDiscount(double discount) { this.discount = discount; }
	}

	/**
	 * 订单状态: orderStatus, payStatus and deliveryStatus codes as the server sends them.
	 */
	public static class OrderStatus {
		/**
		 * Each code is a plain int with no checks or constants here, so callers compare against
		 * the server's values themselves.
		 */
		private int orderStatus;
		private int payStatus;
		private int deliveryStatus;

		public int getOrderStatus() { return orderStatus; }
		public void setOrderStatus(int orderStatus) { this.orderStatus = orderStatus; }
		public int getPayStatus() { return payStatus; }
		public void setPayStatus(int payStatus) { this.payStatus = payStatus; }
		public int getDeliveryStatus() { return deliveryStatus; }
		public void setDeliveryStatus(int deliveryStatus) { this.deliveryStatus = deliveryStatus; }
	}

	/**
	 * 订单跟踪: one step of the order's trace, its time and text.
	 */
	public static class OrderTrace {
		/**
		 * The time is kept as text as received and never parsed, so trace order is the array
		 * order.
		 */
		private String time;
		private String content;

		public String getTime() { return time; }
		public void setTime(String time) { this.time = time; }
		public String getContent() { return content; }
		public void setContent(String content) { this.content = content; }
	}
}
