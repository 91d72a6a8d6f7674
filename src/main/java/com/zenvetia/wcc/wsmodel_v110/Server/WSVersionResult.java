package com.zenvetia.wcc.wsmodel_v110.Server;

import com.zenvetia.wcc.wsmodel_v110.Base.WSResult;

/// <summary>
/// WebService GetVersion call information.
/// </summary>
public class WSVersionResult extends WSResult {

	/// <summary>
	/// The minimum allowed WSDK version number for this server.
	/// </summary>
	public String AllowedMinVersion;

	/// <summary>
	/// Current WSDK version number for this server.
	/// </summary>
	public String CurrentVersion;
}
