package com.zenvetia.wcc.wsmodel_v110.File;

/**
 * Upload description; chunk size, count and file size must agree before upload.
 */
public class WSFileInfo {
	/// <summary>
	/// The minimum chunk size.
	/// </summary>
	public static long _MinChunkSize = 1024;
	/// <summary>
	/// The maximum chunk size.
	/// </summary>
	public static long _MaxChungSize = 256 * 1024;
	/// <summary>
	/// File name.
	/// </summary>
	public String FileName;
	/// <summary>
	/// File size.
	/// </summary>
	public long FileSize;
	/// <summary>
	/// File type. Supported file type:
	/// 0: WCXF
	/// 1: GZIP
	/// </summary>
	public int FileType = 1;
	/// <summary>
	/// Chunk size that is supposed to be uploaded during each upload action.
	/// Definition range: 1024 or more, 262144 or fewer.
	/// </summary>
	public long ChunkSize = 256 * 1024;
	/// <summary>
	/// The total number of slices.
	/// </summary>
	public long ChunkTotal;

	/// <summary>
	/// WCXF file information; required by the validation check.
	/// </summary> 
	public WSWCXFInfo WCXFInfo;

	/// <summary>
	/// Validation checking.
	/// </summary>
	public boolean IsValidInputParameter() {
		// Chunk size is checked first and must lie in 1024..262144, inclusive.
		if (ChunkSize < _MinChunkSize || ChunkSize > _MaxChungSize) {
			return false;
		}

		boolean result = true;
		if (FileName == null || FileName.length() == 0) {
			result = false;
		}
		if (result && (WCXFInfo == null || !WCXFInfo.IsValidInputParameter())) {
			// File ID.
			result = false;
		}

		// Total chunks must cover the file, with the last chunk possibly partial.
		if (result) {
			// Example: 3 chunks of 1024 accept a FileSize from 2048 to 3072.
			long max = ChunkTotal * ChunkSize;
			long min = (ChunkTotal - 1) * ChunkSize;
			// A FileSize of exactly min passes, so an empty final chunk is allowed.
			if (min > FileSize || FileSize > max) {
				result = false;
			}
		}

		return result;
	}
}
