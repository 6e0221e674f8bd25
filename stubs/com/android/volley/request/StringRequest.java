// Stand-in for the Netroid (com.android.volley) string request.
package com.android.volley.request;

import com.android.volley.Listener;
import com.android.volley.Request;

import java.io.IOException;
import java.net.HttpURLConnection;

/** Sends no body and answers the reply as text. */
public class StringRequest extends Request<String> {

	public StringRequest(int method, String url, Listener<String> listener) {
		super(method, url, listener);
	}

	@Override
	protected String handleResponse(HttpURLConnection connection) throws IOException {
		return readString(connection);
	}
}
