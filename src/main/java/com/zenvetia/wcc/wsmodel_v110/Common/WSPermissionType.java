/*
 * Permission bit flags combined with bitwise OR; CardRead | CardWrite is 6.
 */
package com.zenvetia.wcc.wsmodel_v110.Common;

public class WSPermissionType {
	
	public static long None                 = 0x00000000;
	public static long CardRead             = 0x00000002;
	public static long CardWrite            = 0x00000004;
	public static long CategoryManage       = 0x00000200;
	public static long PermissionAssigner   = 0x00000400;
	/**
	 * The int literal 0xffffffff is -1, so widened to long it sets all 64 bits.
	 */
	public static long All                  = 0xffffffff;

}
