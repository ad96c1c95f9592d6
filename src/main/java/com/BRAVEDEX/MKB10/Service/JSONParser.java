/*
 * Turns the name/value pairs into a query string and appends it to the URL, whatever the method.
 * It sends the request, reads the whole response body as UTF-8 text and hands it to JSONObject.
 * Any failure on the way is logged under the tag JSONPARSE, and callers get null.
 */
package com.BRAVEDEX.MKB10.Service;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Sends a request with the params URL-encoded as its query and parses the answer as a JSON object;
 * null when the request or the parsing fails.
 */
public class JSONParser {

	public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
		try {
			StringBuilder query = new StringBuilder();
			for (NameValuePair param : params) {
				// The first pair starts the query with '?' and each later one with '&'. An empty
				// list leaves the URL as given. Example: pairs (a,1) and (b,"x y") give
				// "?a=1&b=x+y".
				query.append(query.length() == 0 ? "?" : "&")
						.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(param.getValue(), "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(url + query).openConnection();
			connection.setRequestMethod(method);

			StringBuilder json = new StringBuilder();
			// For error status codes, getInputStream throws, so such answers end in the catch
			// below and return null.
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					// readLine strips line ends, so they are put back as '\n'. This whitespace
					// does not change how the JSON parses.
					json.append(line).append('\n');
				}
			} finally {
				// Runs even when reading fails, so the stream and the connection are always
				// released.
				reader.close();
				connection.disconnect();
			}
			return new JSONObject(json.toString());
		} catch (Exception e) {
			Log.d("JSONPARSE", "Request failed " + e.getMessage());
			return null;
		}
	}
}
