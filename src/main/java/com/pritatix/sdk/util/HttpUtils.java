/*
 * Provides blocking and AsyncTask-based HTTP GET and POST helpers plus a file download, with every
 * request ending up in the single connection routine fetch. Each public overload fills in missing
 * headers or timeouts, 5000 ms by default. Map parameters are first turned into a string by
 * handleParams. The request then runs either on the calling thread or inside an AsyncTask started
 * by handleAsyncTask. GET parameters are URL-encoded and appended after '?', while POST parameters
 * are written unencoded as the request body. HTTPS connections from both fetch and httpGetFile
 * share one hostname verifier, and fetch reports failures as fixed error text rather than
 * throwing.
 */
package com.pritatix.sdk.util;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.pritatix.sdk.callback.Callable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

public class HttpUtils {
    /**
     * Connect and read timeouts in milliseconds, used by every overload that takes no explicit
     * timeouts.
     */
    private static int DEFAULT_CONNECT_TIMEOUT = 5000;
    private static int DEFAULT_READ_TIMEOUT = 5000;
    /**
     * Host names listed here are rejected by HOSTNAME_VERIFIER before the platform check runs; as
     * initialised the array is empty, so the platform default verifier alone decides.
     */
    private static String[] VERIFY_HOST_NAME_ARRAY = new String[0];
    /**
     * Built once when the class loads; the verifier reads VERIFY_HOST_NAME_ARRAY at each verify
     * call rather than at creation.
     */
    private static HostnameVerifier HOSTNAME_VERIFIER = createHostnameVerifier();

    private HttpUtils(){}

    public static String post(String url, Map<String, Object> params) {
        return post(url, params, null);
    }

    public static String post(String url, String strParams) {
        return post(url, strParams, null);
    }

    /**
     * Map parameters are joined without encoding for POST; a null or empty map becomes a null
     * body, so nothing is written.
     */
    public static String post(String url, Map<String, Object> params, Map<String, String> header) {
        return post(url, handleParams(params, false), header);
    }

    public static String post(String url, String strParams, Map<String, String> header) {
        return post(url, strParams, header, DEFAULT_CONNECT_TIMEOUT, DEFAULT_READ_TIMEOUT);
    }

    public static String post(String url, Map<String, Object> params, Map<String, String> header, int timeout_connect, int timeout_read) {
        return post(url, handleParams(params, false), header, timeout_connect, timeout_read);
    }

    public static String post(String url, String strParams, Map<String, String> header, int timeout_connect, int timeout_read) {
        return fetch("POST", url, strParams, header, timeout_connect, timeout_read);
    }

    public static String get(String url, Map<String, Object> params) {
        return get(url, params, null);
    }

    public static String get(String url, String strParams) {
        return get(url, strParams, null);
    }

    public static String get(String url, Map<String, Object> params, Map<String, String> header) {
        return get(url, handleParams(params, true), header);
    }

    public static String get(String url, String strParams, Map<String, String> header) {
        return get(url, strParams, header, DEFAULT_CONNECT_TIMEOUT, DEFAULT_READ_TIMEOUT);
    }

    public static String get(String url, Map<String, Object> params, Map<String, String> header, int timeout_connect, int timeout_read) {
        return get(url, handleParams(params, true), header, timeout_connect, timeout_read);
    }

    public static String get(String url, String strParams, Map<String, String> header, int timeout_connect, int timeout_read) {
        return fetch("GET", strParams == null ? url : url + "?" + strParams, null, header, timeout_connect, timeout_read);
    }

    public static AsyncTask asyncPost(String url, Map<String, Object> params, Callable<String> callable) {
        return asyncPost(url, params, null, callable);
    }

    public static AsyncTask asyncPost(String url, String strParams, Callable<String> callable) {
        return asyncPost(url, strParams, null, callable);
    }

    public static AsyncTask asyncPost(String url, Map<String, Object> params, Map<String, String> header, Callable<String> callable) {
        return asyncPost(url, handleParams(params, false), header, callable);
    }

    public static AsyncTask asyncPost(String url, String strParams, Map<String, String> header, Callable<String> callable) {
        return asyncPost(url, strParams, header, DEFAULT_CONNECT_TIMEOUT, DEFAULT_READ_TIMEOUT, callable);
    }

    public static AsyncTask asyncPost(String url, Map<String, Object> params, Map<String, String> header, int timeout_connect, int timeout_read, Callable<String> callable) {
        return asyncPost(url, handleParams(params, false), header, timeout_connect, timeout_read, callable);
    }

    /**
     * Returns the started task so the caller can cancel it; a task cancelled before finishing
     * never invokes callable.
     */
    public static AsyncTask asyncPost(String url, String strParams, Map<String, String> header, int timeout_connect, int timeout_read, Callable<String> callable) {
        return handleAsyncTask("POST", url, strParams, header, timeout_connect, timeout_read, callable);
    }

    public static AsyncTask asyncGet(String url, Map<String, Object> params, Callable<String> callable) {
        return asyncGet(url, params, null, callable);
    }

    public static AsyncTask asyncGet(String url, String strParams, Callable<String> callable) {
        return asyncGet(url, strParams, null, callable);
    }

    public static AsyncTask asyncGet(String url, Map<String, Object> params, Map<String, String> header, Callable<String> callable) {
        return asyncGet(url, handleParams(params, true), header, callable);
    }

    public static AsyncTask asyncGet(String url, String strParams, Map<String, String> header, Callable<String> callable) {
        return asyncGet(url, strParams, header, DEFAULT_CONNECT_TIMEOUT, DEFAULT_READ_TIMEOUT, callable);
    }

    public static AsyncTask asyncGet(String url, Map<String, Object> params, Map<String, String> header, int timeout_connect, int timeout_read, Callable<String> callable) {
        return asyncGet(url, handleParams(params, true), header, timeout_connect, timeout_read, callable);
    }

    public static AsyncTask asyncGet(String url, String strParams, Map<String, String> header, int timeout_connect, int timeout_read, Callable<String> callable) {
        return handleAsyncTask("GET", strParams == null ? url : url + "?" + strParams, null, header, timeout_connect, timeout_read, callable);
    }

    /**
     * Packs the request into the execute arguments in a fixed order that doInBackground unpacks by
     * index, so the two lists must stay in step. The callback runs in onPostExecute, which
     * AsyncTask delivers on the main thread.
     */
    private static AsyncTask handleAsyncTask(String requestWay, String url, String strParams, Map<String, String> header, int timeout_connect, int timeout_read, Callable<String> callable) {
        AsyncTask<Object, Integer, String> asyncTask = new AsyncTask<Object, Integer, String>() {

            @Override
            protected String doInBackground(Object... params) {
                String requestWay = String.valueOf(params[0]);
                String url = String.valueOf(params[1]);
                // String.valueOf turns a null body into the text "null", which is why fetch treats
                // "null" the same as no body.
                String strParams = String.valueOf(params[2]);
                Map<String, String> header = (Map<String, String>) params[3];
                // These casts unbox the Integers that execute boxed from the int timeouts.
                int timeout_connect = (int) params[4];
                int timeout_read = (int) params[5];
                return fetch(requestWay, url, strParams, header, timeout_connect, timeout_read);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // Skips the callback when no callable was given or the task was cancelled; the
                // result is logged only when the callback runs.
                if (callable != null && !isCancelled()) {
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, result);
                    callable.call(result);
                }
            }
        };
        asyncTask.execute(requestWay, url, strParams, header, timeout_connect, timeout_read);
        return asyncTask;
    }

    /**
     * Joins entries as key=value pairs separated by '&' in the map's iteration order. For GET,
     * both key and value are URL-encoded as UTF-8; for POST they are used as given, and
     * String.valueOf turns a null value into "null". Example: {q="a b", n=2} gives "q=a+b&n=2" for
     * GET and "q=a b&n=2" for POST. A null or empty map, or any exception while building, yields
     * null.
     */
    private static String handleParams(Map<String, Object> params, boolean flagIsGet) {
        if (params != null && params.size() >= 1) {
            try {
                StringBuilder strParams = new StringBuilder();
                String key = null;
                String value = null;
                boolean flagIsFirst = true;
                for (String p : params.keySet()) {
                    if (flagIsFirst) {
                        flagIsFirst = false;
                    } else {
                        strParams.append("&");
                    }
                    if (flagIsGet) {
                        key = URLEncoder.encode(p, "UTF-8");
                        value = URLEncoder.encode(String.valueOf(params.get(p)), "UTF-8");
                    } else {
                        key = p;
                        value = String.valueOf(params.get(p));
                    }
                    strParams.append(key).append("=").append(value);
                }
                return strParams.toString();
            } catch (Exception ex) {
            }
        }
        return null;
    }

    /**
     * Runs one blocking request and returns the body of a 200 response as text. Any other status
     * yields a fixed error message ending in the status code, and any exception yields the same
     * message without a code. Redirects are not followed, so a 3xx response is reported as an
     * error with its code. The connection and any opened streams are released in finally whatever
     * the outcome.
     */
    private static String fetch(String requestWay, String url, String strParams, Map<String, String> header, int timeout_connect, int timeout_read) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, url + "\n" + strParams);
        String resultStr = null;
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            URL requestURL = new URL(url);
            // The scheme test is case-sensitive, so only URLs starting with lowercase "https" get
            // the shared hostname verifier.
            if (url.startsWith("https")) {
                HttpsURLConnection https = (HttpsURLConnection) requestURL
                        .openConnection();
                https.setHostnameVerifier(HOSTNAME_VERIFIER);
                conn = https;
            } else {
                conn = (HttpURLConnection) requestURL.openConnection();
            }
            conn.setInstanceFollowRedirects(false);
            conn.setConnectTimeout(timeout_connect);
            conn.setReadTimeout(timeout_read);
            conn.setRequestMethod(requestWay);
            conn.setDoInput(true);
            // Each header entry is added with addRequestProperty; a null map adds none.
            if (header != null) {
                for (String key : header.keySet()) {
                    conn.addRequestProperty(key, header.get(key));
                }
            }
            //写入数据
            if (strParams != null && !"null".equals(strParams)) {
                // The body is written only when present. GET calls pass a null body, so they never
                // open an output stream; the async path delivers a missing body as the text
                // "null", which the check also skips.
                conn.setDoOutput(true);
                out = conn.getOutputStream();
                out.write(strParams.getBytes());
                out.flush();
                out.close();
            }
            // getResponseCode sends the request if it has not gone out yet and blocks until the
            // status line arrives or the read timeout expires.
            int responseCode = conn.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                in = conn.getInputStream();
                resultStr = FileUtil.readTextFromInputStream(in);
            } else {
                resultStr = "网络请求异常，请稍后重试：" + responseCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
            resultStr = "网络请求异常，请稍后重试";
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return resultStr;
    }

    /**
     * Rejects an empty host name and any name listed in VERIFY_HOST_NAME_ARRAY, and otherwise
     * defers to the platform default verifier for the session.
     */
    public final static HostnameVerifier createHostnameVerifier() {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostName, SSLSession sslSession) {
                if (TextUtils.isEmpty(hostName)) {
                    return false;
                }
                return !Arrays.asList(VERIFY_HOST_NAME_ARRAY).contains(hostName)
                        && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostName, sslSession);
            }
        };
    }

    /**
     * 下载文件
     * @param targetFilePath 文件保存地址
     * @param targetUrl 文件下载路径
     * @param timeout_connect 连接及读取超时
     * @return 下载的文件，失败时为null
     */
    public static File httpGetFile(String targetFilePath, String targetUrl, int timeout_connect) {
        HttpURLConnection conn = null;
        try {
            URL requestUrl = new URL(targetUrl);
            // The protocol is lowercased before comparing, so "HTTPS" URLs also get the shared
            // verifier here.
            String protocol = requestUrl.getProtocol().toLowerCase();
            if (protocol.equals("https")) {
                HttpsURLConnection httpconn = (HttpsURLConnection) requestUrl.openConnection();
                httpconn.setHostnameVerifier(HOSTNAME_VERIFIER);
                conn = httpconn;
            } else {
                conn = (HttpURLConnection) requestUrl.openConnection();
            }
            // The single timeout argument bounds both connecting and each read.
            conn.setConnectTimeout(timeout_connect);
            conn.setReadTimeout(timeout_connect);
            // Requests an uncompressed body, so the bytes written to disk are the resource as
            // served, not a gzip stream.
            conn.setRequestProperty("Accept-Encoding", "identity");
            conn.setRequestMethod("GET");
            conn.connect();
            int resCode = conn.getResponseCode();
            // Only a 200 status writes the file; any other status returns null without touching
            // targetFilePath.
            if (HttpURLConnection.HTTP_OK == resCode) {
                File targetFile = new File(targetFilePath);
                // try-with-resources closes both streams even if copying fails, and
                // FileOutputStream overwrites any existing file at targetFilePath.
                try (InputStream in = conn.getInputStream(); FileOutputStream fos = new FileOutputStream(targetFile)) {
                    byte[] b = new byte[1024];
                    int count = 0;
                    // Copies in 1024-byte chunks until read returns -1 at end of stream.
                    while ((count = in.read(b)) != -1) {
                        fos.write(b, 0, count);
                    }
                }
                return targetFile;
            } else {
                Log.d(ConstantUtil.TAG, "网络读取失败");
                return null;
            }
        } catch (SSLPeerUnverifiedException e) {
            // Both catch branches report the URL with the exception message and fall through to
            // return null.
            ExceptionReportUtil.report(targetUrl + "," + e.getMessage());
        } catch (Exception e) {
            ExceptionReportUtil.report(targetUrl + "," + e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }
}
