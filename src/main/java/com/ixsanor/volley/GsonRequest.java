/*
 * Sends a Volley request that carries the stored session id as a cookie and decodes the response
 * body with Gson into the class given by the caller. Parsed objects go to the success listener.
 * Most errors go to the error listener, but a 401 response is handled here instead. If a user name
 * is stored, Logout.execute runs with the constructor's context; otherwise the login activity is
 * started. Either way the caller's error listener is not called for that 401.
 */
package com.ixsanor.volley;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.ixsanor.truckmandi.Login1;
import com.ixsanor.truckmandi.Logout;
import com.ixsanor.truckmandi.MyApp;
import com.ixsanor.truckmandi.Prefs;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Make an HTTP request and return a parsed JSON Object.
 * The Response will be passed back by calling deliverResponse().
 */
public class GsonRequest<T> extends Request<T> {
	private static final String TAG = "GsonRequestResponse:";
	private final Gson gson = new Gson();
	private final Class<T> clazz;
	private final Response.Listener<T> listener;
	private final Response.ErrorListener errorListener;

	private final Context context;

	public GsonRequest(int method, String url, Class<T> clazz,
			Response.Listener<T> listener, Response.ErrorListener errorListener, Context context) {
		super(method, url, errorListener);
		this.clazz = clazz;
		this.listener = listener;
		this.errorListener = errorListener;
		this.context = context;

		// Caching is off, so a response is never served from Volley's cache.
		setShouldCache(false);

		// no retries
		setRetryPolicy(new DefaultRetryPolicy(60000,
				0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}

	/**
	 * We add this to set the JSESSION_ID in the headers
	 */
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> headersMap = new HashMap<String, String>();
		// A stored session id of abc gives the header value "JSESSIONID=abc;".
		headersMap.put(
				"Cookie",
				"JSESSIONID="
						+ Prefs.getStrPref(MyApp.getAppContext(),
								Prefs.JSESSION_ID) + ";");
		return headersMap;
	}

	@Override
	protected void deliverResponse(T response) {
		listener.onResponse(response);
	}

	@Override
	public void deliverError(VolleyError e) {
		NetworkResponse response = e.networkResponse;
		Log.i(TAG, "Inside deliver error method." + response);
		Log.i(TAG, e.getClass().getName());
		// Errors with no network response skip the status check and go straight to the error
		// listener. This includes the parse errors built below.
		if (response != null) {
			int status = response.statusCode;
			Log.i(TAG, "Error status code : " + status);
			String userId = Prefs.getStrPref(MyApp.getAppContext(),
					Prefs.USER_NAME);
			if (status == 401) {
				Log.i(TAG, "Unauthorised user. Logging out the user.");
				if (userId != null && !userId.isEmpty())
					Logout.execute(context);
				else {
					// no stored user: start the login activity.
					Intent intent = new Intent(MyApp.getAppContext(),
							Login1.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					MyApp.getAppContext().startActivity(intent);
				}
				// Returning here keeps the 401 from reaching the caller's error listener.
				return;
			}
		}
		errorListener.onErrorResponse(e);

	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			// The charset comes from the Content-Type header. Volley falls back to ISO-8859-1 when
			// no charset is given.
			String json = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			Log.i(TAG, "Response : " + json);

			// Volley later passes the parsed object to deliverResponse.
			return Response.success(
					gson.fromJson(json, clazz),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			Log.i(TAG, "unsupportedEncoding");
			return Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			Log.i(TAG, "JSON Syntax");
			// Both failures become a ParseError, which reaches deliverError without a status code.
			return Response.error(new ParseError(e));
		}
	}

	/**
	 * Writes each header as "key : value" between start and end marker lines.
	 */
	private void printHeaders(Map<String, String> headersMap) {
		Log.i(TAG, "----Headers start-----");
		Set<String> keys = headersMap.keySet();

		for (String key : keys) {
			Log.i(TAG, key + " : " + headersMap.get(key));
		}
		Log.i(TAG, "----Headers end-----");
	}
}
