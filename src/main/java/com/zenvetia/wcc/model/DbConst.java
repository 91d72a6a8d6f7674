/*
 * Collects the table and column names of a local database as string constants, grouped by table:
 * public categories, dirty entries, cards with their images and group links, groups, favorite
 * contacts and custom fields. Several constants in different groups carry the same text, such as
 * "CardID", "ModifiedTime" and "RowVersion". Because they are compile-time constants, their values
 * are copied into the classes that use them, so a changed name reaches a user class only when that
 * class is built again.
 */
package com.zenvetia.wcc.model;

public class DbConst {


    /**
     * PUB_CATE_TABLE and CARD_PUBLIC_CATEGORY are both "PublicCategory". One names a table and the
     * other a card column, so comparing these strings cannot tell them apart.
     */
    public static final String PUB_CATE_TABLE = "PublicCategory";
    public static final String PUB_CATE_ID = "ID";
    public static final String PUB_CATE_NAME = "Name";
    public static final String PUB_CATE_PARENT_ID = "ParentID";
    public static final String PUB_CATE_PERM = "Permission";
    public static final String PUB_CATE_COUNT = "ContactCount";
    public static final String PUB_CATE_USUAL_ID = "UsualCategoryGuid";
    public static final String PUB_CATE_HAS_CONTACT = "HasContact";
    public static final String PUB_CATE_MODIFIED_TIME = "ModifiedTime";
    public static final String PUB_CATE_IMAGE_TOKEN = "ImageTokenTime";
    public static final String PUB_CATE_CONTACT_MODIFIED_TIME = "ContactModifiedTime";
    public static final String PUB_CATE_CONTACT_TOKEN =	"ContactTokenTime";
    /**
     * Same text as FAV_CONT_ID, "FavoriteContactID", the first column listed for the favorite
     * contact table.
     */
    public static final String PUB_CATE_FAVORITE_ID = "FavoriteContactID";
    public static final String PUB_CATE_MOVEOUT_TOKEN = "MoveoutTokenTime";
    public static final String PUB_CATE_ISUPDATE = "IsUpdate";
    public static final String PUB_CATE_MD5	= "MD5";
    public static final String PUB_CATE_VERSION = "RowVersion";

    /**
     * Only the table name is defined for Contact; no Contact column names appear in this class.
     */
    public static final String CONTACT_TABLE = "Contact";
    /**
     * DIRTY_TABLE is followed by its five columns. DIRTY_MODIFIED_TIME shares "ModifiedTime" with
     * the category, card, group, image and favorite timestamp columns.
     */
    public static final String DIRTY_TABLE = "DirtyEntry";
    public static final String DIRTY_ENTRY_ID = "EntryID";
    public static final String DIRTY_ENTRY_TYPE = "EntryType";
    public static final String DIRTY_EVENT_TYPE = "EventType";
    public static final String DIRTY_MODIFIED_TIME = "ModifiedTime";
    public static final String DIRTY_EXTRA_INFO = "ExtraInfo";

    public static final String CARD_TABLE = "WCCard";
    public static final String CARD_FIELD_TABLE = "WCCardField";
    public static final String CARD_IMAGE_TABLE = "WCImage";
    public static final String CARD_GROUP_TABLE = "WCCardGroup";
    public static final String GROUP_TABLE = "WCGroup";
    public static final String FAV_CONT_TABLE = "FavoriteContact";
    public static final String CUSTOM_FIELD_TABLE = "CustomField";

    public static final String CARD_ID = "CardID";
    public static final String CARD_PUBLIC_CATEGORY = "PublicCategory";
    public static final String CARD_DISPLAY_COMPANY = "DisplayCompany";
    public static final String CARD_FIRST_NAME = "FirstName";
    public static final String CARD_MIDDLE_NAME = "MiddleName";
    public static final String CARD_LAST_NAME = "LastName";
    public static final String CARD_SHA1 = "SHA1";
    public static final String CARD_VERSION = "RowVersion";
    public static final String CARD_MODIFIED_TIME = "ModifiedTime";
    public static final String CARD_CREATE_TIME	 = "CreateTime";
    public static final String CARD_IS_SYNC = "IsSync";
    public static final String CARD_UPLOAD_TIME	= "UploadTime";
    public static final String CARD_TO_MY_CATE	= "ToMyCategory";
    public static final String CARD_TO_PUB_CATE	= "ToPublicCategory";
    /**
     * The same "GroupID" text is used here, in the card-group link columns and in the group table.
     */
    public static final String CARD_GROUP_ID = "GroupID";

    /**
     * The card-group link columns reuse the key names "CardID" and "GroupID" that the card and
     * group columns also use.
     */
    public static final String CARD_GROUP_CARD_ID = "CardID";
    public static final String CARD_GROUP_GROUP_ID = "GroupID";

    public static final String GROUP_ID = "GroupID";
    public static final String GROUP_PARENT_ID = "ParentID";
    public static final String GROUP_NAME = "GroupName";
    public static final String GROUP_CREATED_TIME = "CreatedTime";
    public static final String GROUP_MODIFIED_TIME = "ModifiedTime";

    public static final String CARD_IMAGE_ID = "ImageID";
    public static final String CARD_IMAGE_CARD_ID = "CardID";
    public static final String CARD_IMAGE_TYPE = "ImageType";
    public static final String CARD_IMAGE_SHA1 = "SHA1";
    public static final String CARD_IMAGE_IS_DELETE = "IsDelete";
    public static final String CARD_IMAGE_ROWVERSION = "RowVersion";
    public static final String CARD_IMAGE_CREATED_TIME = "CreatedTime";
    public static final String CARD_IMAGE_MODIFIED_TIME = "ModifiedTime";

    public static final String FAV_CONT_ID = "FavoriteContactID";
    public static final String FAV_CONT_CARD_ID = "CardID";
    public static final String FAV_CONT_MY_NOTE = "MyNote";
    public static final String FAV_CONT_CREATED_TIME = "CreatedTime";
    public static final String FAV_CONT_MODIFIED_TIME = "ModifiedTime";

    /**
     * CUSTOM_FIELD_HASHCODE names a column "HashCode" and has nothing to do with Object.hashCode.
     */
    public static final String CUSTOM_FIELD_ID = "CustomFieldGuid";
    public static final String CUSTOM_FIELD_NAME = "CustomFieldName";
    public static final String CUSTOM_FIELD_IS_RECOG = "IsRecog";
    public static final String CUSTOM_FIELD_KEYWORD_RECOG = "KeywordRecog";
    public static final String CUSTOM_FIELD_HASHCODE = "HashCode";
    public static final String CUSTOM_FIELD_KEYWORD_LANG = "KeywordLang";

}
