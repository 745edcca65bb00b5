/*
 * Contract for actions in the substitution group: invoke acts on the live request and response,
 * and getURL yields the matching target, escaped for markup when xmlEncode is true.
 */
package com.elvabex.infra.bricks.components.base.action;

import com.elvabex.infra.xmlmapping.interfaces.IXmlSubstitutionGroup;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface IAction extends IXmlSubstitutionGroup
{
	void invoke(HttpServletRequest request, HttpServletResponse response) throws Exception;

	String getURL(HttpServletRequest iRequest, boolean xmlEncode) throws Exception;
}
