/*
 * Performs the same worker-thread POST and Handler delivery as HttpPostThread, but with no loading
 * dialog and no toasts. The endpoint is fixed by the gps flag given at construction. Only a
 * "Success" reply with a callback set reaches the caller. Fail, Error and null replies are only
 * logged or ignored, so callers hear nothing about failures.
 */
package com.veldanix.base;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.veldanix.pojo.ResponseInfo;

import java.io.Serializable;
import java.util.List;

import org.apache.http.NameValuePair;

public class HttpPostThreadService implements Runnable {
	     private Thread postThread;
		 private List<NameValuePair> params;
		 private String svcName;
		 private PostUICallBack postUICallBack;
		 private UIHandler uiHandler;
		 private String tagH;
		 private String TAG="HttpPostThread";
		 private Context ctx;
		 private boolean isGPS;
         
		 /**
		  * gps is passed to BaseHttpPost to choose between its two endpoints.
		  */
		 public HttpPostThreadService(Context context,boolean gps) {
			 this.ctx = context;
			 this.isGPS=gps;
		 }
		/**
		 * @param svcName 调用的方法名称
		 * @param params  调用的方法传递参数
		 * @param postUICallBack Caller传递的回调接口实例
		 * @param tagH 异步线程标识
		 */
		public void start_Thread(String svcName,
                                 List<NameValuePair> params, 
                                 PostUICallBack postUICallBack,
                                 String tagH) {
			 this.svcName = svcName;
			 this.params =params;
			 this.postUICallBack =postUICallBack;
			 this.tagH =tagH;
			 startRequest();
		}
		/**
		 * The handler must be created before the worker thread starts, because run() posts its
		 * result to it.
		 */
		private void startRequest(){
			   setSvcName(svcName);
			   setParams(params);
			   setPostUICallBack(postUICallBack);
			   setTagH(tagH);
			   // Needs a Looper on the calling thread; the result is delivered on that thread.
			   this.uiHandler=new UIHandler();//Handler无参数构造说明，是在哪里定义的就是在哪个线程
			   this.postThread=new Thread(this);
			   postThread.setName("HttPost");
			   postThread.start();
		}
		
		@Override
		public void run() {
			Log.i(TAG, "正在执行   tagH="+getTagH());
			ResponseInfo responseResult=null;
			try {
				BaseHttpPost httppost=new  BaseHttpPost();
				responseResult = httppost.postExecute(svcName, params,isGPS);
			} catch (Exception ex) {
			   // A failed request leaves the result null, and the finally block still posts it.
			   Log.e(this.tagH, ex.getMessage()+"");
			}finally{
			   Message msgUI = uiHandler.obtainMessage();
			   msgUI.obj=responseResult;
			   msgUI.sendToTarget();
			}
		}
        
		 private class UIHandler extends Handler{
	    	    public UIHandler(){//与当前的Looper关联
	    	       super();
	    	       
	    	    }
	    	    
	    	    @Override
	    	    public void dispatchMessage(Message msg) {
	    	    	try{
	    	    	  super.dispatchMessage(msg);
		    		  ResponseInfo responseObj = (ResponseInfo)msg.obj;
		    		  // Only a successful reply with a callback set is forwarded; every other
		    		  // status falls through without notifying the caller.
		    		  if(responseObj != null && 
                              "Success".equals(responseObj.getStatus()) &&
                                  getPostUICallBack() !=null){
                              getPostUICallBack().postUICallBack(responseObj);
                      }else if(responseObj != null && 
                              "Fail".equals(responseObj.getStatus())){
                          //业务失败时不提示
                      }else if(responseObj != null && 
                              "Error".equals(responseObj.getStatus())){
                    	  // An "Error" reply is only logged; a null response matches no branch and
                    	  // reaches just the final log line.
                    	  Log.i(TAG, "执行结束  tagH="+getTagH() +" 系统异常");
                      }
		    	    	  Log.i(TAG, "执行结束  tagH="+getTagH() +" UI更新");
		    	    }catch (Exception ex) {
		    		  Log.e(tagH, ex.getMessage()+"");
		    	    }
		    			
	    	    }

				
	    }
		
		public String getTagH() {
			return tagH;
		}

		public void setTagH(String tagH) {
			this.tagH = tagH;
		}
         
		public String getSvcName() {
			return svcName;
		}

		public void setSvcName(String svcName) {
			this.svcName = svcName;
		}

		public List<NameValuePair> getParams() {
			return params;
		}

		public void setParams(List<NameValuePair> params) {
			this.params = params;
		}

		public PostUICallBack getPostUICallBack() {
			return postUICallBack;
		}

		public void setPostUICallBack(PostUICallBack postUICallBack) {
			this.postUICallBack = postUICallBack;
		}
        /**
         * 
         * 功能描述：UI回调类
         */
		public interface PostUICallBack extends Serializable{
			public void postUICallBack(ResponseInfo responseObject);
		}
		

}
