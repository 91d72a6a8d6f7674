/*
 * Kinds of client device; Undefined comes first, so its ordinal is 0.
 */
package com.zenvetia.wcc.wsmodel_v110.Common;

public enum WSClientType {
	Undefined, 
	PC, 
	Mobile
}
