/*
 * Holds the outcome of uploading one card: card id, public category name and return code, plus a
 * name and description for showing the result as text.
 */
package com.zenvetia.wcc.model;

public class ContactUploadResult {
    public String cardId;
    public String pubCateName;
    public int retCode;
    // translate message
    public String name;
    public String desc;
}
