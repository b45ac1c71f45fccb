/*
 * Base for every page here. It holds the ServiceRequest to send, a page id and identifier, a class
 * name, and a map from resource type to Resource lists that subclasses fill in their BindResource
 * implementation. writeToParcel writes the request, id, identifier, class name and a Bundle of the
 * lists, and CREATOR reads them back in that order into a plain Page. Subclass fields such as
 * message or user are not written, so the restored object carries only these values, while
 * getCurrentClassName still names the subclass.
 */
package com.jallero.pages;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.jallero.core.ServiceRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Page implements Parcelable {
	private int pageID;
	private String pageIdentifer;
	protected ServiceRequest requestInstance;
	/**
	 * Key of the response object from which subclasses parse their payload.
	 */
	protected String RESOURCE_KEY = "data";
	protected Map<String, List<Resource>> resource = new HashMap<String, List<Resource>>();
	protected Map<String,String> httpResource;
	/**
	 * Taken from getClass at construction, so it names the concrete subclass; it survives
	 * parceling.
	 */
	protected String ClassName = this.getClass().getName();
	protected Context context;
	
	/**
	 * 设置页面的上下文
	 */
	public void setContext(Context context) {
		this.context = context;
	}
	//---------Page ID-----------------------------------
	public static final int HOME_PAGE = 0x01;
	public static final int CART_PAGE = 0x02;
	public static final int LOGIN_PAGE = 0x03;
	public static final int REGISTER_PAGE = 0x04;
	public static final int CHECKOUT_PAGE = 0x05;
	public static final int HELP_PAGE = 0x06;
	public static final int LIST_PAGE = 0x07;
	public static final int DETAIL_PAGE = 0x08;
	public static final int SEARCH_PAGE = 0x09;
	public static final int MEMBER_PAGE = 0x0A;
	public static final int HELPLIST_PAGE=0x0C;
	public static final int USERORDERLIST_PAGE = 0x0D;
	public static final int USERORDERDETAIL_PAGE = 0x0E;
	public static final int USERDELIVERYLIST_PAGE = 0x0F;
	public static final int USERDELIVERYDETAIL_PAGE = 0x10;
	public static final int PRODUCTCOMMENTS_PAGE=0x11;
	public static final int DELIVER_PAGE=0x12;	
	public static final int DEFAULT_ADDRESS=0x13;
	public static final int USERBALANCEDETAIL=0x14;
	public static final int CATE_PAGE = 0x0B;
	public static final int COUPON_PAGE = 0x15;
	/**
	 * Shares the value 0x15 with COUPON_PAGE, so the two ids cannot be told apart.
	 */
	public static final int DETAILPAGE = 0x15;
	public static final int MODIFYDELIVERY_PAGE = 0x16;
	public static final int REVIEWS_PAGE = 0x17;
	public static final int SHAKE_PAGE = 0x18;
	public static final int SHAKESEEK=0x1B;
	public static final int ISSUEID = 0x1A;
	public static final int SHAKE_CLAIM_PPAGE = 0x19;
	public static final int GROUP_PAGE = 0x1C;
	public static final int COLLECTION_PAGE = 0x1D;
	public static final int BUYNOW_PAGE = 0x1E;
	public static final int BRAND_PAGE = 0x1F;
	public static final int EVALUATE_PAGE = 0x20;
	public static final int CHANNEL_PAGE = 0x21;
	public static final int EASYBUY_PAGE = 0x22;
	public static final int SHOPPINGCAR_PAGE = 0x23;
	public static final int WELCOME_PAGE = 0x24;
	public static final int MYATTENTION_PAGE = 0x26;
	public static final int SEARCHMEMBER_PAGE = 0x25;
	public static final int MEMBERCARD_PAGE = 0x27;
	public static final int STORELIST_PAGE = 0x28;
	public static final int CLUB_PAGE = 0x29;
	public static final String SORT_ASC = "asc";
	public static final String SORT_DESC = "desc";
	/**
	 * Shares the value 0x16 with MODIFYDELIVERY_PAGE.
	 */
	public static final int TOPIC = 0x16;
	public Page() {
	}
	
	public Page getInstance(){
		return this;
	}

	/**
	 * 得到本页面的ID
	 * 
	 * @return 本页面ID
	 */
	public int getPageID() {
		return this.pageID;
	}

	protected void setRequestInstance(ServiceRequest srq) {
		requestInstance = srq;
	}

	public ServiceRequest getRequestInstance() {
		return requestInstance;
	}

	public void setPageID(int pageID) {
		this.pageID = pageID;
	}

	public String getPageIdentifer() {
		return pageIdentifer;
	}
	
	public void setHttpResource(Map<String,String> httpReosurce){
		this.httpResource = httpReosurce;
	}

	public void setPageIdentifer(String pageIdentifer) {
		this.pageIdentifer = pageIdentifer;
	}

	/**
	 * Appends to the list already stored for the type or starts a new one; two calls with the same
	 * type leave one list of two items.
	 */
	public void putResource(String type, Resource res) {
		List<Resource> resource = new ArrayList<Resource>();
		if (this.resource.containsKey(type)) {
			resource = this.resource.get(type);
			this.resource.remove(type);
		}
		resource.add(res);
		this.resource.put(type, resource);
	}
	
	/**
	 * Replaces any list already under the key, unlike the single-Resource overload; CREATOR uses
	 * this one when restoring.
	 */
	public void putResource(String key,List<Resource> resouce){
		this.resource.put(key, resouce);
	}
	
	public void setCurrentClassName(String currentClassName) {
		this.ClassName = currentClassName;
	}

	public String getCurrentClassName() {
		return this.ClassName;
	}
	
	/**
	 * Returns null for an unknown type, as getPageResourceListByType does.
	 */
	public List<Resource> getResourceByType(String type){
		return this.resource.get(type);
	}

	/**
	 * 获得此页面含有的所有资源
	 * 
	 * @return 返回一个MAP。 其中有多个一系列型号相同的标识。
	 */
	public Map<String, List<Resource>> getPageResource() {
		return this.resource;
	}
	
	/**
	 * 获取页面的属性资源
	 * 
	 * @param type
	 *            属性
	 * @return 属性资源
	 */
	public List<Resource> getPageResourceListByType(String type) {
		return this.resource.get(type);
	}

	public void setResource(Map<String,List<Resource>> pageResource){
		this.resource = pageResource;
	}
	
	/**
	 * Implemented by each page to parse a raw response into the resource map and its own fields.
	 */
	public interface BindResource<XS> {

		public void bindPageResource(XS json);
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		// A null request is replaced, and the replacement is kept, so the reader always gets a
		// ServiceRequest back.
		if(requestInstance==null){
			requestInstance = new ServiceRequest();
		}
		dest.writeSerializable(requestInstance);
		dest.writeInt(pageID);
		dest.writeString(pageIdentifer);
		dest.writeString(ClassName);
		Bundle bundle = new Bundle();
		if(resource!=null){
			for (String key : resource.keySet()) {
				// Each list must be an ArrayList of Parcelable Resources, or the cast or the
				// bundle write fails; a null map writes an empty bundle.
				bundle.putParcelableArrayList(key, (ArrayList<Resource>) resource.get(key));
			}
		}
		dest.writeBundle(bundle);
	}
	
    public static final Parcelable.Creator<Page> CREATOR = new Creator<Page>() {

        // Reads must follow the write order in writeToParcel: request, id, identifier, class name,
        // bundle.
        public Page createFromParcel(Parcel in) {
        	Page page = new Page();
            Serializable seria = in.readSerializable();
            if(seria!=null){
	            ServiceRequest sr = (ServiceRequest) seria;
	            page.setRequestInstance(sr);
            }
            page.setPageID(in.readInt());
            page.setPageIdentifer(in.readString());
            page.setCurrentClassName(in.readString());
            // The class loader of Page is passed so the Resource entries can be recreated.
            Bundle pageResource =  in.readBundle(Page.class.getClassLoader());
            if(pageResource!=null){
            	for(String type:pageResource.keySet()){
            		List<Resource> resource = pageResource.getParcelableArrayList(type);
            		page.putResource(type, resource);
            	}
            }
            return page;
        }

        public Page[] newArray(int size) {
            return new Page[size];
        }
    };
}
