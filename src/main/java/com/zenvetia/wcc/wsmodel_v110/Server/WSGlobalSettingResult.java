package com.zenvetia.wcc.wsmodel_v110.Server;

import com.zenvetia.wcc.wsmodel_v110.Base.WSResult;

/// <summary>
/// WebService `GetGlobalSetting` call information.
/// </summary>
public class WSGlobalSettingResult extends WSResult {
	/// <summary>
	/// Client upload frequency time.
	/// </summary>
	public int UploadTimeInterval;

	/// <summary>
	/// Allowed hours of offline mode.
	/// </summary>
	public int AllowedOfflineModeHours;
}
