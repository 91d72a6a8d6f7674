// Stand-in for khandroid's repackaged Apache HttpClient 4.x (see client/HttpClient.java).
package khandroid.ext.apache.http.client.methods;

import khandroid.ext.apache.http.HttpEntity;

public class HttpPost extends HttpRequestBase {
    public HttpPost(String uri) {
        super(uri);
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    public void setEntity(HttpEntity entity) {
        mEntity = entity;
    }
}
