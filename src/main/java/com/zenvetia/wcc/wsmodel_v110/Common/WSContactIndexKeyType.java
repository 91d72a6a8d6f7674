/*
 * Alphabet or phonetic schemes used as contact index keys.
 */
package com.zenvetia.wcc.wsmodel_v110.Common;

public enum WSContactIndexKeyType {
	English, 
	Japanese,
	Korea,
	Zhuyin,
	Pinyin,
	Stroke
}
