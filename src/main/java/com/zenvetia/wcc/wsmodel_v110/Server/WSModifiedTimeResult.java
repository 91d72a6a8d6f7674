package com.zenvetia.wcc.wsmodel_v110.Server;

import com.zenvetia.wcc.wsmodel_v110.Base.WSDateTime;
import com.zenvetia.wcc.wsmodel_v110.Base.WSResult;

/// <summary>
/// WebService GetModifiedTime result.
/// </summary>
public class WSModifiedTimeResult extends WSResult {
	/// <summary>
	/// Modified time of custom field setting.
	/// </summary>
	public WSDateTime CustomField;

	/// <summary>
	/// Modified time of permission setting.
	/// </summary>
	public WSDateTime Permission;

	/// <summary>
	/// Modified time of public category setting.
	/// </summary>
	public WSDateTime PublicCategory;
}
