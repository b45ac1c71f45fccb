/*
 * Stores response text as gzip-compressed files under CACHE_DIR, keyed by a request identifier and
 * a last-update value. writeCache compresses and saves the text once per key, and getCacheContext
 * reads it back, signalling a miss with an IOException rather than null.
 */
package com.jallero.util;

import android.os.Environment;

import com.jallero.core.ToolsHelper;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class CacheJson {

    private static final int BUFFER = 1024;

    /**
     * JSON缓存目录
     */
    public static final String CACHE_DIR = Environment
    .getExternalStorageDirectory() + "/.jallero/cache/req/";
    
    static{
    	// Runs once when the class loads, so the directory exists before any read or write.
    	File cache_dir = new File(CACHE_DIR);
    	if(!cache_dir.exists()){
    		cache_dir.mkdirs();
    	}
    }

    /**
     * Both inputs plus a fixed suffix go through ToolsHelper.md5 and 16 characters are kept; a new
     * lastUpdate gives a new file name, and files for older values are not removed.
     */
    public static String genCacheFileName(String requestIdentifier, String lastUpdate) {
        String md5 = ToolsHelper.md5(requestIdentifier+lastUpdate+"ad45e5e38ed781c79b5f2dc023acf9e8");
        String fileName = md5.substring(8, 24);
        
        return fileName;
    }

    /**
     * JSON缓存逻辑，文件不存在时写入gzip压缩的缓存文件
     */
    public static void writeCache(String requestIdentifier, String lastUpdate, String context) throws IOException {

        String fileName = genCacheFileName(requestIdentifier, lastUpdate);

        File f = new File(CACHE_DIR + fileName);

        // An existing file for the same key is left untouched, so the first text written for a key
        // is kept.
        if (!f.exists()) {
            FileOutputStream fileOutputStream = new FileOutputStream(f);
            GZIPOutputStream zipOut = new GZIPOutputStream(fileOutputStream);

            zipOut.write(context.getBytes("UTF-8"));

            zipOut.close();
            fileOutputStream.close();
        }
    }

    public static String getCacheContext(String requestIdentifier, String lastUpdate) throws IOException{
        String fileName = genCacheFileName(requestIdentifier, lastUpdate);

        File f = new File(CACHE_DIR + fileName);
        if(!f.exists()){
            throw new IOException("JSON CACHE NOT HIT");
        }

        FileInputStream fis = new FileInputStream(f);
        BufferedInputStream bis = new BufferedInputStream(fis);
        GZIPInputStream zipInput = new GZIPInputStream(bis);

        // Bytes are collected in BUFFER-sized chunks and turned into a String only at the end, so
        // a multibyte UTF-8 character split across reads is decoded whole.
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        byte[] buff = new byte[BUFFER];
        int len;
        while((len=zipInput.read(buff)) != -1){

            o.write(buff, 0, len);
        }

        zipInput.close();
        fis.close();
        bis.close();

        byte[] rtn = o.toByteArray();

        return new String(rtn ,"UTF-8");
    }
}
