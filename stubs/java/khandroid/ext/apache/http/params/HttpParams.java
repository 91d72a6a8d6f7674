// Stand-in for khandroid's repackaged Apache HttpClient 4.x (see client/HttpClient.java): a client's settings by name.
package khandroid.ext.apache.http.params;

import java.util.concurrent.ConcurrentHashMap;

public class HttpParams {
    private final ConcurrentHashMap<String, Object> mParams = new ConcurrentHashMap<String, Object>();

    public void setParameter(String name, Object value) {
        // A null value throws here, where HttpClient's BasicHttpParams removes the name.
        mParams.put(name, value);
    }

    public Object getParameter(String name) {
        return mParams.get(name);
    }
}
