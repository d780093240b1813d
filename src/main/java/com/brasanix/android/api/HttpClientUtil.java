/*
 * Sends POST requests over HttpURLConnection and returns the reply's text. doPostRequestUnGzip
 * builds a form-encoded body, and doPostMultipart builds a multipart body held wholly in memory.
 * Both hand the bytes and the content type to post, which makes the one connection. Every path
 * that throws, or that gets a status other than 200, ends in CONNECTION_FAIL, so callers compare
 * with that constant rather than catch anything.
 */
package com.brasanix.android.api;

import android.content.Context;

import com.brasanix.android.utils.MCLibIOUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Plain HTTP posts for the REST requesters. Any failure gives CONNECTION_FAIL, which the JSON
 * helpers map to their connection-failure codes.
 */
public class HttpClientUtil {
	/**
	 * Callers compare the returned text against this value to tell a failure from a reply.
	 */
	public static final String CONNECTION_FAIL = "connection_fail";
	/**
	 * Milliseconds, used once for connecting and again for each blocking read, so a slow reply can
	 * take longer than 20 s in all.
	 */
	private static final int TIMEOUT = 20000;

	/**
	 * Posts params form-encoded in UTF-8 and returns the body of the reply.
	 */
	public static String doPostRequestUnGzip(String urlString,
			HashMap<String, String> params, Context context) {
		// Pairs are joined as key=value with '&' in the HashMap's iteration order, which is
		// unspecified. URLEncoder turns spaces into '+', so {a: "x y", b: null} gives "a=x+y&b="
		// (or the pairs swapped). A null map or a null key throws inside the try and yields
		// CONNECTION_FAIL.
		try {
			StringBuilder form = new StringBuilder();
			for (Map.Entry<String, String> param : params.entrySet()) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
			}
			return post(urlString, "application/x-www-form-urlencoded; charset=UTF-8",
					form.toString().getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return CONNECTION_FAIL;
		}
	}

	/**
	 * Posts params and the file at filePath as multipart/form-data, the file under fileKey; the
	 * reply's body, or CONNECTION_FAIL.
	 */
	public static String doPostMultipart(String urlString, HashMap<String, String> params,
			String fileKey, String filePath, Context context) {
		try {
			// The boundary is the clock in milliseconds after four dashes. Each parameter becomes
			// its own part, the file part comes last, and the closing boundary adds two trailing
			// dashes.
			String boundary = "----" + System.currentTimeMillis();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			for (Map.Entry<String, String> param : params.entrySet()) {
				body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
						+ "\"\r\n\r\n" + (param.getValue() == null ? "" : param.getValue()) + "\r\n").getBytes("UTF-8"));
			}
			File file = new File(filePath);
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileKey
					+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
					.getBytes("UTF-8"));
			body.write(MCLibIOUtil.readStream(new FileInputStream(file)));
			body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			return post(urlString, "multipart/form-data; boundary=" + boundary, body.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
			return CONNECTION_FAIL;
		}
	}

	/**
	 * Posts body with the given content type; the reply's body, or CONNECTION_FAIL.
	 */
	protected static String post(String urlString, String contentType, byte[] body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(urlString).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", contentType);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return CONNECTION_FAIL;
			}
			// Decoded as UTF-8 whatever charset the reply declares.
			return new String(MCLibIOUtil.readStream(conn.getInputStream()), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return CONNECTION_FAIL;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
