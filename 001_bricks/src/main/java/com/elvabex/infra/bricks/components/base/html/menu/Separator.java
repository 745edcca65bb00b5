/*
 * Renders a menu separator as a list item holding a horizontal rule. It has nothing to validate,
 * and it ignores the link renderer it is passed.
 */
package com.elvabex.infra.bricks.components.base.html.menu;

import com.elvabex.infra.bricks.components.interfaces.ILinkHrefRenderer;
import com.elvabex.infra.xmlmapping.interfaces.IValidityLogger;
import com.elvabex.infra.xmlmapping.interfaces.IXmlObject;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A menu separator
 * 
 */
public class Separator implements IXmlObject, IMenuItem
{

	@Override
	public void checkThisNode(Object iValidSupport, IValidityLogger iErrors)
	{
		// nothing to check here
	}

	@Override
	public void render(HttpServletRequest iRequest, HttpServletResponse iResponse, ILinkHrefRenderer iLinkRenderer) throws Exception
	{
		// render a horizontal rule as list item
		PrintWriter iWriter = iResponse.getWriter();

		// The rule is wrapped in a list item so that it sits among the other menu entries.
		iWriter.print("<li>");
		iWriter.print("<hr/>");
		iWriter.println("</li>");

	}

}
