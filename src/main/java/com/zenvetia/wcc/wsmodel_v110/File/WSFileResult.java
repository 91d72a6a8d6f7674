package com.zenvetia.wcc.wsmodel_v110.File;

import com.zenvetia.wcc.wsmodel_v110.Base.WSResult;

/**
 * Result of a file query; Status holds a WSFileStatus constant.
 */
public class WSFileResult extends WSResult {
	/// <summary>
	/// Value of WSFileStatus.
	/// </summary> 
	public int Status;

	/// <summary>
	/// Value of WSFileQueryType.
	/// </summary> 
	public WSFileQueryType QueryType;

	/// <summary>
	/// Number of uploading request.
	/// </summary> 
	public long NumTaskInQueue;

	/// <summary>
	/// Number of card that wait for recognition.
	/// </summary> 
	public long NumRecordInQueue;

	/// <summary>
	/// The data of card recognition.
	/// </summary> 
	public WSFileReportInfo Info;

	/// <summary>
	/// The detail of card's recognition.
	/// </summary> 
	public WSFileReportDetail Detail;
}
