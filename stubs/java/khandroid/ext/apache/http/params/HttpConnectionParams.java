// Stand-in for khandroid's repackaged Apache HttpClient 4.x (see client/HttpClient.java): the timeout settings.
package khandroid.ext.apache.http.params;

public class HttpConnectionParams {
    public static final String CONNECTION_TIMEOUT = "http.connection.timeout";
    public static final String SO_TIMEOUT = "http.socket.timeout";

    public static void setConnectionTimeout(HttpParams params, int timeout) {
        params.setParameter(CONNECTION_TIMEOUT, timeout);
    }

    public static void setSoTimeout(HttpParams params, int timeout) {
        params.setParameter(SO_TIMEOUT, timeout);
    }
}
