/*
 * Sorts PublicCategory objects by name, ignoring case. Non-empty names come before empty names,
 * null names and null categories, which all compare equal. When both categories exist, a null name
 * is set to an empty string on the object itself.
 */
package com.zenvetia.bcr.worldcard.main;

import com.zenvetia.wcc.model.PublicCategory;

import java.util.Comparator;

public class CategoryNameComparator implements Comparator<PublicCategory> {

	@Override
	public int compare(PublicCategory o1, PublicCategory o2) {
		int result = 0;
		if (o1 != o2) {
			if (o1 == null && o2 != null) {
				result = (o2.name == null || o2.name.length() == 0) ? 0 : 1;
			} else if (o2 == null &&  o1!= null) {
				result = (o1.name == null || o1.name.length() == 0) ? 0 : -1;
			} else {
				if (o1 != null && o1.name == null) {
					o1.name = "";
				}
				if (o2 != null && o2.name == null) {
					o2.name = "";
				}
				if (o1.name.length() == 0 || o2.name.length() == 0) {
					result = o1.name.length() == 0 ? (o2.name.length() == 0 ? 0 : 1) : -1;
				} else if (o1.name != o2.name) {
					result = o1.name.compareToIgnoreCase(o2.name);
				}
			}
		}
		return result;
	}

}
