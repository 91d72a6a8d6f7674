/*
 * One contact operation request: the target Guid plus one slot for each operation kind; unset
 * slots default to null.
 */
package com.zenvetia.wcc.wsmodel_v110.Contact;

import com.zenvetia.wcc.wsmodel_v110.Base.WSGuid;

public class WSContactRequest {

    public WSGuid Guid;
    public WSUpdateContactInfo DoUpdate;
    public WSDeleteContactInfo DoDelete;
    public WSMoveContactInfo DoMove;
    public WSCopyContactInfo DoCopy;

}
