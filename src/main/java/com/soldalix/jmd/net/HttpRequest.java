/*
 * Wraps blocking HTTP calls made with the Apache HttpClient library, a file download over
 * URLConnection, and a connectivity check through Android's ConnectivityManager. Each request
 * method builds its own DefaultHttpClient with connect and read timeouts taken from TIME, then
 * adds headers or a body and executes the request. It reads the whole response body into a String,
 * then aborts the request and shuts down the client's connection manager, so connections are not
 * reused between calls. Results come back as a map with the keys "httpResponse", "statusCode" (the
 * code as a String, e.g. "200") and "resultString". Every method except checkNetWork is static
 * synchronized, so calls from different threads run one at a time on the class lock, and network
 * and I/O errors are passed on to the caller.
 */
package com.soldalix.jmd.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.soldalix.jmd.application.ProjectApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpRequest {
	public static final String TAG = "NetHttpRequest";
	/**
	 * Seconds, multiplied by 1000 at each use, so the default gives 30000 ms both for connecting
	 * and for waiting on data; because it is public and mutable, a new value takes effect for
	 * every later call.
	 */
	public static int TIME = 30;// 30s
	public static Object lockObj = new Object();

	/**
	 * Get
	 */
	public static synchronized Map<?, ?> getRequest(String url,
			HashMap<String, Object> mapHeader) throws Exception {
		// This map gets three entries after execute; callers must cast the values, since the
		// declared return type is Map<?, ?>.
		Map<String, Object> resultMap = new HashMap<String, Object>();

		HttpParams httpParameters = new BasicHttpParams();
		// The connection timeout bounds how long opening the socket may take, and the socket
		// timeout bounds each wait for data, not the whole transfer.
		HttpConnectionParams.setConnectionTimeout(httpParameters, TIME * 1000);
		HttpConnectionParams.setSoTimeout(httpParameters, TIME * 1000);
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		HttpGet httpGet = new HttpGet(url);

		if (null != mapHeader) {
			for (String key : mapHeader.keySet()) {
				// Each value is turned into text by string concatenation, so an Integer 5 becomes
				// "5" and a null value becomes the header text "null"; setHeader replaces any
				// earlier header of the same name.
				httpGet.setHeader(key, mapHeader.get(key) + "");
			}
		}

		HttpResponse httpResponse = httpClient.execute(httpGet);

		int statusCode = httpResponse.getStatusLine().getStatusCode();
		HttpEntity httpEntity = httpResponse.getEntity();

		resultMap.put("httpResponse", httpResponse);
		resultMap.put("statusCode", statusCode + "");
		// The body is read fully into memory here, before abort and shutdown, because after
		// shutdown the entity's stream can no longer be read.
		resultMap.put("resultString", EntityUtils.toString(httpEntity));

		// Abort plus shutdown closes this call's client; since a fresh client is created per call,
		// nothing is pooled between requests.
		httpGet.abort();
		httpClient.getConnectionManager().shutdown();

		return resultMap;
	}

	/**
	 * Put
	 */
	public static synchronized Map<?, ?> putRequest(String url,
			HashMap<String, Object> mapHeader) throws Exception {
		Map<String, Object> resultMap = new HashMap<String, Object>();

		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, TIME * 1000);
		HttpConnectionParams.setSoTimeout(httpParameters, TIME * 1000);
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		HttpPut httpPut = new HttpPut(url);

		if (null != mapHeader) {
			for (String key : mapHeader.keySet()) {
				httpPut.setHeader(key, mapHeader.get(key) + "");
			}
		}

		// Same flow as getRequest but sent as a PUT with no request body; only the headers go out.
		HttpResponse httpResponse = httpClient.execute(httpPut);
		int statusCode = httpResponse.getStatusLine().getStatusCode();
		HttpEntity httpEntity = httpResponse.getEntity();

		resultMap.put("httpResponse", httpResponse);
		resultMap.put("statusCode", statusCode + "");
		resultMap.put("resultString", EntityUtils.toString(httpEntity));

		httpPut.abort();
		httpClient.getConnectionManager().shutdown();

		return resultMap;
	}
	
	/**
	 * Patch
	 */
	public static synchronized Map<?, ?> patchRequest(String url,
			HashMap<String, Object> mapHeader) throws Exception {
		Map<String, Object> resultMap = new HashMap<String, Object>();

		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, TIME * 1000);
		HttpConnectionParams.setSoTimeout(httpParameters, TIME * 1000);
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		// Built from the url and sent with the same header, timeout and result handling as
		// putRequest.
		HttpPatch httpPut = new HttpPatch(url);

		if (null != mapHeader) {
			for (String key : mapHeader.keySet()) {
				httpPut.setHeader(key, mapHeader.get(key) + "");
			}
		}

		HttpResponse httpResponse = httpClient.execute(httpPut);
		int statusCode = httpResponse.getStatusLine().getStatusCode();
		HttpEntity httpEntity = httpResponse.getEntity();

		resultMap.put("httpResponse", httpResponse);
		resultMap.put("statusCode", statusCode + "");
		resultMap.put("resultString", EntityUtils.toString(httpEntity));

		httpPut.abort();
		httpClient.getConnectionManager().shutdown();

		return resultMap;
	}

	/**
	 * Post
	 */
	public static synchronized Map<?, ?> postRequest(String url,
			Map<String, String> params, Map<String, Object> fileparams)
			throws Exception {
		Map<String, Object> resultMap = new HashMap<String, Object>();

		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, TIME * 1000);
		HttpConnectionParams.setSoTimeout(httpParameters, TIME * 1000);
		HttpClient httpclient = new DefaultHttpClient(httpParameters);
		HttpPost httpPost = new HttpPost(url);
		// Text fields and file fields go into one multipart body, in the order their maps' key
		// sets yield them.
		MultipartEntity multipartEntity = new MultipartEntity();
		if (null != params) {
			for (String key : params.keySet()) {
				StringBody stringBody = null;
				try {
					// Values are encoded as UTF-8 so non-ASCII form text survives; if that charset
					// is reported unsupported, the loop stops and the remaining text fields are
					// left out while the request still goes ahead.
					stringBody = new StringBody(params.get(key),
							Charset.forName("UTF-8"));
				} catch (UnsupportedEncodingException e1) {
					break;
				}
				multipartEntity.addPart(key, stringBody);
			}
		}
		if (fileparams != null) {
			for (String key : fileparams.keySet()) {
				// Null entries are skipped; any other value must be a File, or the cast throws
				// ClassCastException before anything is sent.
				if (fileparams.get(key) == null) {
				} else {
					File file = (File) fileparams.get(key);
					FileBody fileBody = new FileBody(file);
					multipartEntity.addPart(key, fileBody);
				}
			}
		}
		httpPost.setEntity(multipartEntity);

		HttpResponse httpResponse = httpclient.execute(httpPost);
		int statusCode = httpResponse.getStatusLine().getStatusCode();
		HttpEntity httpEntity = httpResponse.getEntity();

		resultMap.put("httpResponse", httpResponse);
		resultMap.put("statusCode", statusCode + "");
		resultMap.put("resultString", EntityUtils.toString(httpEntity));

		httpPost.abort();
		httpclient.getConnectionManager().shutdown();

		return resultMap;
	}

	/**
	 * Post byte arrays
	 */
	public static synchronized Map<?, ?> postRequest(String url,
			Map<String, String> params, String mimeType,
			Map<String, Object> fileparams) throws Exception {
		Map<String, Object> resultMap = new HashMap<String, Object>();

		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, TIME * 1000);
		HttpConnectionParams.setSoTimeout(httpParameters, TIME * 1000);
		HttpClient httpclient = new DefaultHttpClient(httpParameters);
		HttpPost httpPost = new HttpPost(url);
		MultipartEntity multipartEntity = new MultipartEntity();
		if (null != params) {
			for (String key : params.keySet()) {
				// No charset is passed here, unlike the other multipart variants.
				StringBody stringBody = new StringBody(params.get(key));
				multipartEntity.addPart(key, stringBody);
			}
		}
		// fileparams must hold "suffix" and "mapFiles"; a missing suffix is concatenated as the
		// text "null", and a missing mapFiles map makes the loop below throw NullPointerException.
		String suffix = fileparams.get("suffix") + "";
		Map<String, Object> mapFile = (Map<String, Object>) fileparams
				.get("mapFiles");
		for (String key : mapFile.keySet()) {
			byte[] b = (byte[]) mapFile.get(key);
			// The part's file name is the map key plus the suffix, e.g. key "front" with suffix
			// ".jpg" gives "front.jpg", and it is sent with the caller's mimeType.
			ByteArrayBody byteArrayBody = new ByteArrayBody(b, mimeType, key
					+ suffix);
			multipartEntity.addPart(key, byteArrayBody);
		}
		httpPost.setEntity(multipartEntity);

		HttpResponse httpResponse = httpclient.execute(httpPost);
		int statusCode = httpResponse.getStatusLine().getStatusCode();
		HttpEntity httpEntity = httpResponse.getEntity();

		resultMap.put("httpResponse", httpResponse);
		resultMap.put("statusCode", statusCode + "");
		resultMap.put("resultString", EntityUtils.toString(httpEntity));

		httpPost.abort();
		httpclient.getConnectionManager().shutdown();

		return resultMap;
	}

	/**
	 * Post multi file
	 */
	public static synchronized Map<?, ?> postRequest(String url,
			Map<String, String> params,
			List<Map<String, Object>> list_fileparams) throws Exception {
		Map<String, Object> resultMap = new HashMap<String, Object>();

		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, TIME * 1000);
		HttpConnectionParams.setSoTimeout(httpParameters, TIME * 1000);
		HttpClient httpclient = new DefaultHttpClient(httpParameters);
		HttpPost httpPost = new HttpPost(url);
		MultipartEntity multipartEntity = new MultipartEntity();
		if (null != params) {
			for (String key : params.keySet()) {
				StringBody stringBody = null;
				try {
					stringBody = new StringBody(params.get(key),
							Charset.forName("UTF-8"));
				} catch (UnsupportedEncodingException e1) {
					break;
				}
				multipartEntity.addPart(key, stringBody);
			}
		}
		// Each map in the list adds its entries; the same key in two maps yields two parts with
		// the same field name, since addPart appends rather than replaces. list_fileparams must
		// not be null.
		for (Map<String, Object> fileparams : list_fileparams) {
			for (String key : fileparams.keySet()) {
				if (fileparams.get(key) == null) {
				} else {
					File file = (File) fileparams.get(key);
					FileBody fileBody = new FileBody(file);
					multipartEntity.addPart(key, fileBody);
				}
			}
		}

		httpPost.setEntity(multipartEntity);

		HttpResponse httpResponse = httpclient.execute(httpPost);
		int statusCode = httpResponse.getStatusLine().getStatusCode();
		HttpEntity httpEntity = httpResponse.getEntity();

		resultMap.put("httpResponse", httpResponse);
		resultMap.put("statusCode", statusCode + "");
		resultMap.put("resultString", EntityUtils.toString(httpEntity));

		httpPost.abort();
		httpclient.getConnectionManager().shutdown();

		return resultMap;
	}

	/**
	 * Post form
	 */
	public static synchronized Map<?, ?> postRequest(String url,
			Map<String, String> params) throws Exception {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();

		// params must not be null here; each entry becomes one name/value pair.
		for (String key : params.keySet()) {
			NameValuePair param = new BasicNameValuePair(key, params.get(key));
			paramList.add(param);
		}

		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, TIME * 1000);
		HttpConnectionParams.setSoTimeout(httpParameters, TIME * 1000);
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		HttpPost httpPost = new HttpPost(url);
		// URL-encodes the pairs in UTF-8 as an application/x-www-form-urlencoded body, e.g.
		// {"name": "a b"} becomes "name=a+b".
		HttpEntity entity = new UrlEncodedFormEntity(paramList, "UTF-8");
		httpPost.setEntity(entity);

		HttpResponse httpResponse = httpClient.execute(httpPost);
		int statusCode = httpResponse.getStatusLine().getStatusCode();
		HttpEntity httpEntity = httpResponse.getEntity();

		// Same three keys as the other methods, only put in a different order, which a HashMap
		// does not keep anyway.
		resultMap.put("statusCode", statusCode + "");
		resultMap.put("resultString", EntityUtils.toString(httpEntity));
		resultMap.put("httpResponse", httpResponse);

		httpPost.abort();
		httpClient.getConnectionManager().shutdown();

		return resultMap;
	}

	/**
	 * Post form
	 */
	@SuppressWarnings("unchecked")
	public static synchronized Map<?, ?> postRequest(String url,
			Map<String, String> params, boolean saveOrUseCookie)
			throws Exception {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();

		// Same body and result as the two-argument form post.
		for (String key : params.keySet()) {
			NameValuePair param = new BasicNameValuePair(key, params.get(key));
			paramList.add(param);
		}

		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, TIME * 1000);
		HttpConnectionParams.setSoTimeout(httpParameters, TIME * 1000);
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		HttpPost httpPost = new HttpPost(url);
		HttpEntity entity = new UrlEncodedFormEntity(paramList, "UTF-8");
		httpPost.setEntity(entity);

		HttpResponse httpResponse = httpClient.execute(httpPost);
		int statusCode = httpResponse.getStatusLine().getStatusCode();
		HttpEntity httpEntity = httpResponse.getEntity();

		resultMap.put("statusCode", statusCode + "");
		resultMap.put("resultString", EntityUtils.toString(httpEntity));
		resultMap.put("httpResponse", httpResponse);

		httpPost.abort();
		httpClient.getConnectionManager().shutdown();

		return resultMap;
	}

	/**
	 * 
	 * getFile
	 * */
	public static synchronized String downloadFile(String urlString,
			String savePath, String fileName) throws Exception {
		// 启动JAVA远程连接网络URL：
		URL url = new URL(urlString);
		// Uses the plain java.net connection rather than HttpClient, with the same TIME-based
		// connect and read timeouts.
		URLConnection connection = url.openConnection();
		connection.setConnectTimeout(TIME * 1000);
		connection.setReadTimeout(TIME * 1000);
		// 得到这个 URL 的 输入流
		InputStream inputStream = connection.getInputStream();
		// The input stream is opened before any directory or file is made, so a failed connection
		// leaves nothing on disk.
		File file1 = new File(savePath);
		if (!file1.exists()) {
			// mkdir makes only the last directory level and its result is not checked, so a
			// missing parent shows up as an IOException from createNewFile.
			file1.mkdir();
		}
		// 读取文件到本地
		File file = new File(savePath + fileName);
		// savePath and fileName are joined without a separator, so savePath needs its trailing
		// slash: "/sdcard/dl/" and "a.apk" give "/sdcard/dl/a.apk", while "/sdcard/dl" would give
		// "/sdcard/dla.apk".
		if (!file.exists()) {
			file.createNewFile();
		}
		// FileOutputStream truncates an existing file, so a repeated download overwrites the file
		// rather than appending to it.
		OutputStream outputStream = new FileOutputStream(file);
		int len;
		byte[] buffer = new byte[1024];
		int downedFileLength = 0; // 记录已经下载的文件长度
		connection.getContentLength();
		// Copies in 1024-byte chunks until read returns -1 at end of stream; a read may return
		// fewer bytes than the buffer holds, which is why only len bytes are written.
		while ((len = (inputStream.read(buffer))) != -1) {
			outputStream.write(buffer, 0, len);
			downedFileLength += len; // 累加已下载的大小
		}
		outputStream.flush();
		outputStream.close();
		inputStream.close();

		// Returns the same joined path the file was written to.
		return savePath + fileName;
	}

	/**
	 * check the network
	 */
	public static boolean checkNetWork() {
		// Check network status
		Boolean result = false;
		// ProjectApplication.getContext() must return a live Context before this is called.
		ConnectivityManager cm = (ConnectivityManager) ProjectApplication
				.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netinfo = cm.getActiveNetworkInfo();
		// No active network (null) and an active network that is not yet connected both count as
		// offline; only a connected active network gives true.
		if (netinfo == null || !netinfo.isConnected()) {
			Log.i(TAG, "The net was bad!");
		} else {
			result = true;
			Log.i(TAG, "The net was connected");
		}
		return result;
	}
}
