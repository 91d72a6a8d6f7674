package com.zenvetia.wcc.wsmodel_v110.File;

import com.zenvetia.wcc.wsmodel_v110.Base.WSDateTime;

/**
 * File token issued by the service, with its expiry time.
 */
public class WSFileToken {
	/// <summary>
	/// Token that represents the file.
	/// </summary>
	public String Token;

	/// <summary>
	/// The expire date of token.
	/// </summary>
	public WSDateTime ExpireTimeUTC;

	/// <summary>
	/// Validation checking.
	/// </summary>
	public boolean IsValidInputParameter() {
		// Valid only with a non-empty token string and an expiry time.
		return !(Token == null || Token.length() == 0 || ExpireTimeUTC == null);
	}

	/// <summary>
	/// Token string.
	/// </summary>
	public String ToString() {
		// Named ToString, so it does not override Java's toString.
		return Token;
	}
}
