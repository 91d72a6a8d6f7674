/*
 * Lists four entry kinds: contacts, contact images, favorite contacts and favorite categories.
 */
package com.zenvetia.wcc.model;

public enum DirtyEntryType {
	Contact,
	ContactImage,
	FavoriteContact,
	FavoriteCategory
}
