/*
 * Request body for changing one delivery address: user identity and token, the address ID, a
 * modify flag choosing the action, and the address itself as consignee, region, street, zip code
 * and contacts. toString turns it into JSON.
 */
package com.jallero.trade;

import com.jallero.util.JsonUtil;

import org.json.JSONException;

/**
 * 新建、修改或删除收货地址的请求内容
 * toString() is the JSON "param" of the request (every field through its getter).
 */
public class ModifyDelivery {
	private int userId;
	private String userName;
	private String token;
	/**
	 * The address ID is a String here, while Order.OrderDelivery keeps deliveryId as an int;
	 * convert when moving values between them.
	 */
	private String deliverId;
	/**
	 * An int code picking the action of the request; its value is set by the caller and sent
	 * unchanged.
	 */
	private int modifyFlg;
	private String consignee;
	/**
	 * Each region level is a pair of numeric ID and display name; set both so they stay
	 * consistent.
	 */
	private int provinceId;
	private String provinceName;
	private int cityId;
	private String cityName;
	private int districtId;
	private String districtName;
	private String street;
	private String zipCode;
	private String mobile;
	/**
	 * Mobile and landline are separate fields, both plain strings.
	 */
	private String tel;
	private String email;

	public int getUserId() { return userId; }
	public void setUserId(int userId) { this.userId = userId; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public String getToken() { return token; }
	public void setToken(String token) { this.token = token; }
	public String getDeliverId() { return deliverId; }
	public void setDeliverId(String deliverId) { this.deliverId = deliverId; }
	public int getModifyFlg() { return modifyFlg; }
	public void setModifyFlg(int modifyFlg) { this.modifyFlg = modifyFlg; }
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

	@Override
	public String toString() {
		try {
			return JsonUtil.BeanToJSON(this);
		} catch (JSONException e) {
			// A failed serialisation yields an empty object instead of an exception, so the caller
			// must not assume the fields were sent.
			return "{}";
		}
	}
}
