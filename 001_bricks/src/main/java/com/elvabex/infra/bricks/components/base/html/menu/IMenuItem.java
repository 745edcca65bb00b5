package com.elvabex.infra.bricks.components.base.html.menu;

import com.elvabex.infra.bricks.components.interfaces.ILinkHrefRenderer;
import com.elvabex.infra.xmlmapping.interfaces.IXmlSubstitutionGroup;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A generic menu item
 * 
 */
public interface IMenuItem extends IXmlSubstitutionGroup
{

	/**
	 * Render this item
	 * 
	 * @param iRequest
	 *            servlet request
	 * @param iResponse
	 *            servlet response
	 * @param iLinkRenderer
	 *            an optional link renderer
	 * @throws Exception
	 */
	void render(HttpServletRequest iRequest, HttpServletResponse iResponse, ILinkHrefRenderer iLinkRenderer) throws Exception;

}
