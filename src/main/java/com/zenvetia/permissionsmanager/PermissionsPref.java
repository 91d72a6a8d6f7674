/*
 * Serializable holder bundling a permission list, its parallel rationale and dont-ask-again texts,
 * and the necessary flag, matching the inputs that PermissionNewMain's setters take;
 * PERMISSION_PREF is a public key string.
 */
package com.zenvetia.permissionsmanager;

import java.io.Serializable;
import java.util.ArrayList;

public class PermissionsPref implements Serializable{
	public static final String PERMISSION_PREF = "PERMISSION_PREF";
	
	public boolean mIsNecessary;
	
	public ArrayList<String> mManifestPermission;
	public ArrayList<String> mDialogRationaleString;
	public ArrayList<String> mDontAskAgainString;
	
	public PermissionsPref(ArrayList<String> aManifestPermission, ArrayList<String> aDialogRationaleString, ArrayList<String> aDontAskAgainString, boolean aIsNecessary) {
		mManifestPermission = aManifestPermission;
		mDialogRationaleString = aDialogRationaleString;
		mDontAskAgainString = aDontAskAgainString;
		mIsNecessary = aIsNecessary;
	}
}
