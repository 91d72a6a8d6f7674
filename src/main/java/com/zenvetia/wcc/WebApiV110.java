/*
 * Keeps the web API endpoints as mutable static strings: BASE_URL and the two version strings feed
 * updateBaseURL, which rebuilds every URL_ field from them in one pass. The URL_ fields have no
 * initializer, so they stay null until updateBaseURL has run at least once, and callers must read
 * them only after that call. A later call replaces all of them together, so the endpoints follow
 * the most recent base URL. The class holds no instance state, and toString reports only object
 * identity.
 */
package com.zenvetia.wcc;

public class WebApiV110 {
	/**
	 * Starts out as the demo address but is overwritten by updateBaseURL. Paths such as
	 * "api/ad/list" are appended straight after it, so it must end with a slash.
	 */
	public static String BASE_URL = "https://demo-server.example/WccDevV11/";
	public static String DEBUG_URL = "https://demo-server.example/WccDevV11/";

	public static String AD_VERSION = "v1.5";
	/**
	 * Used by both the old advertisement login and the account login, so URL_AD_LOGIN_v120 becomes
	 * ".../api/ad/v1.2/login" and URL_ACCOUNT_LOGIN_v110 becomes ".../api/account/v1.2/login".
	 */
	public static String VERSION = "v1.2";
	public static String LIMIT_SERVER_VERSION = "1.2.0";

	/**
	 * api information
	 */
	/**
	 * advertisement
	 * */
	public static String URL_AD_LOGIN_v150;
	public static String URL_AD_LIST;

	/**
	 * old advertisement
	 */
	public static String URL_AD_LOGIN_v120;

	/**
	 * account
	 * */
	public static String URL_ACCOUNT_LOGIN_v110;
	public static String URL_ACCOUNT_LOGOUT;
	public static String URL_ACCOUNT_INFO;
	public static String URL_ACCOUNT_RESET_PASSWORD;

	/**
	 * category
	 * */
	public static String URL_CATEGORY_GET_TREE;
	public static String URL_CATEGORY_GET_LIST;
	public static String URL_CATEGORY_GET_COUNT;
	public static String URL_CATEGORY_MULTI_OPERATE;
	public static String URL_CATEGORY_OPERATE;
	public static String URL_CATEGORY_CREATE_LINK;
	public static String URL_CATEGORY_REMOVE_LINK;

	/**
	 * contact
	 * */
	public static String URL_CONTACT_GET_DATA;
	public static String URL_CONTACT_GET_LIST;
	public static String URL_CONTACT_GET_MODIFIED_LIST;
	public static String URL_CONTACT_GET_MULTI_MODIFIED_LIST;
	public static String URL_CONTACT_SEARCH;
	public static String URL_CONTACT_MULTI_OPERATE;

	/**
	 * create contact
	 * */
	public static String URL_CREATE_BEGIN;
	public static String URL_CREATE_UPLOAD;
	public static String URL_CREATE_COMMIT;

	/**
	 * image
	 * */
	public static String URL_IMAGE_GET;
	public static String URL_IMAGE_ADD;
	public static String URL_IMAGE_UPDATE;
	public static String URL_IMAGE_DELETE;

	/**
	 * server
	 * */
	public static String URL_SERVER_GET_USAGE;
	public static String URL_SERVER_GET_CUSTOM_FIELD;
	public static String URL_SERVER_GET_GLOBAL_SETTINGS;
	public static String URL_SERVER_GET_LAST_MODIFIED_TIME;
	public static String URL_SERVER_GET_VERSION;
	public static String URL_SERVER_GET_ADMIN_EMAIL;

    // file
    public static String URL_FILE_BEGIN_UPLOAD;
    public static String URL_FILE_UPLOAD_FILE;
    public static String URL_FILE_COMMIT;
    public static String URL_FILE_ABORT;
    public static String URL_FILE_QUERY_STATUS;

	/**
	* WCC CARD API
	*/
	public static String URL_CREATE_CONTACT_TO_CATEGORY;
	public static String URL_UPDATE_CONTACT;
	public static String URL_DELETE_CONTACT;
	public static String URL_BEGIN_CREATE_CONTACT_TRANSACTION;
	public static String URL_UPLOAD_CONTACT_IMAGE;
	public static String URL_END_CREATE_CONTACT_TRANSACTION;
	public static String URL_GET_CONTACT_LIST_COUNT_BY_CATEGORY;
	public static String URL_GET_CONTACT_COUNT_OF_CATEGORIES;
	public static String URL_MOVE_CONTACT_TO_CATEGORY;
	public static String URL_GET_MOBILE_CONTACT_LIST_BY_CATEGORY;
	public static String URL_GET_MOBILE_CONTACT_LIST_BY_KEYWORD;
	public static String URL_GET_PAGE_MODIFIED_LIST_BEGIN_TOKEN;
	public static String URL_GET_PAGE_MODIFIED_LIST;
	public static String URL_GET_PAGE_MODIFIED_LIST_V2;

	/**
	 * Static fields such as BASE_URL are not part of this text. It shows the runtime class, the
	 * hash code and Object's default string, which repeats the class name with the hash in hex.
	 */
	@Override
	public String toString() {
		return "WebApiV110 [getClass()=" + getClass() + ", hashCode()="
				+ hashCode() + ", toString()=" + super.toString() + "]";
	}

	/**
	 * Turns the argument into an https address and stores it in BASE_URL. Every endpoint is then
	 * derived by plain concatenation of base, route and name with no separator added, so the
	 * argument must end with "/".
	 */
	public static void updateBaseURL(String url) {
		if( null != url && !url.startsWith("https://")) {
			BASE_URL = "https://" + url;
		} else {
			BASE_URL = url;
		}

		// ad
		URL_AD_LOGIN_v150 = BASE_URL + "api/ad/" + AD_VERSION + "/" + "login";
		URL_AD_LIST = BASE_URL + "api/ad/" + "list";
		URL_AD_LOGIN_v120 = BASE_URL + "api/ad/" + VERSION + "/" + "login";
		// account
		URL_ACCOUNT_LOGIN_v110 = BASE_URL + "api/account/" + VERSION + "/"
				+ "login";
		URL_ACCOUNT_LOGOUT = BASE_URL + "api/account/" + "logout";
		URL_ACCOUNT_INFO = BASE_URL + "api/account/" + "info";
		URL_ACCOUNT_RESET_PASSWORD = BASE_URL + "api/account/" + "reset_pw";
		// category
		URL_CATEGORY_GET_TREE = BASE_URL + "api/category/" + "tree";
		URL_CATEGORY_GET_LIST = BASE_URL + "api/category/" + "list";
		URL_CATEGORY_GET_COUNT = BASE_URL + "api/category/" + "count";
		URL_CATEGORY_MULTI_OPERATE = BASE_URL + "api/category/"
				+ "op_multi_categories";
		URL_CATEGORY_OPERATE = BASE_URL + "api/category/" + "op_category";
		URL_CATEGORY_CREATE_LINK = BASE_URL + "api/category/" + "create_link";
		URL_CATEGORY_REMOVE_LINK = BASE_URL + "api/category/" + "remove_link";
		// contact
		URL_CONTACT_GET_DATA = BASE_URL + "api/contact/" + "data";
		URL_CONTACT_GET_LIST = BASE_URL + "api/contact/" + "list";
		URL_CONTACT_GET_MODIFIED_LIST = BASE_URL + "api/contact/"
				+ "modified_list";
		URL_CONTACT_GET_MULTI_MODIFIED_LIST = BASE_URL + "api/contact/"
				+ "multi_modified_list";
		URL_CONTACT_SEARCH = BASE_URL + "api/contact/" + "search";
		URL_CONTACT_MULTI_OPERATE = BASE_URL + "api/contact/" + "multi_op";
		// create contact
		URL_CREATE_BEGIN = BASE_URL + "api/create/" + "begin";
		URL_CREATE_UPLOAD = BASE_URL + "api/create/" + "upload";
		URL_CREATE_COMMIT = BASE_URL + "api/create/" + "commit";
		// create contact to category
		URL_CREATE_CONTACT_TO_CATEGORY = BASE_URL + "api/Contact/pCreateContactToCategory";
		URL_UPDATE_CONTACT = BASE_URL + "api/Contact/pUpdateContact";
		URL_DELETE_CONTACT = BASE_URL + "api/Contact/pDeleteContact";
		URL_BEGIN_CREATE_CONTACT_TRANSACTION = BASE_URL + "api/CreateContact/pBeginCreateContactTransaction";
		URL_UPLOAD_CONTACT_IMAGE = BASE_URL + "api/CreateContact/pUploadContactImage";
		URL_END_CREATE_CONTACT_TRANSACTION = BASE_URL + "api/CreateContact/pEndCreateContactTransaction";
		URL_GET_CONTACT_LIST_COUNT_BY_CATEGORY = BASE_URL + "api/Contact/pGetCountOfContactListByCategory";
		URL_GET_CONTACT_COUNT_OF_CATEGORIES = BASE_URL + "api/Contact/pGetCountOfContactListByCategoryBatch";
		URL_GET_MOBILE_CONTACT_LIST_BY_CATEGORY = BASE_URL + "api/Contact/pGetContactMobileFieldListByCategoryPerPage";
		URL_MOVE_CONTACT_TO_CATEGORY = BASE_URL + "api/Contact/pMoveContactToCategory";
		URL_GET_MOBILE_CONTACT_LIST_BY_KEYWORD = BASE_URL + "api/Contact/pGetContactMobileFieldListByKeyword";
		URL_GET_PAGE_MODIFIED_LIST_BEGIN_TOKEN = BASE_URL + "api/contact/" + "page_modified_list_begin";
		URL_GET_PAGE_MODIFIED_LIST = BASE_URL + "api/contact/" + "page_modified_list_obtain";
		URL_GET_PAGE_MODIFIED_LIST_V2 = BASE_URL + "api/contact/" + "page_modified_list_obtain_v2";
		// image
		URL_IMAGE_GET = BASE_URL + "api/image/" + "get";
		URL_IMAGE_ADD = BASE_URL + "api/image/" + "add";
		URL_IMAGE_UPDATE = BASE_URL + "api/image/" + "update";
		URL_IMAGE_DELETE = BASE_URL + "api/image/" + "delete";
		// server
		URL_SERVER_GET_USAGE = BASE_URL + "api/server/" + "usage";
		URL_SERVER_GET_CUSTOM_FIELD = BASE_URL + "api/server/"
				+ "custom_fields_setting";
		URL_SERVER_GET_GLOBAL_SETTINGS = BASE_URL + "api/server/"
				+ "global_settings";
        URL_SERVER_GET_LAST_MODIFIED_TIME = BASE_URL + "api/server/"
                + "global_last_modified_time";
		URL_SERVER_GET_VERSION = BASE_URL + "api/server/" + "version";
		URL_SERVER_GET_ADMIN_EMAIL = BASE_URL + "api/server/" + "sys_email";

		// file
		URL_FILE_BEGIN_UPLOAD = 	BASE_URL + "api/file/" + "begin";
		URL_FILE_UPLOAD_FILE =  	BASE_URL + "api/file/" + "upload";
		URL_FILE_COMMIT = 			BASE_URL + "api/file/" + "commit";
		URL_FILE_ABORT =            BASE_URL + "api/file/" + "abort";
		URL_FILE_QUERY_STATUS = 	BASE_URL + "api/file/" + "status";
		
	}
	
}
