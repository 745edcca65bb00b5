/*
 * Serves the items listed in the model. getItems pairs each item's bound value with its text and
 * disables the item when its Disabled condition holds. getItemValueType finds one class fitting
 * every value's type.
 */
package com.elvabex.infra.bricks.components.base.html.item;

import com.elvabex.infra.bricks.util.ReflectionHelper;
import com.elvabex.infra.xmlmapping.interfaces.IValidityLogger;
import com.elvabex.infra.xmlmapping.interfaces.IXmlObject;

import javax.servlet.http.HttpServletRequest;

/**
 * Items declared in the model, one per Item.
 */
public class InlineItems implements IXmlObject, IItemsProvider
{
	private Item[] _xmlcollect_1_unb_Items;

	@Override
	public void checkThisNode(Object iValidSupport, IValidityLogger iErrors)
	{
	}

	/**
	 * @return the class common to all item values
	 */
	public Class getItemValueType()
	{
		Class[] types = new Class[_xmlcollect_1_unb_Items.length];
		for (int i = 0; i < types.length; i++)
		{
			Class type = _xmlcollect_1_unb_Items[i]._xmlnode_req_Value.getType();
			// One value of unknown type makes the common type unknown.
			if (type == null)
				return null;
			// Boxed first, so an int value and an Integer value compare as the same class.
			types[i] = ReflectionHelper.getNonPrimitiveClass(type);
		}
		return ReflectionHelper.getBestCompatibleClass(types);
	}

	public DisplayableItem[] getItems(HttpServletRequest iRequest) throws Exception
	{
		DisplayableItem[] items = new DisplayableItem[_xmlcollect_1_unb_Items.length];
		for (int i = 0; i < items.length; i++)
		{
			Item item = _xmlcollect_1_unb_Items[i];
			items[i] = new DisplayableItem(item._xmlnode_req_Value.invoke(iRequest), item._xmlnode_req_Text.getMessage(iRequest));
			// With no Disabled condition the item stays as constructed.
			if (item._xmlnode_opt_Disabled != null && item._xmlnode_opt_Disabled.eval(iRequest))
				items[i].setEnabled(false);
		}
		return items;
	}
}
