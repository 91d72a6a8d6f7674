package com.zenvetia.wcc.wsmodel_v110.File;

/**
 * Status codes for an uploaded file; values run 0 to 5.
 */
public class WSFileStatus {
	/// <summary>
	/// Token not found.
	/// </summary>
	public final static int TokenNotFound = 0;

	/// <summary>
	/// The file isn't uploaded yet.
	/// </summary>
	public final static int NotCommited = 1;

	/// <summary>
	/// The file is waiting for processing.
	/// </summary>
	public final static int JobWaiting = 2;

	/// <summary>
	/// The upload work is processing.
	/// </summary>
	public final static int JobProcessing = 3;

	/// <summary>
	/// The upload work is complete.
	/// </summary>
	public final static int JobDone = 4;

	/// <summary>
	/// The upload work is fail.
	/// </summary>
	public final static int JobFailed = 5;
}
