/*
 * Wraps a list of upload results, which starts empty rather than null.
 */
package com.zenvetia.wcc.model;

import java.util.ArrayList;

public class ContactUploadResultList {
    public ArrayList<ContactUploadResult> uploadResult = new ArrayList<ContactUploadResult>();
}
