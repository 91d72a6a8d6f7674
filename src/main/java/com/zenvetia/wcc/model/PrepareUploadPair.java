package com.zenvetia.wcc.model;

/* Desp: class for uploading card and card image
 *       The id of card and public category
 * */
public class PrepareUploadPair {
    /**
     * Card and public category ids are kept as strings.
     */
    public String cardId;
    public String pubCateId;
    public int retCode;
}
