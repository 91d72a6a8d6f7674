package com.zenvetia.wcc.wsmodel_v110.Server;

import com.zenvetia.wcc.wsmodel_v110.Base.WSResult;

/// <summary>
/// WebService GetMyCustomFields result.
/// </summary>
public class WSCustomFieldSettingResult extends WSResult {
	/// <summary>
	/// Custom field settings.
	/// </summary>
	public WSCustomFieldSetting CustomFields[];
}
