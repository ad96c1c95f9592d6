/*
 * Fetches classification data as JSON on a background thread, building a GET request with one
 * fixed parameter only when constructed for a first run.
 */
package com.BRAVEDEX.MKB10.Service;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MkbTask extends AsyncTask<Void, Boolean, JSONObject> {
	Context context;
	public MkbTask(Context context, boolean isFirstRun) {
		this.context = context;
		_isFirstRun = isFirstRun;
	}
	Boolean _isPrepare;
	Boolean _isFirstRun;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected JSONObject doInBackground(Void... urls) {
		String urlGetEvents = "http://www.service.example/GetMKB";
		return loadJSON(urlGetEvents);
	}

	@Override
	protected void onPostExecute(JSONObject jsonData) {
	}

	// Request
	public JSONObject loadJSON(String path) {
		// The first-run flag is fixed at construction; when it is false no request is made and
		// null is returned.
		if(_isFirstRun)
		{
			// The request is delegated to JSONParser, which receives the path, the method name and
			// the parameter list.
			JSONParser jParser = new JSONParser();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("my_param", "param_value"));

			// getting JSON string from URL
			return jParser.makeHttpRequest(path, "GET", params);
		}
		return null;

	}
}
