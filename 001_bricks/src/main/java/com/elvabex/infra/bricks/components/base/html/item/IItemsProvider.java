package com.elvabex.infra.bricks.components.base.html.item;

import com.elvabex.infra.xmlmapping.interfaces.IXmlSubstitutionGroup;

import javax.servlet.http.HttpServletRequest;

/**
 * Something that can provide displayable items, used to render combo lists among others
 * 
 */
public interface IItemsProvider extends IXmlSubstitutionGroup
{

	/**
	 * The type of values returned
	 * 
	 * @return item values type. Can return null if no type declared.
	 */
	Class getItemValueType();

	/**
	 * get displayable items list and their value.
	 * 
	 * @param iRequest
	 *            the servlet request
	 * @return the items list
	 * @throws Exception
	 */
	DisplayableItem[] getItems(HttpServletRequest iRequest) throws Exception;

}
