/*
 * Static HTTP helpers built on Apache HttpClient that return response bodies as strings. The
 * multipart post creates its own client for each call and shuts it down afterwards, so its
 * connections are never reused. The GET and form POST helpers share one lazily created client from
 * CustomerHttpClient, whose thread-safe connection manager lets connections be pooled across
 * calls. Those two helpers never throw: a non-200 status or an I/O failure becomes the string form
 * of an AbstractApi.EmptyGsonResponse carrying an error code and message, so callers always get a
 * string back.
 */
package com.torneza.wuyitong.network;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 网络访问工具类，提供HTTP和HTTPS访问方式
 */
public class HttpRequest {

	public static enum FileType {
		JPG, PNG
	}

	/**
	 * Describes one file to upload: its path on disk and its image type.
	 */
	public static class UploadFile {
		public String uri;
		public FileType type;
		/**
		 * Static lookup shared by every instance, filled once when the class loads; it maps each
		 * FileType to its MIME string.
		 */
		private static HashMap<FileType, String> typeMapping = new HashMap<FileType, String>();

		static {
			typeMapping.put(FileType.JPG, "image/jpg");
			typeMapping.put(FileType.PNG, "image/png");
		}

		/**
		 * Returns null when type is null or has no entry in the mapping.
		 */
		public String type2String() {
			return typeMapping.get(type);
		}

	}

	/**
	 * Both fileList and params must be non-null because both are iterated. Failures are thrown as
	 * IOException rather than turned into an error string, and the body is returned whatever the
	 * HTTP status is.
	 */
	public static String post(String httpUrl, List<UploadFile> fileList,
			Map<String, String> params) throws IOException {
		// Stays empty if the response carries no entity.
		String result = "";
		HttpClient httpClient = new DefaultHttpClient();
		String charset = "UTF-8";
		httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
				HttpVersion.HTTP_1_1);
		// Setting SO_TIMEOUT here is later overridden by setSoTimeout, which writes the same key,
		// so the effective socket timeout is 20000 ms, not 30000.
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
				30*1000);
		httpClient.getParams().setParameter(
				CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
		// 总客户端最大连接数
		ConnManagerParams.setMaxTotalConnections(httpClient.getParams(), 20);
		// 获取连接超时
		ConnManagerParams.setTimeout(httpClient.getParams(), 10000);
		// 同一路由的连接数
		ConnPerRouteBean connPerRoute = new ConnPerRouteBean(20);
		ConnManagerParams.setMaxConnectionsPerRoute(httpClient.getParams(),
				connPerRoute);
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 20000);
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), 20000);
		HttpPost httppost = new HttpPost(httpUrl);
		MultipartEntity mpEntity = new MultipartEntity();
		// Files that do not exist are skipped without any notice, and every file that does exist
		// is sent under the same part name "image".
		for (UploadFile uploadFile : fileList) {
			File file = new File(uploadFile.uri);
			if (file.exists()) {
				ContentBody cbFile = new FileBody(file);
				mpEntity.addPart("image", cbFile);
			}
		}
		Set<String> keys = params.keySet();
		for (String key : keys) {
			String value = params.get(key);
			// Entries with null values are left out of the form instead of being sent as empty
			// fields.
			if (value != null) {
				StringBody param = StringBody.create(value, "text/plain",
						Charset.forName("UTF-8"));
				mpEntity.addPart(key, param);
			}
		}
		httppost.setEntity(mpEntity);
		HttpResponse response;
		try {
			response = httpClient.execute(httppost);
			HttpEntity resEntity = response.getEntity();
			if (resEntity != null) {
				result = EntityUtils.toString(resEntity, charset);
			}
			if (resEntity != null) {
				resEntity.consumeContent();
			}
		} finally {
			// 关闭连接
			httpClient.getConnectionManager().shutdown();
		}
		return result;
	}

	/**
	 * 获取http数据
	 * 
	 * @param url
	 *            数据来源地址
	 */
	public static String get(String url) {
		String result = "";
		HttpClient client = CustomerHttpClient.getHttpClient();
		HttpGet request = null;
		try {
			request = new HttpGet(url);
			request.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
					30*1000);
			HttpResponse httpResponse = client.execute(request);
			// Only 200 counts as success; any other status, including other 2xx codes, is reported
			// as a server error.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			} else {
				// Reading the entity to its end lets the pooled connection go back to the shared
				// client's manager.
				EntityUtils.consume(httpResponse.getEntity()); // 释放连接
				AbstractApi.EmptyGsonResponse code = new AbstractApi.EmptyGsonResponse();
				code.setCode(AbstractApi.GsonResponse.CODE_SERVER_ERROR);
				code.setMsg("服务器出错");
				result = code.toString();
			}
		} catch (UnsupportedEncodingException e) {
			AbstractApi.EmptyGsonResponse code = new AbstractApi.EmptyGsonResponse();
			code.setCode(AbstractApi.GsonResponse.CODE_NET_WORK_ERROR);
			code.setMsg("不支持的编码");
			result = code.toString();
			Log.e("cn.com.wens.androidlib.network.HttpRequest", "error in post data ", e);
		} catch (ClientProtocolException e) {
			AbstractApi.EmptyGsonResponse code = new AbstractApi.EmptyGsonResponse();
			code.setCode(AbstractApi.GsonResponse.CODE_NET_WORK_ERROR);
			code.setMsg("不支持的协议");
			result = code.toString();
			Log.e("cn.com.wens.androidlib.network.HttpRequest", "error in post data ", e);
		} catch (IOException e) {
			AbstractApi.EmptyGsonResponse code = new AbstractApi.EmptyGsonResponse();
			code.setCode(AbstractApi.GsonResponse.CODE_NET_WORK_ERROR);
			code.setMsg("网络连接出错");
			result = code.toString();
			Log.e("cn.com.wens.androidlib.network.HttpRequest", "error in post data ", e);
		}
		return result;
	}

	/**
	 * 将参数作为POST请求的数据请求url
	 * 
	 * @param url
	 *            请求url
	 * @param data
	 *            参数
	 */
	public static String post(String url, NameValuePair[] data) {
		String result = "";
		List<org.apache.http.NameValuePair> paires = null;
		// The settings below are written onto the shared client's parameters. They therefore stay
		// in place for later get calls too, including USE_EXPECT_CONTINUE=false, which replaces
		// the true set when the client was built.
		HttpClient client = CustomerHttpClient.getHttpClient();
		// 总客户端最大连接数
		ConnManagerParams.setMaxTotalConnections(client.getParams(), 20);
		// 获取连接超时
		ConnManagerParams.setTimeout(client.getParams(), 10000);
		// 同一路由的连接数
		ConnPerRouteBean connPerRoute = new ConnPerRouteBean(20);
		ConnManagerParams.setMaxConnectionsPerRoute(client.getParams(),
				connPerRoute);
		client.getParams().setParameter(
				CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
		// Null data is replaced by a single temp=temp pair, so the form body is never empty; a
		// non-null empty array still gives an empty form.
		paires = Arrays.asList(data == null ? new NameValuePair[] { new BasicNameValuePair(
				"temp", "temp") } : data);
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(paires,
					"UTF-8");
			HttpPost request = new HttpPost(url);
			request.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
					30*1000);
			// These request-level values override the 30000 set just above under the same
			// SO_TIMEOUT key, so this request waits up to 200000 ms to connect or read.
			HttpConnectionParams.setConnectionTimeout(request.getParams(), 200000);
			HttpConnectionParams.setSoTimeout(request.getParams(), 200000);
			request.setEntity(entity);
			HttpResponse httpResponse = client.execute(request);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			} else {
				EntityUtils.consume(httpResponse.getEntity()); // 释放连接
				AbstractApi.GsonResponse code = new AbstractApi.EmptyGsonResponse();
				code.setCode(AbstractApi.GsonResponse.CODE_SERVER_ERROR);
				code.setMsg("服务器出错");
				result = code.toString();
			}
		} catch (Exception e) {
			AbstractApi.EmptyGsonResponse code = new AbstractApi.EmptyGsonResponse();
			code.setCode(AbstractApi.GsonResponse.CODE_NET_WORK_ERROR);
			code.setMsg("网络连接出错");
			result = code.toString();
			Log.e("cn.com.wens.androidlib.network.HttpRequest", "error in post data ", e);
		}
		return result;
	}

	/**
	 * 一个HttpClient的单实例管理，尽量提高httpclient的连接复用
	 */
	public static class CustomerHttpClient {

		/**
		 * Created on the first call to getHttpClient and kept for the life of the process; it is
		 * never shut down here.
		 */
		private static HttpClient customerHttpClient;

		private static final String CHARSET = HTTP.UTF_8;

		private CustomerHttpClient() {
		}

		/**
		 * Marked synchronized so that concurrent first callers cannot build two clients; after
		 * that, every call returns the same instance.
		 */
		public static synchronized HttpClient getHttpClient() {
			if (null == customerHttpClient) {
				HttpParams params = new BasicHttpParams();
				HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
				HttpProtocolParams.setContentCharset(params, CHARSET);
				// This default is overwritten on the shared parameters the first time the form
				// post runs.
				HttpProtocolParams.setUseExpectContinue(params, true);
				HttpProtocolParams
						.setUserAgent(
								params,
								"Mozilla/5.0(Linux;U;Android 2.2.1;en-us;Nexus One Build.FRG83) AppleWebKit/553.1(KHTML,like Gecko) Version/4.0 Mobile Safari/533.1");

				// 设置连接超时和 Socket 超时
				ConnManagerParams.setTimeout(params, 30000);
				HttpConnectionParams.setConnectionTimeout(params, 30000);
				HttpConnectionParams.setSoTimeout(params, 30000);

				// 设置 http https支持
				SchemeRegistry schReg = new SchemeRegistry();
				// Registers plain sockets on port 80 and the library's default SSL socket factory
				// on port 443, so this client handles only the http and https schemes.
				schReg.register(new Scheme("http", PlainSocketFactory
						.getSocketFactory(), 80));
				schReg.register(new Scheme("https", SSLSocketFactory
						.getSocketFactory(), 443));

				// The thread-safe manager is what lets many threads share the single client, and
				// it pools connections per route.
				ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
						params, schReg);

				customerHttpClient = new DefaultHttpClient(conMgr, params);
			}
			return customerHttpClient;
		}
	}

}
