package com.zenvetia.wcc.wsmodel_v110.File;

/**
 * WCXF file metadata attached to an upload.
 */
public class WSWCXFInfo {
	/// <summary>
	/// The card count in this WCXF file.
	/// </summary>
	public long CardCounts;

	/// <summary>
	/// The ID of this file.
	/// </summary>
	public String FileID;

	/// <summary>
	/// If ByWCXFCategory attribute is true, it means the server will treat this
	/// file as a new category and create a Report record. The ReportXXX web
	/// services can be used to query status.
	/// At the meantime, the Category record property will also be set as well,
	/// the item count attribute will be the number of cards in this file and
	/// the IsTemporaryCategory attribute will be set to TRUE.
	/// If it’s FALSE, this file will not create a Report and a Category record.
	/// </summary>
	public boolean ByWCXFCategory;

	/// <summary>
	/// Validation checking.
	/// </summary>
	public boolean IsValidInputParameter() {
		// Both a positive card count and a non-empty file ID are required.
		if (CardCounts > 0 && FileID != null && FileID.length() != 0) {
			return true;
		}

		return false;
	}
}
