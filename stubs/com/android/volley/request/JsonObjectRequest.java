// Stand-in for the Netroid (com.android.volley) JSON object request.
package com.android.volley.request;

import com.android.volley.Listener;
import com.android.volley.NetroidError;
import com.android.volley.Request;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

/** Sends jsonRequest (if any) as application/json and answers the reply parsed as a JSON object. */
public class JsonObjectRequest extends Request<JSONObject> {
	private final JSONObject mJsonRequest;

	public JsonObjectRequest(int method, String url, JSONObject jsonRequest,
			Listener<JSONObject> listener) {
		super(method, url, listener);
		mJsonRequest = jsonRequest;
	}

	@Override
	protected byte[] getBody() {
		return mJsonRequest == null ? null
				: mJsonRequest.toString().getBytes(Charset.forName("UTF-8"));
	}

	@Override
	protected String getBodyContentType() {
		return "application/json; charset=utf-8";
	}

	@Override
	protected JSONObject handleResponse(HttpURLConnection connection)
			throws IOException, NetroidError {
		String text = readString(connection);
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			// A reply that is not a JSON object fails here as a plain NetroidError quoting the
			// text, where Netroid's own JsonObjectRequest reports a ParseError.
			throw new NetroidError("not a JSON object: " + text, e);
		}
	}
}
