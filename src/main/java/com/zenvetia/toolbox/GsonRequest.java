/*
 * Serializes an optional body to JSON with the shared Util Gson. On a reply it decodes the UTF-8
 * bytes into mClass. A parsed result goes to the listener through deliverResponse; errors go to
 * Volley's error listener.
 */
package com.zenvetia.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonSyntaxException;

import java.nio.charset.StandardCharsets;

/**
 * Volley request that sends aBody as Gson JSON (no body when null) and parses the reply into
 * aClass with the same Gson. Replies are not cached.
 */
public class GsonRequest<T> extends Request<T> {
	private final Object mBody;
	private final Class<T> mClass;
	private final Response.Listener<T> mListener;

	public GsonRequest(int aMethod, String aUrl, Object aBody, Class<T> aClass,
			Response.Listener<T> aListener, Response.ErrorListener aErrorListener) {
		super(aMethod, aUrl, aErrorListener);
		mBody = aBody;
		mClass = aClass;
		mListener = aListener;
		// With caching off every call reaches the server, even though parseNetworkResponse still
		// passes on the parsed cache headers.
		setShouldCache(false);
	}

	@Override
	public String getBodyContentType() {
		return "application/json; charset=utf-8";
	}

	@Override
	public byte[] getBody() {
		// Serialized again on each call, so a body object changed after construction is sent in
		// its new state.
		return (mBody == null) ? null : Util.getGson().toJson(mBody).getBytes(StandardCharsets.UTF_8);
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse aResponse) {
		try {
			T result = Util.getGson().fromJson(new String(aResponse.data, StandardCharsets.UTF_8), mClass);
			return Response.success(result, HttpHeaderParser.parseCacheHeaders(aResponse));
		} catch (JsonSyntaxException e) {
			// Only malformed JSON becomes a ParseError. A reply of "null" parses to a null result
			// that is passed to the listener.
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T aResponse) {
		mListener.onResponse(aResponse);
	}
}
