// Stand-in for khandroid's repackaged Apache HttpClient 4.x (see client/HttpClient.java): a reply, its body read whole.
package khandroid.ext.apache.http;

public class HttpResponse {
    private final StatusLine mStatusLine;
    private final HttpEntity mEntity;

    public HttpResponse(StatusLine statusLine, HttpEntity entity) {
        mStatusLine = statusLine;
        mEntity = entity;
    }

    public StatusLine getStatusLine() {
        return mStatusLine;
    }

    public HttpEntity getEntity() {
        return mEntity;
    }
}
