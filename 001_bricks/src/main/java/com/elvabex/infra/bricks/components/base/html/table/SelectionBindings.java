package com.elvabex.infra.bricks.components.base.html.table;

import com.elvabex.infra.bricks.components.base.binding.IBinding;
import com.elvabex.infra.xmlmapping.interfaces.IValidityLogger;
import com.elvabex.infra.xmlmapping.interfaces.IXmlObject;

/**
 * Row selection of a table: the ID of each row, and where the selected IDs are stored.
 */
public class SelectionBindings implements IXmlObject
{
	IBinding _xmlnode_req_SelectedIDs;
	IBinding _xmlnode_req_RowID;

	@Override
	public void checkThisNode(Object iValidSupport, IValidityLogger iErrors)
	{
	}

	/**
	 * @return the type of the rows' IDs
	 */
	public Class getIDType()
	{
		return _xmlnode_req_RowID.getType();
	}
}
