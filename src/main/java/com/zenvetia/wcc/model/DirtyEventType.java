/*
 * Names three event kinds, Create, Update and Delete, with ordinals 0 to 2 in that order.
 */
package com.zenvetia.wcc.model;

public enum DirtyEventType {
	Create,
	Update,
	Delete,
}
