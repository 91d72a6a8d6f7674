package com.zenvetia.wcc.wsmodel_v110.Server;

import com.zenvetia.wcc.wsmodel_v110.Base.WSGuid;

/// <summary>
/// Custom field settings.
/// </summary>
public class WSCustomFieldSetting {
	/// <summary>
	/// Custom field GUID.
	/// </summary>
	public WSGuid Guid;

	/// <summary>
	/// Custom field name.
	/// </summary>
	public String FieldName;

	/// <summary>
	/// Indicate de OCR is on. If the IsRecongnized is true, the
	/// KeywordRecog property cannot be empty string.
	/// </summary>
	public boolean IsRecongnized;

	/// <summary>
	/// Keyword for OCR.
	/// </summary>
	public String KeywordRecog;

	/// <summary>
	/// The value of WSRecognizedLanguage.
	/// </summary>
	public int KeywordLang;
}
