// Stand-in for khandroid's repackaged Apache HttpClient 4.x (see client/HttpClient.java).
package khandroid.ext.apache.http.util;

import khandroid.ext.apache.http.HttpEntity;

import java.io.IOException;

public class EntityUtils {
    /** Bodies are held in memory and connections are closed once read, so there is nothing to release. */
    public static void consume(HttpEntity entity) throws IOException {
    }
}
