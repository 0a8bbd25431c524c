/*
 * Performs blocking HTTP GET and POST requests with HttpURLConnection and turns the replies into
 * strings, Gson-parsed objects or downloaded files. Every GET, and every https POST, first
 * installs a default SSL socket factory built from the system trust settings. For https
 * connections, a hostname verifier refuses a configurable list of names before deferring to the
 * platform check. Response bodies are read as UTF-8 line by line and joined without line breaks.
 * Exceptions are reported through ExceptionReportUtil, after which the GET helpers return null and
 * httpPost returns a JSON error string built by makeErrorInfo.
 */
package com.pritatix.sdk.util;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

/**
 * Http工具
 * 
 */
@Deprecated
public class HttpUtil<T> {
	/**
	 * Shared by every https connection these helpers open.
	 */
	final static HostnameVerifier HOSTNAME_VERIFIER = createHostnameVerifier();
	/**
	 * Host names listed here are refused by the verifier whatever their certificate.
	 */
	private static String[] VERIFY_HOST_NAME_ARRAY = {};

	public final static HostnameVerifier createHostnameVerifier() {
		return new HostnameVerifier() {

			@Override
			public boolean verify(String hostName, SSLSession sslSession) {
				// Empty names and listed names are rejected, and every other name goes through the
				// platform default verifier, so this never accepts a host the default would
				// refuse.
				if (TextUtils.isEmpty(hostName))
					return false;
				if (Arrays.asList(VERIFY_HOST_NAME_ARRAY).contains(hostName))// 依次检测该数组中的url
					return false;
				return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostName, sslSession);
			}
		};
	}

	public static String httpGet(String url, int timeout) {
		HttpURLConnection httpconn = null;
		try {

			// Installed before every GET, https or not. It replaces the process-wide default for
			// all later HttpsURLConnection instances, not just this one.
			installDefaultSslSocketFactory();
			URL remoteUrl = new URL(url);
			Log.d(ConstantUtil.TAG, url);
			if (remoteUrl.getProtocol().toLowerCase().equals("https")) {
				httpconn = (HttpsURLConnection) remoteUrl.openConnection();
				((HttpsURLConnection) httpconn).setHostnameVerifier(HOSTNAME_VERIFIER);
			} else {
				httpconn = (HttpURLConnection) remoteUrl.openConnection();
			}

			httpconn.setConnectTimeout(timeout);// 设置连接主机超时时间
			httpconn.setReadTimeout(timeout);// 设置从主机读取数据超时时间

			httpconn.setRequestMethod("GET");
			httpconn.connect();// 连接主机
			Log.d(ConstantUtil.TAG, httpconn.getResponseCode() + "");

			// Only status 200 counts as success. Body lines are joined without their terminators,
			// so a multi-line response arrives as one line.
			if (200 == httpconn.getResponseCode()) {
				InputStream stream = httpconn.getInputStream();
				StringBuilder sb = new StringBuilder();
				BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
				String line;
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				String str = sb.toString();
				reader.close();
				if (httpconn != null) {
					httpconn.disconnect();
				}
				// An empty 200 body is treated as a failure and returns null.
				if (str == null || "".equals(str)) {
					Log.d(ConstantUtil.TAG, "网络连接异常");
					return null;
				}
				Log.d(ConstantUtil.TAG, str);
				return str;
			} else {
				Log.d(ConstantUtil.TAG, "网络读取失败");
				// A non-200 status returns a readable message ending in the status code rather
				// than null, for example the message followed by 404, so a null check alone does
				// not catch it.
				return "网络请求异常，请稍后重试：" + httpconn.getResponseCode();
			}
		} catch (SSLPeerUnverifiedException e) {
			// Both catch branches report the URL with the exception message, then return null
			// after finally disconnects.
			ExceptionReportUtil.report(url + "," + e.getMessage());
		} catch (Exception e) {
			
			ExceptionReportUtil.report(url + "," + e.getMessage());
		} finally {
			if (httpconn != null) {
				httpconn.disconnect();
			}
		}

		return null;
	}

	/**
	 * httpGet访问Json格式数据
	 * 
	 * @param reqUrl
	 *            访问uRL地址
	 * @param timeout
	 *            超时时间
	 */
	public static <T> T httpGetJson(Class<T> aclass, String reqUrl, int timeout) {
		// Null or empty text from httpGet returns null before parsing. A non-200 message string is
		// passed on to Gson, and any parse failure also yields null.
		String jsonStr = httpGet(reqUrl, timeout);
		if (jsonStr == null || "".equals(jsonStr)) {

			Log.d(ConstantUtil.TAG, "网络连接异常");
			return null;
		}

		try {
			return new Gson().fromJson(jsonStr, aclass);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * httpGet方式访问网络，并将访问到的数据以二进制方式写入文件
	 * 
	 * @param filePath
	 *            文件路径
	 * @param reqUrl
	 *            访问网络的url
	 * @param timeout
	 *            超时时间
	 */
	public static File httpGetFile(String filePath, String reqUrl, int timeout) {
		HttpURLConnection httpconn = null;
		try {
			// Installed for plain http too, as in httpGet.
			installDefaultSslSocketFactory();
			URL remoteUrl = new URL(reqUrl);
			if (remoteUrl.getProtocol().toLowerCase().equals("https")) {
				httpconn = (HttpsURLConnection) remoteUrl.openConnection();
				((HttpsURLConnection) httpconn).setHostnameVerifier(HOSTNAME_VERIFIER);
			} else {
				httpconn = (HttpURLConnection) remoteUrl.openConnection();
			}

			httpconn.setConnectTimeout(timeout);// 设置连接主机超时时间
			httpconn.setReadTimeout(timeout);// 设置从主机读取数据超时时间

			httpconn.setRequestMethod("GET");
			httpconn.connect();// 连接主机

			if (200 == httpconn.getResponseCode()) {

				File file = new File(filePath);
				long total = httpconn.getContentLength();
				// cur counts the bytes actually written so they can be compared with the declared
				// length. For example, 2048 declared and 1024 received returns null.
				long cur = 0;
				// try-with-resources closes both streams before the length check, even when a read
				// or write throws. An existing file at filePath is overwritten.
				try (InputStream is = httpconn.getInputStream(); FileOutputStream fos = new FileOutputStream(file)) {
					byte[] buffer = new byte[1024];
					int len = 0;
					while ((len = is.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
						cur = cur + len;
					}
				}

				// 长度为 -1 时服务器未给出长度（分块传输），读到流结束即为下载完
				if (total != -1 && total != cur) {
					Log.d(ConstantUtil.TAG, "文件未下载完");
					return null;
				}
				return file;
			} else {
				// Any non-200 status falls through to return null without being reported.
				Log.d(ConstantUtil.TAG, "网络读取失败");

			}
		} catch (SSLPeerUnverifiedException e) {
			ExceptionReportUtil.report(reqUrl + "," + e.getMessage());

		} catch (Exception e) {
			ExceptionReportUtil.report(reqUrl + "," + e.getMessage());

		} finally {
			if (httpconn != null) {
				httpconn.disconnect();
			}
		}
		return null;
	}

	/**
	 * httpPost以Json格式传送参数 并访问返回Json数据格式
	 * 
	 * @param postParams
	 *            参数
	 * @param reqUrl
	 *            访问的Url
	 * @param timeout
	 *            超时时间
	 */
	public static <T> T httpPostJson(Class<T> aClass, String reqUrl, String postParams, int timeout) {
		// There is no empty check as in httpGetJson. httpPost always returns either the body or a
		// makeErrorInfo JSON string, so error replies are parsed into aClass like any other, and
		// only a Gson exception gives null.
		String jsonStr = httpPost(reqUrl, postParams, timeout);
		Log.d(ConstantUtil.TAG, jsonStr);

		try {
			return new Gson().fromJson(jsonStr, aClass);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * httpPost发送数据
	 * 
	 * @param postParams
	 *            参数
	 * @param reqUrl
	 *            Url
	 * @param timeout
	 *            超时时间
	 */
	public static String httpPost(String reqUrl, String postParams, int timeout) {
		 HttpURLConnection httpconn = null;
		 try {
			    Log.d(ConstantUtil.TAG, reqUrl);
				URL url = new URL(reqUrl);
				// Unlike the GET helpers, this installs the default SSL factory only for https
				// URLs.
				if(url.getProtocol().toLowerCase().equals("https")){
					installDefaultSslSocketFactory();
					httpconn = (HttpsURLConnection)url.openConnection();
					((HttpsURLConnection) httpconn).setHostnameVerifier(HOSTNAME_VERIFIER);
					
				}else{ 
					httpconn = (HttpURLConnection)url.openConnection();
					
				}
				httpconn.setConnectTimeout(timeout);//设置连接主机超时时间
				httpconn.setReadTimeout(timeout);//设置从主机读取数据超时时间
				// setDoOutput must be set before getOutputStream is used. The body is sent as raw
				// bytes, with no Content-Type set here.
				httpconn.setDoOutput(true);
				// Before sending, a value of exactly null at the end of a pair is blanked:
				// "a=null&b=1" becomes "a=&b=1", while "a=nullx" stays unchanged.
				httpconn.setRequestMethod("POST");

				
				// 写参数，以拼接字符串的方式
				httpconn.getOutputStream().write(postParams.replaceAll("=null(?=&|$)", "=").getBytes("utf-8"));
				httpconn.getOutputStream().flush();
				httpconn.getOutputStream().close();
				
				// Error JSON types: -9 for an empty 200 body, -8 for any exception, otherwise the
				// HTTP status itself.
				if(200==httpconn.getResponseCode()){
					InputStream stream=httpconn.getInputStream(); 
					StringBuilder sb = new StringBuilder();
					BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
					String line;
					while ((line = reader.readLine()) != null) {
					   sb.append(line);
					   }
					String str= sb.toString();
					reader.close();
					if(httpconn != null){ 
						httpconn.disconnect(); 
						} 
					if(str == null || "".equals(str)){
					
						return makeErrorInfo(-9, "获取数据失败，请重试");
					}
					
					return str;
					}else{ 
						return  makeErrorInfo(httpconn.getResponseCode(), "网络请求异常，请稍后重试");
				}
				
			} catch (Exception e) { 
			       // The exception is reported and turned into a type -8 error instead of
			       // propagating; finally still disconnects.
			       ExceptionReportUtil.report(reqUrl+","+e.getMessage());
			       return makeErrorInfo(-8, "网络异常，请检查您的网络后重试");
			     } finally {
			       if (httpconn != null) {
			           httpconn.disconnect();
			       }
			     }
		
	}

	/**
	 * 安装使用系统默认证书校验的SSLSocketFactory
	 */
	private static void installDefaultSslSocketFactory() {
		// init with null key and trust managers uses the platform defaults, so certificates are
		// checked against the system trust store. If setup fails, the error is only printed and
		// the previous default factory stays in place.
		try {
			final SSLContext sSLContext = SSLContext.getInstance("TLS");
			sSLContext.init(null, null, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sSLContext.getSocketFactory());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 构建错误信息json */
	public static String makeErrorInfo(int type, String message) {
		// Builds the JSON by string concatenation, writing type as a string: (-9, "x") gives
		// {"status": "error","type": "-9","message": "x"}. The message is inserted as is.
		return new StringBuffer().append("{").append("\"status\": \"").append("error").append("\",")
				.append("\"type\": \"").append(type).append("\",").append("\"message\": \"").append(message).append("\"")
				.append("}").toString();
	}

}
