// Stand-in for khandroid's repackaged Apache HttpClient 4.x (see client/HttpClient.java).
package khandroid.ext.apache.http.client.methods;

public class HttpGet extends HttpRequestBase {
    public HttpGet(String uri) {
        super(uri);
    }

    @Override
    public String getMethod() {
        return "GET";
    }
}
