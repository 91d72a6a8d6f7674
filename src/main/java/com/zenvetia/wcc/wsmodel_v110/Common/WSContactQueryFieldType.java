/*
 * Contact fields a search can target; AllFields comes first, at ordinal 0.
 */
package com.zenvetia.wcc.wsmodel_v110.Common;

public enum WSContactQueryFieldType {
	AllFields, 
	Name,
	Company,
	Phone,
	Email,
	Address,
	Url,
	IM,
	CustomField,
	PublicNote
}
