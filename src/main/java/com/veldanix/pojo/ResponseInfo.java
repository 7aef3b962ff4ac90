/*
 * Holds one server reply as status, result and message. The string constructor cleans the raw
 * text, parses it with Gson and keeps the result re-serialized as JSON in strResult. getObject and
 * getListObject then convert that JSON into a requested class or a list of it.
 */
package com.veldanix.pojo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

/**
 * 接口返回类
 */
public class ResponseInfo implements Serializable {

	/**
	 * 请求状态
	 */
	private String Status ;

	/**
	 * 结果默认为json形式、可以根据需要修改为具体类。
	 */
	private Object Result;

	/**
	 * 错误信息，默认为空。
	 */
	private String Message;
	
	private String strResult;
	
	private Object obj;
	
	public ResponseInfo() {
	}

	public ResponseInfo(String strJson) {
		if (strJson != null && !"".equals(strJson)) {
			// Every "(", ")" and "'" is removed anywhere in the text, including inside string
			// values, before parsing.
			strJson = strJson.replace("(", "").replace(")", "").replace("\'", "");
			Gson gson = new Gson();
			ResponseInfo rsp = gson.fromJson(strJson, ResponseInfo.class);
			this.Status = rsp.getStatus();
			this.Result = rsp.getResult();
			// When there is no result, strResult stays null, and the typed getters then parse
			// null.
			if(this.Result != null){
				this.strResult  = gson.toJson(this.Result);
			}
			this.Message = rsp.getMessage();
		}
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		Status = status;
	}

	public <T> T getObject(Class clazz)
	{   
		Gson gson = new Gson();
		return (T) gson.fromJson(strResult, clazz);
	}
    public <T,E> List<T> getListObject(Class<?> clazz)
    {   
    	Gson gson = new Gson();
    	return gson.fromJson(strResult, TypeToken.getParameterized(List.class, clazz).getType());
    }

	public Object getResult() {
		return Result;
	}

	public void setResult(Object result) {
		Result = result;
	}

	public String getMessage() {
		return Message;
	}

	public void setMessage(String message) {
		Message = message;
	}

	public Object getObj() {
		return obj;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}
}
