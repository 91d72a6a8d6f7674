package com.zenvetia.wcc.wsmodel_v110.File;

import java.util.ArrayList;

/**
 * Plain holder for one upload step: the file token, its name, the chunk index and the compressed
 * file names.
 */
public class WCCUploadingInfo {
	/// <summary>
	/// Token of file
	/// </summary>
	public WSFileToken Token; 

	/// <summary>
	/// Name of file
	/// </summary>
	public String FileName;

	/// <summary>
	/// Index of chunk
	/// </summary>
	public int Index;
	
	/// <summary>
	/// List of compressed file
	/// </summary>
	public ArrayList<String> CompressFiles;
}
