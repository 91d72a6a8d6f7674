/*
 * Base result plus a list of server entries.
 */
package com.zenvetia.wcc.wsmodel_v150.ADAccount;

import com.zenvetia.wcc.wsmodel_v110.Base.WSResult;

import java.util.ArrayList;
import java.util.List;

public class WSMultiADServerResult extends WSResult
{
   /**
    * Starts as an empty list rather than null, so entries can be added at once.
    */
   public List<WSADServerResult> ResultSet = new ArrayList<>();
}
