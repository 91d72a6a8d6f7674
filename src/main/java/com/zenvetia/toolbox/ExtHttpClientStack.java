/*
 * Adapts Volley's HttpStack to the khandroid HttpClient. performRequest builds a GET or POST from
 * the Volley request, copies both header maps and runs it on the shared client. It then converts
 * the reply into the org.apache HttpResponse that Volley reads. The whole reply body is read into
 * memory before the method returns.
 */
package com.zenvetia.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.toolbox.HttpStack;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

import java.io.IOException;
import java.util.Map;

import khandroid.ext.apache.http.client.HttpClient;
import khandroid.ext.apache.http.client.methods.HttpGet;
import khandroid.ext.apache.http.client.methods.HttpPost;
import khandroid.ext.apache.http.client.methods.HttpRequestBase;

/**
 * Volley stack that runs every queued request on the given client, so queued and blocking calls
 * share its cookies and timeouts (the request's own timeout is not used).
 */
public class ExtHttpClientStack implements HttpStack {
	private final HttpClient mClient;

	public ExtHttpClientStack(HttpClient aClient) {
		mClient = aClient;
	}

	/**
	 * A GET request is sent as GET and any other as POST with the request's body.
	 */
	@Override
	public HttpResponse performRequest(Request<?> aRequest, Map<String, String> aAdditionalHeaders)
			throws IOException, AuthFailureError {
		HttpRequestBase httpRequest;
		// Every method other than GET, PUT and DELETE included, takes the POST branch.
		if (aRequest.getMethod() == Method.GET) {
			httpRequest = new HttpGet(aRequest.getUrl());
		} else {
			HttpPost httpPost = new HttpPost(aRequest.getUrl());
			byte[] body = aRequest.getBody();
			// A null body sends a POST with no entity and no Content-Type header.
			if (body != null) {
				httpPost.setHeader("Content-Type", aRequest.getBodyContentType());
				httpPost.setEntity(new khandroid.ext.apache.http.entity.ByteArrayEntity(body));
			}
			httpRequest = httpPost;
		}
		for (Map.Entry<String, String> header : aRequest.getHeaders().entrySet()) {
			httpRequest.setHeader(header.getKey(), header.getValue());
		}
		// Additional headers are set after the request's own, and setHeader replaces an existing
		// header of the same name, so the additional value wins.
		for (Map.Entry<String, String> header : aAdditionalHeaders.entrySet()) {
			httpRequest.setHeader(header.getKey(), header.getValue());
		}
		khandroid.ext.apache.http.HttpResponse response = mClient.execute(httpRequest);
		// The reply is always labelled HTTP/1.1. Only the status code and reason phrase are
		// copied, not the response headers.
		BasicHttpResponse result = new BasicHttpResponse(new BasicStatusLine(new ProtocolVersion("HTTP", 1, 1),
				response.getStatusLine().getStatusCode(), response.getStatusLine().getReasonPhrase()));
		// Buffers the whole body into a byte-array entity, the type Volley reads the content from.
		result.setEntity(new ByteArrayEntity(response.getEntity().getContent().readAllBytes()));
		return result;
	}
}
