package com.zenvetia.wcc.wsmodel_v110.File;

/**
 * Flags for a file query; the non-zero values are distinct bits, so they can be ORed.
 */
public class WSFileQueryType {
	/// <summary>
	/// Only return the status of the file.
	/// </summary>
	public static final int StatusOnly = 0;

	/// <summary>
	/// The return value will contain the summary of the processed report.
	/// </summary>
	public static final int IncludeReportSummary = 0x0002;

	/// <summary>
	/// The return value will include the detailed report, in the case that the
	/// file is WCXF.
	/// </summary>
	public static final int IncludeReportDetail = 0x0004;

	/// <summary>
	/// The return value will contain the file's current queuing status.
	/// </summary>
	public static final int IncludeQueueStatus = 0x0008;
}
