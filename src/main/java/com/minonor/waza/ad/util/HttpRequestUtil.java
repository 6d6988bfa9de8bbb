/*
 * Sends form-encoded requests over HttpURLConnection and returns the response body as one string.
 * Only post is public; it sets POST and a 5000 ms connect timeout. Errors inside the request,
 * including a non-200 status, are reported to GoogleAnalyticsController and yield an empty string.
 * A malformed url, or a failure to open the connection, propagates as IOException.
 */
package com.minonor.waza.ad.util;

import com.minonor.waza.ad.GoogleAnalyticsController;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

public class HttpRequestUtil {

	private static String sendRequest(String url, String method, Map<String, String> params, int timeout) throws IOException {

		StringBuilder result = new StringBuilder();
		URL urlObj = new URL(url);
		HttpURLConnection urlConnection = (HttpURLConnection) urlObj.openConnection();
		try {
			if(urlConnection != null) {
				urlConnection.setDoOutput(true);
				urlConnection.setDoInput(true);
				urlConnection.setRequestMethod(method);
				// Only the connect timeout is set; reading the response has no timeout here.
				urlConnection.setConnectTimeout(timeout);
				urlConnection.setUseCaches(false);

				// form-encoded body: key=value& for every parameter
				StringBuilder postData = new StringBuilder();
				Iterator i = params.entrySet().iterator();
				while(i.hasNext()) {
					Map.Entry item = (Map.Entry)i.next();
					// Keys are written unencoded and values URL-encoded, and an & follows every
					// pair, so {a: "x y"} gives "a=x+y&".
					postData.append(item.getKey().toString())
							.append("=")
							.append(URLEncoder.encode(item.getValue().toString(), "UTF-8"))
							.append("&");
				}

				OutputStream os = urlConnection.getOutputStream();
				os.write(postData.toString().getBytes("UTF-8"));
				os.flush();
				os.close();
				int responseCode = urlConnection.getResponseCode();
				if (responseCode == HttpURLConnection.HTTP_OK) {
					// readLine drops line terminators, so a multi-line body comes back without
					// newlines; no charset is given, so the reader decodes with the platform
					// default.
					BufferedReader reader = new BufferedReader(new InputStreamReader(
							urlConnection.getInputStream()));

					String readLine = "";
					while ((readLine = reader.readLine()) != null) {
						result.append(readLine);
					}

					reader.close();
					urlConnection.disconnect();
				}
				else {
					// A non-200 status becomes an IOException carrying only the code, which the
					// catch below reports and discards.
					throw new IOException(urlConnection.getResponseCode() + "");
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			GoogleAnalyticsController.getInstance().trackException(e);
		} finally {
			// This disconnect runs on every path through the try, whether the request succeeds or
			// fails.
			if(urlConnection != null) urlConnection.disconnect();
		}
		return result.toString();
	}

	public static String post (String url, Map<String, String> params) throws IOException {
		return HttpRequestUtil.sendRequest(url, "POST", params, 5000);
	}




}
