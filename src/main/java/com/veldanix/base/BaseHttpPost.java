/*
 * Sends one URL-encoded form POST to one of two fixed endpoints and wraps the body of an HTTP 200
 * reply in a ResponseInfo. Each caller parameter value is JSON-encoded with Gson before sending. A
 * service name and a client-type marker are appended to the parameters. The call blocks, so
 * HttpPostThread and HttpPostThreadService run it on a worker thread.
 */
package com.veldanix.base;

import android.content.Context;

import com.google.gson.Gson;
import com.veldanix.pojo.ResponseInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class BaseHttpPost<T> {
	 private Context context;
	 private String TAG="HttpPostUtil";
	 private ResponseInfo objResult;
	 private HttpParams httpParameters;
	 int timeoutConnection = 60000;
	 int timeoutSocket = 60000;
	/**
	 * Returns objResult, which is assigned only when the status is 200; for a fresh instance any
	 * other status yields null. Every exception is rethrown to the caller.
	 */
	public ResponseInfo  postExecute(String svcName,List<NameValuePair> params,boolean isgps)throws Exception{
			
		try{
			List<NameValuePair> tmpParams = new ArrayList<NameValuePair>();
			Gson gson = new Gson();
			for (int i=0;i<params.size();i++) {
				NameValuePair param = params.get(i);
				// Gson turns a String value into a JSON string literal, so abc is sent with
				// surrounding quotes and escaping.
				tmpParams.add(new BasicNameValuePair(param.getName(),
						                             gson.toJson(param.getValue())));
			}
			// The service name is sent as is, not JSON-encoded like the other values.
			tmpParams.add( new BasicNameValuePair("svcName", svcName));
			tmpParams.add( new BasicNameValuePair("osType", gson.toJson("Android")));//区分客户端类型
			HttpPost mHttpPost = null;
			// isgps chooses between the two endpoints; false selects the port 8000 address.
			if(isgps){
			   mHttpPost = new HttpPost("http://www.gps-platform.example/App/AppMobile.ashx");
			}else{
			   mHttpPost = new HttpPost("http://www.phone-platform.example:8000/Ajax/phone.ashx");
			}
			
			HttpEntity httpentity = new UrlEncodedFormEntity(tmpParams,"UTF-8");
   		    mHttpPost.setEntity(httpentity);
   		  
   		    HttpClient httpclient=new DefaultHttpClient();
			
   		    // Set the timeout in milliseconds until a connection is established.
			httpParameters = httpclient.getParams();
			// Both limits are 60000 ms, i.e. 60 seconds for connecting and 60 seconds between
			// reads.
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT) 
			// in milliseconds which is the timeout for waiting for data.
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
   		    HttpResponse httpResponse=httpclient.execute(mHttpPost);
			
			if(httpResponse.getStatusLine().getStatusCode()==200){
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				objResult = new ResponseInfo(strResult);
			}
			// The body has already been copied into a string, so the client's connections can be
			// released before returning.
			httpclient.getConnectionManager().shutdown();
			return objResult;
    	}catch(Exception exp){
    		throw exp;
    	}
			       
	}

}
