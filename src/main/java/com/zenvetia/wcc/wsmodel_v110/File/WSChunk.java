package com.zenvetia.wcc.wsmodel_v110.File;

/**
 * One uploaded chunk of a file, addressed by its token and index.
 */
public class WSChunk {
	/// <summary>
	/// Obtained from the cloud web service.
	/// </summary>
	public WSFileToken Token;

	/// <summary>
	/// Index position.
	/// </summary>
	public long Index;

	/// <summary>
	/// File bytes.
	/// </summary>
	public String Bytes;

	public boolean IsValidInputParameter() {
		// A missing token and a token failing its own check are rejected alike.
		if (Token == null || (Token != null && !Token.IsValidInputParameter())) {
			return false;
		}
		// A chunk with no bytes is never accepted.
		if (Bytes == null || Bytes.length() == 0) {
			return false;
		}
		return true;
	}
}
