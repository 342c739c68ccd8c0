/*
 * Sends JSON POST and GET requests through HttpURLConnection or HttpsURLConnection and packs the
 * status, raw bytes, decoded body and flattened headers into a ResponseMessage. The scheme is
 * chosen from the first five characters of the URL. The proxy comes from the caller, or else from
 * AccessProxy.getProxy(). Timeouts default to HttpConstants values unless timeOutMap overrides
 * them. Shorter overloads pass a null proxy, or encode a String body as UTF-8, before reaching the
 * full sendPost or sendGet. Failures inside the request are logged and rethrown as
 * ServiceInvokeException.
 */
package com.symetor.publicservice.outbound.util;

import com.symetor.publicservice.outbound.constants.HttpConstants;
import com.symetor.publicservice.outbound.exception.ServiceInvokeException;
import com.symetor.publicservice.outbound.pojo.AccessProxy;
import com.symetor.publicservice.outbound.pojo.ResponseMessage;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Only static methods and a shared logger; each call builds its own connection, buffers and
 * ResponseMessage, so no request state is kept in fields.
 */
public class HttpUtil {
	private static Logger logger = LoggerFactory.getLogger(HttpUtil.class);

	/**
	 * This is sent in the Charset request header and used to decode GET and POST responses.
	 */
	private final static String charsetName = "UTF-8";

	/**
	 * Full POST: sends bodyBytes with a JSON content type plus every headerMap entry. For a status
	 * below 400 it reads the normal stream, otherwise the error stream, so a 404 still returns a
	 * ResponseMessage with status "404" instead of throwing. A null headerMap fails with
	 * NullPointerException inside the try, which is wrapped like any other failure.
	 */
	public static ResponseMessage sendPost(String urls, byte[] bodyBytes,
			Map<String, String> headerMap, Map<String, String> timeOutMap,Proxy proxy) {
		// 判断是否为https请求
		boolean https = true;
		String subStr = urls.substring(0, 5);
		if (!subStr.equalsIgnoreCase("https"))
			https = false;
		HttpsURLConnection httpsCon = null;
		HttpURLConnection httpCon = null;
		OutputStream os = null;
		ByteArrayOutputStream bos = null;
		ResponseMessage restMsg = new ResponseMessage();
		boolean needRelease = false;
		try {
			// Set first so the finally block can tell a failed run, where it is still true, from a
			// completed one, which clears it at the end of the try.
			needRelease = true;

			// 创建ssl安全连接
			SSLSocketFactory ssf = getSsf();
			// A malformed URL throws MalformedURLException here, and the catch below wraps it.
			URL url = new URL(urls);

			if (https) {
				httpsCon = (HttpsURLConnection) url.openConnection();
				httpsCon.setSSLSocketFactory(ssf);
				httpCon = httpsCon;
			} else {
				httpCon = (HttpURLConnection) url.openConnection();
			}

			// 如果未设置代理信息，则尝试自动获取代理信息
			if (null == proxy) {
				// When AccessProxy also yields null, the request goes direct on the connection
				// already opened above.
				proxy = AccessProxy.getProxy();
			}
			// With a proxy, the connection opened above is replaced by one routed through it.
			// openConnection only creates the connection object, so nothing was sent on the
			// replaced one. The TLS socket factory must be set again on the new HTTPS connection.
			if (https) {
				if (proxy != null) {
					httpsCon = (HttpsURLConnection) url.openConnection(proxy);
					httpsCon.setSSLSocketFactory(ssf);
					httpCon = httpsCon;
				}
			} else {
				if (proxy != null) {
					httpCon = (HttpURLConnection) url.openConnection(proxy);
				}
			}
			// Each timeout falls back to its HttpConstants default. A map entry overrides it and
			// must parse as an int of milliseconds, e.g. "5000"; otherwise NumberFormatException
			// is thrown and wrapped.
			int connectTimeout = HttpConstants.connectTimeout;
			if (null != timeOutMap && timeOutMap.containsKey("connectTimeout")) {
				connectTimeout = Integer.parseInt(timeOutMap
						.get("connectTimeout"));
			}
			int readTimeout = HttpConstants.readTimeout;
			if (null != timeOutMap && timeOutMap.containsKey("readTimeout")) {
				readTimeout = Integer.parseInt(timeOutMap.get("readTimeout"));
			}
			if (https) {
				httpsCon.setConnectTimeout(connectTimeout);
				httpsCon.setReadTimeout(readTimeout);
				httpsCon.setRequestMethod("POST");
				httpsCon.setDoInput(true);
				httpsCon.setDoOutput(true);
				httpsCon.setUseCaches(false);
				httpsCon.setRequestProperty("Charset", charsetName);
				// Content-Type is added first, so a headerMap entry with the same name replaces
				// it, because setRequestProperty overwrites earlier values.
				httpsCon.addRequestProperty("Content-Type", "application/json");
				Iterator<Entry<String, String>> entries = headerMap.entrySet()
						.iterator();
				logger.info("open sdk 开始请求 uri : " + urls);
				while (entries.hasNext()) {
					Entry<String, String> entry = entries.next();
					httpsCon.setRequestProperty(entry.getKey(),
							entry.getValue());
					// Only header names are written to the info log, since values may hold credentials.
					logger.info("open sdk header : " + entry.getKey());
				}
				// Getting the output stream opens the connection, so every request property must
				// be set before this point; setting one later throws IllegalStateException.
				os = httpsCon.getOutputStream();
				os.write(bodyBytes);
				// getResponseCode completes the request and reads the status line. A status below
				// 400 reads the normal stream; an error status reads the error stream.
				restMsg.setResponseStatus(String.valueOf(httpsCon
						.getResponseCode()));
				bos = new ByteArrayOutputStream();
				// The response is copied in 1024-byte chunks until read returns -1. Only the bytes
				// actually read are written, so a final partial chunk is not padded.
				byte[] buf = new byte[1024];
				int bytesRead = 0;
				if (httpsCon.getResponseCode() < 400) {
					while ((bytesRead = httpsCon.getInputStream().read(buf)) > -1) {
						bos.write(buf, 0, bytesRead);
					}
				} else {
					while ((bytesRead = httpsCon.getErrorStream().read(buf)) > -1) {
						bos.write(buf, 0, bytesRead);
					}
				}
				byte[] responseBytes = bos.toByteArray();
				restMsg.setResponseBytes(responseBytes);
				// The body is decoded with charsetName, not the platform default charset.
				restMsg.setResponseBody(new String(responseBytes, charsetName));
				logger.info("open sdk 收到响应body：" + new String(responseBytes, charsetName));
				// Same flattening as getResponseHeader, done inline on this connection's header
				// fields.
				Map<String, String> responseHeaders = new HashMap<String, String>();
				Map<String, List<String>> headerFields = httpsCon
						.getHeaderFields();
				Iterator<Entry<String, List<String>>> it = headerFields
						.entrySet().iterator();
				while (it.hasNext()) {
					Entry<String, List<String>> entry = it.next();
					List<String> values = entry.getValue();
					StringBuilder buffer = new StringBuilder();
					Iterator<String> it2 = values.iterator();
					while (it2.hasNext()) {
						String value = it2.next();
						buffer.append(value).append("  ");
					}
					responseHeaders.put(entry.getKey(), buffer.toString());
				}
				restMsg.setResponseHeader(responseHeaders);
				// Reached only when every step succeeded; clearing the flag leaves cleanup to the
				// block after finally.
				needRelease = false;
			} else {
				// Plain HTTP branch: the same steps as the HTTPS branch, applied to httpCon.
				httpCon.setConnectTimeout(connectTimeout);
				httpCon.setReadTimeout(readTimeout);
				httpCon.setRequestMethod("POST");
				httpCon.setDoInput(true);
				httpCon.setDoOutput(true);
				httpCon.setUseCaches(false);
				httpCon.setRequestProperty("Charset", charsetName);
				httpCon.addRequestProperty("Content-Type", "application/json");
				Iterator<Entry<String, String>> entries = headerMap.entrySet()
						.iterator();
				logger.info("open sdk 开始请求 uri : " + urls);
				while (entries.hasNext()) {
					Entry<String, String> entry = entries.next();
					httpCon.setRequestProperty(entry.getKey(),
							entry.getValue());
					logger.info("open sdk header : " + entry.getKey());
				}
				os = httpCon.getOutputStream();
				os.write(bodyBytes);
				restMsg.setResponseStatus(String.valueOf(httpCon
						.getResponseCode()));
				bos = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int bytesRead = 0;
				if (httpCon.getResponseCode() < 400) {
					while ((bytesRead = httpCon.getInputStream().read(buf)) > -1) {
						bos.write(buf, 0, bytesRead);
					}
				} else {
					while ((bytesRead = httpCon.getErrorStream().read(buf)) > -1) {
						bos.write(buf, 0, bytesRead);
					}
				}
				byte[] responseBytes = bos.toByteArray();
				restMsg.setResponseBytes(responseBytes);
				restMsg.setResponseBody(new String(responseBytes, charsetName));
				logger.info("open sdk 收到响应body：" + new String(responseBytes, charsetName));
				Map<String, String> responseHeaders = new HashMap<String, String>();
				Map<String, List<String>> headerFields = httpCon
						.getHeaderFields();
				Iterator<Entry<String, List<String>>> it = headerFields
						.entrySet().iterator();
				while (it.hasNext()) {
					Entry<String, List<String>> entry = it.next();
					List<String> values = entry.getValue();
					StringBuilder buffer = new StringBuilder();
					Iterator<String> it2 = values.iterator();
					while (it2.hasNext()) {
						String value = it2.next();
						buffer.append(value).append("  ");
					}
					responseHeaders.put(entry.getKey(), buffer.toString());
				}
				restMsg.setResponseHeader(responseHeaders);
				needRelease = false;
			}
		} catch (Exception e) {
			// The URL fills the {} placeholder, and the exception is logged with its stack trace.
			// The thrown ServiceInvokeException keeps it as its cause.
			logger.error("请求{}接口出现异常： " + e.getMessage(), urls, e);
			throw new ServiceInvokeException("http请求出现异常！" + e.getMessage(), e);
		} finally {
			// Cleanup here runs only on the failure path, and the exception thrown above still
			// propagates afterwards. Close errors are only logged at warn, so they do not replace
			// that exception.
			if (needRelease) {
				try {
					if (null != os) {
						os.flush();
						os.close();
					}
					if (null != bos) {
						bos.flush();
						bos.close();
					}
					if (null != httpCon) {
						httpCon.disconnect();
					}
				} catch (Throwable e) {
					if (logger.isWarnEnabled()) {
						StringBuilder sb = new StringBuilder();
						sb.append("http请求关闭资源过程中发生异常,异常信息为:");
						sb.append(e.getMessage());
						logger.warn(sb.toString());
					}
				}
			}
		}
		// Success-path cleanup, reached only when the try finished normally, since the catch
		// always throws. Together with the flag check in finally, each call releases its streams
		// and connection once. httpCon also refers to the HTTPS connection when one was used, so
		// disconnect covers both routes.
		try {
			if (null != os) {
				os.flush();
				os.close();
			}
			if (null != bos) {
				bos.flush();
				bos.close();
			}
			if (null != httpCon) {
				httpCon.disconnect();
			}
		} catch (Throwable e) {
			if (logger.isWarnEnabled()) {
				StringBuilder sb = new StringBuilder();
				sb.append("http请求关闭资源过程中发生异常,异常信息为:");
				sb.append(e.getMessage());
				logger.warn(sb.toString());
			}
		}
		return restMsg;
	}

	/**
	 * Takes a String body with no proxy and goes through the String overload below, which encodes
	 * the body as UTF-8.
	 */
	public static ResponseMessage sendPost(String urls, String body,
			Map<String, String> headerMap, Map<String, String> timeOutMap) {
		return sendPost(urls, body, headerMap, timeOutMap, null);

	}

	/**
	 * Header-less POST: sends only the Charset and Content-Type headers and always asks
	 * AccessProxy for a proxy. It reads only the normal input stream, so for a status of 400 or
	 * above getInputStream throws an IOException, which surfaces as ServiceInvokeException.
	 * Nothing is logged at info for the request or the response.
	 */
	public static ResponseMessage sendPost(String urls, byte[] bodyBytes,
			Map<String, String> timeOutMap) {

		// 判断是否为https请求
		boolean https = true;
		String subStr = urls.substring(0, 5);
		if (!subStr.equalsIgnoreCase("https"))
			https = false;
		HttpURLConnection httpCon = null;
		HttpsURLConnection httpsCon = null;
		OutputStream os = null;
		ByteArrayOutputStream bos = null;
		ResponseMessage restMsg = new ResponseMessage();
		boolean needRelease = false;
		try {
			needRelease = true;
			// 创建ssl安全连接
			SSLSocketFactory ssf = getSsf();
			URL url = new URL(urls);

			if (https) {
				httpsCon = (HttpsURLConnection) url.openConnection();
				httpsCon.setSSLSocketFactory(ssf);
				httpCon = httpsCon;
			} else {
				httpCon = (HttpURLConnection) url.openConnection();
			}

			// 尝试自动获取代理信息
			Proxy proxy = AccessProxy.getProxy();

			// As in the full overload, a proxy found here replaces the direct connection object
			// opened above.
			if (https) {
				if (proxy != null) {
					httpsCon = (HttpsURLConnection) url.openConnection(proxy);
					httpsCon.setSSLSocketFactory(ssf);
					httpCon = httpsCon;
				}
			} else {
				if (proxy != null) {
					httpCon = (HttpURLConnection) url.openConnection(proxy);
				}
			}
			int connectTimeout = HttpConstants.connectTimeout;
			if (null != timeOutMap && timeOutMap.containsKey("connectTimeout"))
				connectTimeout = Integer.parseInt(timeOutMap
						.get("connectTimeout"));
			int readTimeout = HttpConstants.readTimeout;
			if (null != timeOutMap && timeOutMap.containsKey("readTimeout"))
				readTimeout = Integer.parseInt(timeOutMap.get("readTimeout"));
			if (https) {
				httpsCon.setConnectTimeout(connectTimeout);
				httpsCon.setReadTimeout(readTimeout);
				httpsCon.setRequestMethod("POST");
				httpsCon.setDoInput(true);
				httpsCon.setDoOutput(true);
				httpsCon.setUseCaches(false);
				httpsCon.setRequestProperty("Charset", charsetName);
				httpsCon.addRequestProperty("Content-Type", "application/json");
				os = httpsCon.getOutputStream();
				os.write(bodyBytes);
				restMsg.setResponseStatus(String.valueOf(httpsCon
						.getResponseCode()));
				bos = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int bytesRead = 0;
				while ((bytesRead = httpsCon.getInputStream().read(buf)) > -1)
					bos.write(buf, 0, bytesRead);
				byte[] responseBytes = bos.toByteArray();
				restMsg.setResponseBytes(responseBytes);
				restMsg.setResponseBody(new String(responseBytes, charsetName));
				Map<String, String> responseHeaders = new HashMap<String, String>();
				Map<String, List<String>> headerFields = httpsCon
						.getHeaderFields();
				Iterator<Entry<String, List<String>>> it = headerFields
						.entrySet().iterator();
				while (it.hasNext()) {
					Entry<String, List<String>> entry = it.next();
					List<String> values = entry.getValue();
					StringBuilder buffer = new StringBuilder();
					Iterator<String> it2 = values.iterator();
					while (it2.hasNext()) {
						String value = it2.next();
						buffer.append(value).append("  ");
					}
					responseHeaders.put(entry.getKey(), buffer.toString());
				}
				restMsg.setResponseHeader(responseHeaders);
				needRelease = false;
			} else {
				httpCon.setConnectTimeout(connectTimeout);
				httpCon.setReadTimeout(readTimeout);
				httpCon.setRequestMethod("POST");
				httpCon.setDoInput(true);
				httpCon.setDoOutput(true);
				httpCon.setUseCaches(false);
				httpCon.setRequestProperty("Charset", charsetName);
				httpCon.addRequestProperty("Content-Type", "application/json");
				os = httpCon.getOutputStream();
				os.write(bodyBytes);
				restMsg.setResponseStatus(String.valueOf(httpCon.getResponseCode()));
				bos = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int bytesRead = 0;
				while ((bytesRead = httpCon.getInputStream().read(buf)) > -1)
					bos.write(buf, 0, bytesRead);
				byte[] responseBytes = bos.toByteArray();
				restMsg.setResponseBytes(responseBytes);
				restMsg.setResponseBody(new String(responseBytes, charsetName));
				Map<String, String> responseHeaders = new HashMap<String, String>();
				Map<String, List<String>> headerFields = httpCon.getHeaderFields();
				Iterator<Entry<String, List<String>>> it = headerFields.entrySet()
						.iterator();
				while (it.hasNext()) {
					Entry<String, List<String>> entry = it.next();
					List<String> values = entry.getValue();
					StringBuilder buffer = new StringBuilder();
					Iterator<String> it2 = values.iterator();
					while (it2.hasNext()) {
						String value = it2.next();
						buffer.append(value).append("  ");
					}
					responseHeaders.put(entry.getKey(), buffer.toString());
				}
				restMsg.setResponseHeader(responseHeaders);
				needRelease = false;
			}
		} catch (Exception e) {
			logger.error("请求{}接口出现异常： " + e.getMessage(), urls, e);
			throw new ServiceInvokeException("http请求出现异常！" + e.getMessage(), e);
		} finally {
			if (needRelease) {
				try {
					if (null != os) {
						os.flush();
						os.close();
					}
					if (null != bos) {
						bos.flush();
						bos.close();
					}
					if (null != httpCon) httpCon.disconnect();
				} catch (Throwable e) {
					if (logger.isWarnEnabled()) {
						StringBuilder sb = new StringBuilder();
						sb.append("http请求关闭资源过程中发生异常,异常信息为:");
						sb.append(e.getMessage());
						logger.warn(sb.toString());
					}
				}
			}
		}
		try {
			if (null != os) {
				os.flush();
				os.close();
			}
			if (null != bos) {
				bos.flush();
				bos.close();
			}
			if (null != httpCon) httpCon.disconnect();
		} catch (Throwable e) {
			if (logger.isWarnEnabled()) {
				StringBuilder sb = new StringBuilder();
				sb.append("http请求关闭资源过程中发生异常,异常信息为:");
				sb.append(e.getMessage());
				logger.warn(sb.toString());
			}
		}
		return restMsg;
	}

	/**
	 * Flattens multi-valued headers: each name maps to its values concatenated, each followed by
	 * two spaces. For example, ["a", "b"] becomes "a  b  " and a single "x" becomes "x  ". An
	 * empty value list gives "". HttpURLConnection lists the status line under a null key, and
	 * HashMap keeps that null key.
	 */
	public static Map<String, String> getResponseHeader(Map<String, List<String>> headerFields) {
		Map<String, String> responseHeaders = new HashMap<String, String>();
		Iterator<Entry<String, List<String>>> it = headerFields.entrySet()
				.iterator();
		while (it.hasNext()) {
			Entry<String, List<String>> entry = it.next();
			List<String> values = entry.getValue();
			StringBuilder buffer = new StringBuilder();
			Iterator<String> it2 = values.iterator();
			while (it2.hasNext()) {
				String value = it2.next();
				buffer.append(value).append("  ");
			}
			responseHeaders.put(entry.getKey(), buffer.toString());
		}
		return responseHeaders;
	}

	/*
	 * 发送http get
	 */
	public static ResponseMessage sendGet(String urls,Map<String, String> headerMap,
			Map<String, String> timeOutMap,Proxy proxy){
		// GET with the same scheme, proxy and timeout rules as the full POST, but with no request
		// body. It connects explicitly and reads the response as text, line by line. headerMap
		// must be non-null.
		boolean https = true;
		String subStr = urls.substring(0, 5);
		if (!subStr.equalsIgnoreCase("https"))
			https = false;
		HttpURLConnection httpCon = null;
		HttpsURLConnection httpsCon = null;
		InputStream is = null;
		BufferedReader br=null;
		boolean needRelease = false;
		ResponseMessage restMsg = new ResponseMessage();
		try {
			needRelease=true;
			SSLSocketFactory ssf = getSsf();
			URL url = new URL(urls);
			// Unlike POST, the proxy is resolved before any connection is opened, so only one
			// connection object is created.
			if (null==proxy){
				proxy = AccessProxy.getProxy();
			}
			if (proxy != null) {
				if (https) {
					httpsCon = (HttpsURLConnection) url.openConnection(proxy);
					httpsCon.setSSLSocketFactory(ssf);
					httpCon= httpsCon;
				} else {
					httpCon= (HttpURLConnection) url.openConnection(proxy);
				}				
			} else {
				if (https) {
					httpsCon = (HttpsURLConnection) url.openConnection();
					httpsCon.setSSLSocketFactory(ssf);
					httpCon= httpsCon;
				} else {
					httpCon= (HttpURLConnection) url.openConnection();
				}	
			}
			int connectTimeout = HttpConstants.connectTimeout;
			if (null != timeOutMap && timeOutMap.containsKey("connectTimeout"))
				connectTimeout = Integer.parseInt(timeOutMap
						.get("connectTimeout"));
			int readTimeout = HttpConstants.readTimeout;
			if (null != timeOutMap && timeOutMap.containsKey("readTimeout"))
				readTimeout = Integer.parseInt(timeOutMap.get("readTimeout"));
			
			httpCon.setConnectTimeout(connectTimeout);
			httpCon.setReadTimeout(readTimeout);
			httpCon.setRequestMethod("GET");
			httpCon.setUseCaches(false);
			httpCon.setRequestProperty("Charset", charsetName);
			// A Content-Type header is sent even though this GET carries no body.
			httpCon.addRequestProperty("Content-Type", "application/json");
			Iterator<Entry<String, String>> entries = headerMap
					.entrySet().iterator();
			logger.info("open sdk 开始请求 uri : "+urls);
			while (entries.hasNext()) {
				Entry<String, String> entry = entries.next();
				httpCon.setRequestProperty(entry.getKey(),
						entry.getValue());
				logger.info("open sdk header : "
						+ entry.getKey());
			}
			// All request properties must be set before connect; setting one afterwards throws
			// IllegalStateException.
			httpCon.connect();
			restMsg.setResponseStatus(String.valueOf(httpCon.getResponseCode()));
			if (httpCon.getResponseCode() < 400){
				is = httpCon.getInputStream();
			}else{
				is = httpCon.getErrorStream();
			}
			// The stream is decoded with charsetName, and readLine strips line terminators, so a
			// body "a\nb" is stored as "ab".
			br= new BufferedReader(new InputStreamReader(is, charsetName));
			String result = null;  
	        StringBuffer sbf = new StringBuffer();  
	        String temp = null;  
	        while ((temp = br.readLine()) != null) {  
	            sbf.append(temp);  
	        }  
	        result=sbf.toString();
	        br.close();
			// The stored bytes are re-encoded from the joined text, not taken from the raw bytes
			// received. They therefore lack line breaks and carry replacement characters wherever
			// the decoder met malformed input.
			restMsg.setResponseBytes(result.getBytes(charsetName));
			restMsg.setResponseBody(result);
			logger.info("open sdk 收到响应body："+result);
			Map<String, String> responseHeaders = new HashMap<String, String>();
			Map<String, List<String>> headerFields = httpCon.getHeaderFields();
			Iterator<Entry<String, List<String>>> it = headerFields.entrySet()
					.iterator();
			while (it.hasNext()) {
				Entry<String, List<String>> entry = it.next();
				List<String> values = entry.getValue();
				StringBuilder buffer = new StringBuilder();
				Iterator<String> it2 = values.iterator();
				while (it2.hasNext()) {
					String value = it2.next();
					buffer.append(value).append("  ");
				}
				responseHeaders.put(entry.getKey(), buffer.toString());
			}
			restMsg.setResponseHeader(responseHeaders);
			needRelease=false;
			
		} catch (IOException ioe) {
			logger.error("请求{}接口出现异常： " + ioe.getMessage(), urls, ioe);
			throw new ServiceInvokeException("http请求出现异常！" + ioe.getMessage(), ioe);
		} catch (Exception e) {
			logger.error("请求{}接口出现异常： " + e.getMessage(), urls, e);
			throw new ServiceInvokeException("http请求出现异常！" + e.getMessage(), e);
		}finally {
			// Runs only when the try failed. Close errors are logged at warn and do not replace
			// the exception being thrown.
			if (needRelease) {
				try {
					if (null != br) {
						br.close();
					}
					if (null != is) {
						is.close();
					}
					if (null != httpCon) httpCon.disconnect();
				} catch (Throwable e) {
					if (logger.isWarnEnabled()) {
						StringBuilder sb = new StringBuilder();
						sb.append("http请求关闭资源过程中发生异常,异常信息为:");
						sb.append(e.getMessage());
						logger.warn(sb.toString());
					}
				}
			}

		}
	return restMsg;
	}
	
	/*
	 * 创建ssl安全连接
	 */
	private static SSLSocketFactory getSsf() throws Exception {
		// Passing null key and trust managers makes the default JSSE managers apply, so server
		// certificates are checked against the JVM's default trust store. A new context is built
		// for every request.
		SSLContext sslContext = SSLContext.getInstance("TLS");
		sslContext.init(null, null, new java.security.SecureRandom());
		// 从上述SSLContext对象中得到SSLSocketFactory对象
		SSLSocketFactory ssf = sslContext.getSocketFactory();
		return ssf;
	}

	/**
	 * Byte-body POST without an explicit proxy; the full overload then asks AccessProxy for one.
	 */
	public static ResponseMessage sendPost(String urls, byte[] bodyBytes,
			Map<String, String> headerMap, Map<String, String> timeOutMap) {
		return sendPost(urls, bodyBytes, headerMap, timeOutMap, null);
	}

	public static ResponseMessage sendPost(String urls, String body,
			Map<String, String> headerMap, Map<String, String> timeOutMap,
			Proxy proxy) {
		// The default-charset bytes are replaced at once by UTF-8 bytes. Every JVM must support
		// UTF-8, so in practice the catch does not change what is sent. A null body throws
		// NullPointerException here, before any request is made.
		byte[] bytes = body.getBytes();
		try {
			bytes = body.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return sendPost(urls, bytes, headerMap, timeOutMap, proxy);
	}

	/**
	 * GET without an explicit proxy; the four-argument sendGet then asks AccessProxy for one.
	 */
	public static ResponseMessage sendGet(String urls,Map<String, String> headerMap,
		Map<String, String> timeOutMap) {
		return sendGet(urls, headerMap, timeOutMap,null);
	}
}
