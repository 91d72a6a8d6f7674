// Stand-in for khandroid's repackaged Apache HttpClient 4.x (see client/HttpClient.java): a message body held in memory.
package khandroid.ext.apache.http;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class HttpEntity {
    private final byte[] mContent;

    public HttpEntity(byte[] content) {
        mContent = content;
    }

    public InputStream getContent() {
        // A fresh stream each call, where a received HttpClient entity reads once.
        return new ByteArrayInputStream(mContent);
    }
}
