/*
 * Serializable result that goBack sends to the caller: the permission list with parallel requested
 * and granted flags, and mRequestNumber equal to the number of recorded pairs.
 */
package com.zenvetia.permissionsmanager;

import java.io.Serializable;
import java.util.ArrayList;

public class PermissionsResult implements Serializable{
	public ArrayList<String> mManifestPermission;
	public ArrayList<Boolean> mHasRequest;
	public ArrayList<Boolean> mIsGranted;
	public int mRequestNumber;
	
	/**
	 * Key strings equal to the Bundle keys that goBack writes.
	 */
	public static final String ActivityPermissionsResultStatus = "ActivityPermissionsResultStatus";
	public static final String PermissionsResultStatus = "PermissionsResultStatus";
	
	public PermissionsResult(ArrayList<String> aManifestPermission, ArrayList<Boolean> aHasRequest, ArrayList<Boolean> aIsGranted, int aRequestNumber) {
		mManifestPermission = aManifestPermission;
		mHasRequest = aHasRequest;
		mIsGranted = aIsGranted;
		mRequestNumber = aRequestNumber;
	}
	
	/**
	 * Status codes that goBack puts in Message.arg1; only DONE comes with a result object.
	 */
	public static final class onActivityPermissionsResultStatus {
		public static final int DONE = 0;
		public static final int BELOW_MARSHMALLOW = 1;
	}
}
