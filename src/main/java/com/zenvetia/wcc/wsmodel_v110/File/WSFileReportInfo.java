package com.zenvetia.wcc.wsmodel_v110.File;

/**
 * Counts of processed files or vCards in a report.
 */
public class WSFileReportInfo {
	/// <summary>
	/// File/Vcard total count.
	/// </summary>
	public long Total;
	/// <summary>
	/// File/Vcard total done count.
	/// </summary>
	public long Done;
	/// <summary>
	/// File/Vcard total fail count.
	/// </summary>
	public long Failed;
}
