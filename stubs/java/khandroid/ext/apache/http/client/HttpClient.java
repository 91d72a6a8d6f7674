// Stand-in for khandroid's repackaged Apache HttpClient 4.x, written on java.net.HttpURLConnection: httpclient 4.5.14 does not
// load under Robolectric (SSLConnectionSocketFactory.<clinit> fails with NoSuchFieldError INSTANCE, as android-all's older
// org.apache.http.conn.ssl.AllowAllHostnameVerifier is loaded in place of httpclient's). Cookies stay in this client's own store.
package khandroid.ext.apache.http.client;

import khandroid.ext.apache.http.HttpEntity;
import khandroid.ext.apache.http.HttpResponse;
import khandroid.ext.apache.http.StatusLine;
import khandroid.ext.apache.http.client.methods.HttpRequestBase;
import khandroid.ext.apache.http.params.HttpConnectionParams;
import khandroid.ext.apache.http.params.HttpParams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class HttpClient {
    private final HttpParams mParams = new HttpParams();
    /**
     * CookiePolicy.ACCEPT_ALL keeps cookies for any domain, where HttpClient's default cookie spec
     * rejects a cookie whose domain does not match the host.
     */
    private final CookieManager mCookies = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
    /** Used for https connections when set; otherwise the platform's defaults apply. */
    protected SSLSocketFactory mSslSocketFactory;
    protected HostnameVerifier mHostnameVerifier;

    public HttpParams getParams() {
        return mParams;
    }

    /**
     * Sends the request with this client's timeouts and cookies and reads the whole reply, whatever
     * its status. A failed connection throws IOException.
     */
    public HttpResponse execute(HttpRequestBase request) throws IOException {
        URI uri = URI.create(request.getURI());
        HttpURLConnection conn = (HttpURLConnection) new URL(request.getURI()).openConnection();
        if (conn instanceof HttpsURLConnection) {
            if (mSslSocketFactory != null)
                ((HttpsURLConnection) conn).setSSLSocketFactory(mSslSocketFactory);
            if (mHostnameVerifier != null)
                ((HttpsURLConnection) conn).setHostnameVerifier(mHostnameVerifier);
        }
        conn.setConnectTimeout(intParam(HttpConnectionParams.CONNECTION_TIMEOUT));
        conn.setReadTimeout(intParam(HttpConnectionParams.SO_TIMEOUT));
        conn.setUseCaches(false);
        conn.setRequestMethod(request.getMethod());
        for (String[] header : request.getAllHeaders()) {
            conn.addRequestProperty(header[0], header[1]);
        }
        for (Map.Entry<String, List<String>> cookies : mCookies.get(uri, conn.getRequestProperties()).entrySet()) {
            for (String value : cookies.getValue()) {
                conn.addRequestProperty(cookies.getKey(), value);
            }
        }
        HttpEntity entity = request.getEntity();
        if (entity != null) {
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                entity.getContent().transferTo(out);
            }
        }
        int status = conn.getResponseCode();
        mCookies.put(uri, conn.getHeaderFields());
        InputStream in = (status >= 400) ? conn.getErrorStream() : conn.getInputStream();
        // A reply with no body gets an empty entity here, where HttpClient gives a null entity for
        // bodiless replies such as 204.
        byte[] body = new byte[0];
        if (in != null) {
            try (InputStream s = in) {
                // The whole body is read into memory before execute returns, where HttpClient
                // streams it from the open connection.
                body = s.readAllBytes();
            }
        }
        return new HttpResponse(new StatusLine(status, conn.getResponseMessage()), new HttpEntity(body));
    }

    private int intParam(String name) {
        Object value = mParams.getParameter(name);
        return (value instanceof Integer) ? (Integer) value : 0;
    }
}
