/*
 * Holds the parameters, optional upload files and scope of one service request, and derives a
 * cache key from the scope and parameters. getCheckSum and writeCache use that key to read or
 * write a row in the t_checksum table through DBHelper. getCacheDir picks external storage when a
 * card is present and the app files directory otherwise.
 */
package com.jallero.core;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.jallero.util.DeviceInfo;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName: ServiceRequest
 * @Description: service request instance
 * 
 */
public class ServiceRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Set only by the one-argument constructor; the cache methods take their own context argument
	 * instead.
	 */
	protected Context context;

	// Parameters
	private Map<String, String> param = new HashMap<String, String>();
	/**
	 * Null until setUpFiles is called.
	 */
	private Map<String, File> upfiles;

	private String scope;

	/**
	 * Defaults to true; the class only stores the flag.
	 */
	private boolean cachable = true;

	private boolean isNewWay = false;

	public ServiceRequest(){
	}

	public ServiceRequest(Context context) {
		this.context = context;
	}

	public boolean isCachable() {
		return cachable;
	}

	public boolean isNewWay() {
		return isNewWay;
	}

	public void setNewWay(boolean isNewWay) {
		this.isNewWay = isNewWay;
	}

	public void setCachable(boolean cachable) {
		this.cachable = cachable;
	}

	public void setUpFiles(Map<String, File> upFiles) {
		this.upfiles = upFiles;
	}

	public String getScope() {
		return scope;
	}

	public Map<String, File> getUpFiles() {
		return upfiles;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public Map<String, String> getParam() {
		return param;
	}

	public void setParam(Map<String, String> param) {
		this.param = param;
	}
	
	public void putParams(String key, String value) {
		param.put(key, value);
	}

	/**
	 * @Title: getTransReq
	 * @Description: MD5 + SCOPE + ALL_PARAMS
	 * @return String
	 */
	public String getTransReq() {
		// Example: scope "user" with params {id: "7"} builds "userid7". The key is characters 8 to
		// 23 (16 characters) of its md5 string. The keys "req" and "lt" are left out so they do
		// not change the key. Keys follow HashMap iteration order.
		StringBuffer sb = new StringBuffer(scope);
		if (param != null) {
			for (String key : param.keySet()) {
				if (!key.equals("req")&&!key.equals("lt"))
				{
					sb.append(key);
					sb.append(param.get(key));
				}
			}
		}
		return ToolsHelper.md5(sb.toString()).substring(8, 24);
	}

	/**
	 * @Title: getCheckSum
	 * @Description: get check_sum in req_cache
	 * @param context
	 * @return String
	 */
	public String getCheckSum(Context context) {
		String checkSum = null;
		Entity entity = new Entity("t_checksum");
		entity.setFieldValue("transReq", getTransReq());
		DBHelper db = new DBHelper(context);
		try{
			// The check sum is read from the same entity once fetch returns non-null; any
			// exception leaves the result null.
			if(db.fetch(entity) != null){
				checkSum = (String) entity.getFieldValue("checkSum");
			}
		}catch(Exception e){}
		return checkSum;
	}
	
	/**
	 * @Title: writeCache
	 * @Description: update or insert check sum
	 * @param context,checkSum
	 */
	public void writeCache(Context context, String checkSum) {
		Entity entity = new Entity("t_checksum");
		entity.setFieldValue("transReq", getTransReq());
		DBHelper db = new DBHelper(context);
		try {
			// An existing row gets a new checkSum and lastModifiedTime. A new row also records
			// createTime and uses the scope as its tag.
			if(db.fetch(entity) != null){
				String[] values = {checkSum, Long.toString(System.currentTimeMillis()), getTransReq()};
				db.execute("UPDATE t_checksum SET checkSum = ? , lastModifiedTime = ?  WHERE transReq = ? ", values);
			}else{
				entity.setFieldValue("createTime", Long.toString(System.currentTimeMillis()));
		        entity.setFieldValue("checkSum", checkSum);
		        entity.setFieldValue("lastModifiedTime", Long.toString(System.currentTimeMillis()));
		        entity.setFieldValue("tag", scope);
		        db.insert(entity);
			}
		} catch (Exception e) {
			Log.i("CheckSum","scope "+scope+" exception "+e.getMessage());
		}
	}
	
    /**
     * @Title: getCacheDir
     * @Description: get cache directory
     * @param context
     * @return String
     */
	public  String getCacheDir(Context context)
	{
		// Both paths end with a slash, so callers can append a file name directly.
		if (DeviceInfo.hasSDCard()) {
			return Environment.getExternalStorageDirectory().toString()
					+ "/jallero/cache/images/";
		} else {
			return context.getFilesDir().getAbsolutePath()+ "/jallero/";
		}	
	}
	
}
