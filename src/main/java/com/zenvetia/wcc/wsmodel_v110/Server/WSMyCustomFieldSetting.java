package com.zenvetia.wcc.wsmodel_v110.Server;

/// <summary>
/// Custom field settings.
/// </summary>
public class WSMyCustomFieldSetting  extends WSCustomFieldSetting {
	/// <summary>
	/// The hash code for the setting. You can use it to compare if the
	/// setting is changed.
	/// </summary>
	public int HashCode;
}
