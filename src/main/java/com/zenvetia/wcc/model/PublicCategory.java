/*
 * Holds one public category record, with one field for each PUB_CATE_ column in DbConst. Ids are
 * UUIDs, while times, tokens, md5 and row version stay strings.
 */
package com.zenvetia.wcc.model;

import java.util.UUID;

public class PublicCategory {

    public UUID id;
    public String name;
    public UUID parentId;
    public long permission;
    public int count;
    public boolean hasContact;
    public UUID usualId;
    public String modifyTime;
    public boolean isUpdate;
    public UUID favoriteId;
    public String contactModifyTime;
    public String imageTokenTime;
    public String contactTokenTime;
    public String moveoutTokenTime;
    public String md5;
    public String rowVersion;
}
