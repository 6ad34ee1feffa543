/*
 * Base for API clients: it holds a token, a device id and a host URL shared by all clients, and
 * defines request and response shapes. A GsonRequest names an action, a response type and a
 * request code, with optional params and upload files. A GsonResponse carries a status code and
 * message, and a subclass supplies the data.
 */
package com.torneza.wuyitong.network;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AbstractApi {

	private int mode = 0;

	public static class ApiParams extends ConcurrentHashMap<String, Object> {
		private static final long serialVersionUID = -2755521045890171364L;

		/**
		 * A null value is skipped and the key's current mapping is returned, because
		 * ConcurrentHashMap rejects null values. Any other value is stored as its toString(), so
		 * put("n", 5) stores "5".
		 */
		public Object put(String key, Object value) {
			if (value == null) {
				return get(key);
			}
			return super.put(key, value.toString());
		}
	}

	public static abstract class GsonResponse {
		public static final int CODE_SERVER_ERROR = 1000;
		public static final int CODE_NET_WORK_ERROR = 1001;
		public static final int CODE_PARSE_RESULT_ERROR = 1002;
		/**
		 * Gson fills these from JSON keys of the same names; getCode and getMsg expose them under
		 * other names.
		 */
		private int status_code;
		private String status;

		public abstract Object getData();

		public int getCode() {
			return status_code;
		}

		public void setCode(int code) {
			this.status_code = code;
		}

		public String getMsg() {
			return status;
		}

		public void setMsg(String msg) {
			this.status = msg;
		}

		public String toString() {
			Gson g = new Gson();
			return g.toJson(this);
		}
	}

	protected String token;

	protected String deviceId;

	/**
	 * Static, so setUrl on any instance or updateApiHose changes the host for every client.
	 */
	protected static String host = "http://203.0.113.10/lingnantongtc/v1/";

	public AbstractApi() {
		super();
	}
	
	public void setUrl(String url){
		host=url;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public static class EmptyGsonResponse extends GsonResponse {

		@Override
		public Object getData() {
			return null;
		}

	}

	public static String getHost() {
		return host;
	}

	public static void updateApiHose(String h) {
		host = h;
	}

	public static abstract class GsonRequest {
		public abstract String getAction();

		public abstract Type getResponseType();

		public ApiParams getParams() {
			return null;
		}
		
		public abstract int getRequestCode();

		public List<HttpRequest.UploadFile> getUploadFiles() {
			return null;
		}

	}

}
