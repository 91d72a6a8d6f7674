// Stand-in for khandroid's repackaged Apache HttpClient 4.x (see client/HttpClient.java): a text body in the given charset.
package khandroid.ext.apache.http.entity;

import khandroid.ext.apache.http.HttpEntity;

import java.io.UnsupportedEncodingException;

public class StringEntity extends HttpEntity {
    public StringEntity(String string, String charset) throws UnsupportedEncodingException {
        // No text/plain content type is attached, unlike HttpClient's StringEntity.
        super(string.getBytes(charset));
    }
}
