/*
 * Builds a signed Apache HttpClient request from a URL, a method name, string parameters and
 * optional files, then wraps the response the caller hands back. Callers set the URL, method and
 * parameters before getHttpRequestInstance. That call returns a GET with the parameters in the
 * query string, or a POST with a form or multipart body, and always adds a sign parameter computed
 * by genSignature from the same parameter map. After executing the request elsewhere, the caller
 * passes the response to setHttpResponse; every response getter reads that stored response and
 * throws a NullPointerException if none was set.
 */
package com.jallero.core;

import com.jallero.http.entity.mime.MultipartEntity;
import com.jallero.http.entity.mime.content.FileBody;
import com.jallero.http.entity.mime.content.StringBody;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.util.EntityUtils;

/**
 * The holder of the httpclient fetch data from server by get OR post
 * @description --HttpPost and HttpGet Holder
 */
public class HttpRequestInstance {
	
	/**
	 * Holds the last request built; every getHttpRequestInstance call overwrites it.
	 */
	private HttpRequestBase httpRequestInstance;

	/**
	 * Compared case-sensitively with "GET" and "POST". Any other value builds no new request and
	 * returns whatever was built before, initially null.
	 */
	private String httpRequestMethod;
	
	/**
	 * Must be set before building a request, even if empty, because both request branches and the
	 * signature iterate it.
	 */
	private Map<String, String> httpRequestParams;
	
	private Map<String, File> uploadFiles;

	private String httpRequestURL;
	
	private HttpResponse httpResponseInstance;
	
	/**
	 * Parameter name left out of the signature, so a sign entry already in the map is not hashed
	 * into itself.
	 */
	private static final String ignoreSignatureKeys = "sign";
	
	public String getHttpRequestURL() {
		return httpRequestURL;
	}

	public void setHttpRequestURL(String httpRequestURL) {
		this.httpRequestURL = httpRequestURL;
	}

	public String getHttpRequestMethod() {
		return httpRequestMethod;
	}
	
	public void setUploadFiles(Map<String, File> uploadFiles) {
		this.uploadFiles = uploadFiles;
	}

	public void setHttpRequestMethod(String httpRequestMethod) {
		this.httpRequestMethod = httpRequestMethod;
	}
	
	public Map<String, File> getUploadFiles() {
		return uploadFiles;
	}

	public Map<String, String> getHttpRequestParams() {
		return httpRequestParams;
	}

	public void setHttpRequestParams(Map<String, String> httpRequestParams) {
		this.httpRequestParams = httpRequestParams;
	}

	/**
     * @description ------>>>>create HttpRequestBase
     */
    public HttpRequestBase getHttpRequestInstance() throws UnsupportedEncodingException {

    	if (this.httpRequestMethod.equals("GET")) {
        	//use GET method
	        StringBuffer requestURL = new StringBuffer(this.httpRequestURL + "?");

	        for (String key: this.httpRequestParams.keySet()) {
	            requestURL.append(URLEncoder.encode(key, "UTF-8"));
	            requestURL.append("=");
	            requestURL.append(URLEncoder.encode(this.httpRequestParams.get(key), "UTF-8"));
	            requestURL.append("&");
	        }

	        requestURL.append("sign=");
	        requestURL.append(this.genSignature());

	        
	        this.httpRequestInstance = new HttpGet(requestURL.toString());
    	} else if (this.httpRequestMethod.equals("POST")) {
    		this.httpRequestInstance = new HttpPost(this.httpRequestURL);
    		
    		//if contain files
    		if (this.uploadFiles != null && this.uploadFiles.size() > 0) {
    			//use post multipart form data
    			MultipartEntity multipart = new MultipartEntity();
    			// Each existing file is added as a part named with a file_ prefix, so key avatar
    			// becomes file_avatar. Files that do not exist are skipped without error.
    			for (String key: this.uploadFiles.keySet()) {
    				File file = this.uploadFiles.get(key);
    				if (file.exists()) {
    					multipart.addPart("file_" + key, new FileBody(file));
    				}
    			}
    			
    			//dump the params
    			for (String key: this.httpRequestParams.keySet()) {
    	            multipart.addPart(key, new StringBody(this.httpRequestParams.get(key), Charset.forName("UTF-8")));
    	        }
    			
    			//add signature
    			multipart.addPart("sign", new StringBody(genSignature()));
    			//set the entity
    			((HttpPost) this.httpRequestInstance).setEntity(multipart);
    		} else {
    			//only the params dump to server
    			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
    			for (String key: this.httpRequestParams.keySet()) {
    				parameters.add(new HttpPostNameValuePair(key, this.httpRequestParams.get(key)));
    	        }

    			//add signature
    			parameters.add(new HttpPostNameValuePair("sign", genSignature()));
    			
    			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(parameters, "UTF-8");
    			((HttpPost)this.httpRequestInstance).setEntity(entity);
    		}
    	}

        return this.httpRequestInstance;
    }
	
    /**
     * @description -------------->>>get response content type
     */
    public String getContentType() {
		// Returns the raw Content-Type header value, so a value with parameters, such as
		// application/json; charset=utf-8, does not equal the plain types getHttpResponseString
		// compares against.
		return this.httpResponseInstance.getEntity().getContentType().getValue();
	}
	
    /**
     * @description ---------->>>genarate the signature value
     */
	private String genSignature() {
        // Sorting by key makes the signature independent of map iteration order. Each parameter is
        // written as key then value with no separators, a fixed key string is appended, and the
        // whole is hashed. For example, {b=2, a=1} becomes a1b2 followed by the key string.
        List<Entry<String, String>> involvedParam = new ArrayList<Entry<String, String>>();

        for (Entry<String, String> entry : this.httpRequestParams.entrySet()) {
            if (!entry.getKey().equals(HttpRequestInstance.ignoreSignatureKeys)) {
                involvedParam.add(entry);
            }
        }

        Collections.sort(involvedParam, new Comparator<Entry<String, String>>() {

            @Override
            public int compare(Entry<String, String> mapping1,
                    Entry<String, String> mapping2) {
                // String.compareTo orders by UTF-16 code unit, so uppercase keys sort before
                // lowercase ones.
                return mapping1.getKey().compareTo(mapping2.getKey());
            }
        });

        StringBuffer sigBuilder = new StringBuffer("");

        for (Entry<String, String> map : involvedParam) {
            sigBuilder.append(map.getKey());
            sigBuilder.append(map.getValue());
        }

        //append the signing key
        sigBuilder.append("YOUR_SIGNATURE_KEY");

        String unsignedString = sigBuilder.toString();

        return ToolsHelper.md5(unsignedString);
    }
    
	/**
	 * @description ------------>>>>set httpresponse from server
	 */
	public void setHttpResponse(HttpResponse httpResponseInstance) {
		this.httpResponseInstance = httpResponseInstance;
	}

	/**
	 * @description ----------->>>>>get server callback response status code
	 */
	public int getHttpResponseStatusCode() {
		return this.httpResponseInstance.getStatusLine().getStatusCode();
	}
	
	/**
	 * @description ------------->>>>get stream inputstream
	 */
	public InputStream getHttpResponseInputStream() throws IllegalStateException, IOException {
		// A response entity's content may be readable only once, so use just one of the stream,
		// byte or string getters per response.
		return this.httpResponseInstance.getEntity().getContent();
	}
	
	/**
	 * @description ---------->>>get  output byte stream
	 */
	public byte[] getHttpResponseBytes() throws IOException {
		return EntityUtils.toByteArray(this.httpResponseInstance.getEntity());
	}
	
	/**
     * @description ---------get http response as String and process the gzip
     */
	public String getHttpResponseString() throws Throwable, IOException {
		
		//result string value
		String resp = null;
		
		//if parse gzip
        if (this.getContentType().equals("application/x-gzip")) {
        	// Decompresses the whole gzip body into memory in 1 KB reads, then decodes the bytes
        	// with the platform default charset.
        	GZIPInputStream gzipInputStream = new GZIPInputStream(
            		this.httpResponseInstance.getEntity().getContent());

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] data = new byte[1024];
            int bytesRead;
            while ((bytesRead = gzipInputStream.read(data)) != -1)
                out.write(data, 0, bytesRead);
            gzipInputStream.close();
            
            //get the output string
            resp = new String(out.toByteArray());
        } else if (this.getContentType().equals("application/json")) {
        	// EntityUtils.toString uses the charset named in the entity's header, and falls back
        	// to ISO-8859-1 when none is given.
        	resp = EntityUtils.toString(this.httpResponseInstance.getEntity());
        } else if (this.getContentType().equals("application/x-zlib")) {
	    	//process the unzip data
            InflaterInputStream decompresser = new InflaterInputStream(
            		this.httpResponseInstance.getEntity().getContent());
            
            // Same buffering as the gzip branch, but reads a zlib-wrapped deflate stream through
            // InflaterInputStream.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] data = new byte[1024];
            int bytesRead;
            while ((bytesRead = decompresser.read(data)) != -1)
                out.write(data, 0, bytesRead);
            decompresser.close();
            
            //get the output string
            resp = new String(out.toByteArray());
	    }

		// Null for any content type other than the three matched above, such as text/html.
		return resp;
	}
	
	/**
	 * @description -------------->>>release http
	 */
	public void release() {
		
	}
	
	/**
	 * @description ------------->>>release the entity of Http
	 */
	public void releaseEntity() throws IOException {
		// Consumes the rest of the entity so the underlying connection can be reused.
		this.httpResponseInstance.getEntity().consumeContent();
	}

	/**
	 * Minimal NameValuePair used to build the urlencoded POST form body.
	 */
	private class HttpPostNameValuePair implements NameValuePair {
		
		private String name;
		private String value;
		
		public HttpPostNameValuePair(String name, String value) {
			this.name = name;
			this.value = value;
		}

		@Override
		public String getName() {
			return this.name;
		}

		@Override
		public String getValue() {
			return this.value;
		}
	}
}
