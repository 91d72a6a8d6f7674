// Stand-in for khandroid's repackaged Apache HttpClient 4.x (see client/HttpClient.java): a reply's status.
package khandroid.ext.apache.http;

public class StatusLine {
    private final int mStatusCode;
    private final String mReasonPhrase;

    public StatusLine(int statusCode, String reasonPhrase) {
        mStatusCode = statusCode;
        mReasonPhrase = reasonPhrase;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public String getReasonPhrase() {
        return mReasonPhrase;
    }
}
