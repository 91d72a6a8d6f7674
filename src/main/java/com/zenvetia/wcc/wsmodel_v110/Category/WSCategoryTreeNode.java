/*
 * A category inside a tree, with its parent GUID, its relative path and its child nodes.
 */
package com.zenvetia.wcc.wsmodel_v110.Category;

import com.zenvetia.wcc.wsmodel_v110.Base.WSGuid;

import java.util.ArrayList;
import java.util.List;

public class WSCategoryTreeNode extends WSCategory {

    public List<WSCategoryTreeNode> Children;

    // the parent category ID of current category
    public WSGuid ParentGuid;

    public String RelativePath;

    /**
     * Children starts as an empty list, not null, so nodes can be added at once.
     */
    public WSCategoryTreeNode() {
        Children = new ArrayList<WSCategoryTreeNode>();
    }
}
