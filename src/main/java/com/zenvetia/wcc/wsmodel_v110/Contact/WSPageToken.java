/*
 * Wraps a token string; the no-argument constructor leaves Token null.
 */
package com.zenvetia.wcc.wsmodel_v110.Contact;

public class WSPageToken {

    public WSPageToken(){}

    public WSPageToken(String token){
        Token = token;
    }

    public String Token;
}
