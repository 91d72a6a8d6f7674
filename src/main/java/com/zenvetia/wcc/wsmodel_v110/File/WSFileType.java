package com.zenvetia.wcc.wsmodel_v110.File;

/**
 * Values for WSFileInfo.FileType, whose default is GZip.
 */
public class WSFileType {
	/// <summary>
	/// Uncompressed file.
	/// </summary>
	public final static int NativeWCXF = 0;

	/// <summary>
	/// GZIP compressed file.
	/// </summary>
	public final static int GZip = 1;
}
