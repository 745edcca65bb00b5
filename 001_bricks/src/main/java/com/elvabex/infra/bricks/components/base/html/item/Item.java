package com.elvabex.infra.bricks.components.base.html.item;

import com.elvabex.infra.bricks.components.base.binding.IBinding;
import com.elvabex.infra.bricks.components.base.boolexpr.IBoolExpr;
import com.elvabex.infra.bricks.components.base.msg.IMessage;
import com.elvabex.infra.xmlmapping.interfaces.IValidityLogger;
import com.elvabex.infra.xmlmapping.interfaces.IXmlObject;

/**
 * Declarative item: Value and Text are required nodes. Disabled is optional and may stay null, and
 * then it declares nothing.
 */
public class Item implements IXmlObject
{

	// 11. Value: A binding computing the item value
	protected IBinding _xmlnode_req_Value;
	// 12. Text: A message computing item caption
	protected IMessage _xmlnode_req_Text;
	// 13. Disabled: A boolean expression declaring this item as disabled.
	protected IBoolExpr _xmlnode_opt_Disabled;

	@Override
	public void checkThisNode(Object iValidSupport, IValidityLogger iErrors)
	{
		// no check here
	}

}
