/*
 * Contact name fields an index can be built on.
 */
package com.zenvetia.wcc.wsmodel_v110.Common;

public enum WSContactIndexType {
	FirstName, 
	LastName, 
	CompanyName
}
