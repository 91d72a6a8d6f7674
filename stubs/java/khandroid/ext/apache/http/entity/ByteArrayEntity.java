// Stand-in for khandroid's repackaged Apache HttpClient 4.x (see client/HttpClient.java): a body of raw bytes.
package khandroid.ext.apache.http.entity;

import khandroid.ext.apache.http.HttpEntity;

public class ByteArrayEntity extends HttpEntity {
    public ByteArrayEntity(byte[] content) {
        // Null content is accepted here, where HttpClient throws IllegalArgumentException.
        super(content);
    }
}
