// Stand-in for khandroid's repackaged Apache HttpClient 4.x (see client/HttpClient.java): a request's method, URL, headers and body.
package khandroid.ext.apache.http.client.methods;

import khandroid.ext.apache.http.HttpEntity;

import java.util.ArrayList;
import java.util.List;

public abstract class HttpRequestBase {
    private final String mUri;
    private final List<String[]> mHeaders = new ArrayList<String[]>();
    HttpEntity mEntity;

    HttpRequestBase(String uri) {
        mUri = uri;
    }

    public abstract String getMethod();

    public String getURI() {
        return mUri;
    }

    public HttpEntity getEntity() {
        return mEntity;
    }

    /**
     * Returns the live list, unlike HttpClient's array copy, so changes to it alter the request.
     */
    public List<String[]> getAllHeaders() {
        return mHeaders;
    }

    /** Replaces every header of that name (case-insensitive) with this one. */
    public void setHeader(String name, String value) {
        for (int i = mHeaders.size() - 1; i >= 0; i--) {
            if (mHeaders.get(i)[0].equalsIgnoreCase(name)) {
                mHeaders.remove(i);
            }
        }
        addHeader(name, value);
    }

    public void addHeader(String name, String value) {
        mHeaders.add(new String[] { name, value });
    }
}
