/*
 * Keeps downloaded files on disk under cacheDir and tracks each one in a t_cache table through
 * DBHelper and Entity. cacheFileByURL is the entry point: isCached reconciles the file with its
 * table row and returns a status code, and any code other than 1 makes cacheFile download the URL
 * and insert a row. genCacheFileName gives a resource the same file name on every call. clearCache
 * and clearResourceCache delete files only and leave rows for isCached to remove later.
 */
package com.jallero.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.WindowManager;

import com.jallero.core.DBHelper;
import com.jallero.core.Entity;
import com.jallero.core.ToolsHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * @desc cache system by sqlite
 * 
 */
public class Cache {
	
	private String cacheDir;
	
	protected Context context;

	/**
	 * dir is joined to file names with no separator, so it must end in a slash; the directory is
	 * created here if it is missing.
	 */
	public Cache(String dir, Context context) {
		File cacheDir = new File(dir);
		
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		
		this.cacheDir = dir;
		this.context = context;
	}
	
	/**
	 * Keeps 16 characters, indices 8 through 23, of the ToolsHelper.md5 result for the resource
	 * plus a fixed suffix.
	 */
	protected String genCacheFileName(String resource){
		return ToolsHelper.md5(resource+"ad45e5e38ed781c79b5f2dc023acf9e8").substring(8,24);
	}
	
	public void clearCache(){
		// Runs on a background thread and deletes only regular files directly inside cacheDir;
		// subdirectories and t_cache rows stay.
		AsyncTask<Void, Void, Void> clear = new AsyncTask<Void, Void, Void>(){

			@Override
			protected Void doInBackground(Void... params) {
				File cacheDir = new File(Cache.this.cacheDir);
				
				if(cacheDir.exists()){
					long count = 0;
					
					File[] files = cacheDir.listFiles();
					
					Log.i("Cache",files+"found ");
					
					for ( File file : files ) {
                        if ( file.isFile() ){
                            count += file.length();
                            file.delete();
                            
                            Log.i("Cache",file.getAbsolutePath()+"deleted");
                        }
                    }
					
					// 基本单位为MB
			        long unit = 1024*1024;
			        
			        BigDecimal bd = new BigDecimal(count/unit);
			        bd.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();

					return null;
				}
				return null;
			}
			
		};
		
		clear.execute();
	}
	
	/**
	 * Codes: 1 file present and row marked completed; 2 row not completed, so row and file are
	 * removed; 3 file without a row, so the file is removed; 4 a database error; 5 no file, and
	 * any stale row is removed.
	 */
	public int isCached(String resource){
		int ret;
		String filename = this.genCacheFileName(resource);
		String path = cacheDir + filename;
		
		File cacheFile = new File(path);
		
		Entity e = new Entity("t_cache");
		
		e.setFieldValue("fileName",filename);
		
		DBHelper db = new DBHelper(context);

		if(cacheFile.exists()){
			
			try {
				if(db.fetch(e)!=null){
					Object val = e.getFieldValue("completed");
					
					int isCompleted = 0;
					
					// completed is accepted as a String or an Integer; any other type leaves it at
					// 0, which takes the removal branch.
					if(val instanceof String){
						isCompleted = Integer.parseInt((String) val);
					}else if(val instanceof Integer){
						isCompleted = (Integer) val;
					}
					
					if(isCompleted == 1){
						ret = 1;
					}else{
						db.execute("DELETE FROM t_cache WHERE fileName =\""+filename+"\"");
						cacheFile.delete();
						ret =  2;
					}
					
				}else{
					cacheFile.delete();
					ret =  3;
				}
			} catch (Exception ex) {
				ret = 4;
			}
			
		}else{
			try {
				if(db.fetch(e) != null){
					db.execute("DELETE FROM t_cache WHERE fileName =\""+filename+"\"");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			ret = 5;
		}

		return ret;
	}
	
	public boolean clearResourceCache(String resource){
		String name = this.genCacheFileName(resource);
		
		String path = this.cacheDir+name;
		
		File cacheFile = new File(path);
		
		if(cacheFile.exists() && cacheFile.isFile()){
			return cacheFile.delete();
		}
		return true;
	}
	
	/**
	 * Returns 1 when isCached reports a complete entry; otherwise it returns cacheFile's result, 2
	 * after a successful download or 3 on failure.
	 */
	public int cacheFileByURL(String url){
		int ret;
		
		int ifCached = this.isCached(url);

		if (ifCached != 1) {
			ret = this.cacheFile(url);
		} else {
			ret = 1;
		}

		return ret;
	}
	
	private int cacheFile(String url){
		// The name is taken before the size suffix is appended below, so every width variant of a
		// URL shares one cache file.
		String filename = genCacheFileName(url);
		String path = cacheDir + filename;
		File cacheF = new File(path);
		
		if(!cacheF.exists()){
			try {
				cacheF.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();

		//缓存缩略图
		if (width <= 200) {
			url = url + "?s";
		} else if (width > 200 && width <= 320) {
			url = url + "?m";
		} else if (width > 320 && width <= 480) {
			url = url + "?l";
		}
		
		Log.d("IMAGES", url);
		
		HttpURLConnection connection = null;
		int ret = 3;
		
		try {
			URL urlObj = new URL(url);
			connection = (HttpURLConnection) urlObj.openConnection();

			connection.setConnectTimeout(5000);
			connection.setReadTimeout(20000);

			// A non-200 response deletes the empty file created above and returns 3.
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream input = connection.getInputStream();
				FileOutputStream output = new FileOutputStream(cacheF);

				byte[] buffer = new byte[1024];
				int numread = 0;
				while ((numread = input.read(buffer)) != -1) {
					output.write(buffer, 0, numread);
				}
				input.close();
				output.flush();
				
				output.close();

			} else {
				cacheF.delete();
				return ret;
			}

			// update cache database
			long expirationTime = connection.getExpiration();

			DBHelper db = new DBHelper(context);
			Entity e = new Entity("t_cache");
			e.setFieldValue("fileName", filename);

			if (db.fetch(e) == null) {
				e.setFieldValue("filePath", cacheDir + filename);
				e.setFieldValue("createTime", Long.toString(System.currentTimeMillis()));
				e.setFieldValue("mime", connection.getContentType());
				e.setFieldValue("completed", 1);
				e.setFieldValue("byteSize", connection.getContentLength());
				e.setFieldValue("expireTime", expirationTime);

				db.insert(e);
			}

			// Reached only after the copy and the table update succeed; anything thrown earlier is
			// swallowed below and leaves the result at 3.
			ret = 2;
		}catch (MalformedURLException e) {
		}catch (IOException e){
		}catch (Exception e){
		}
		
		return ret;	
	}
}
