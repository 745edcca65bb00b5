/*
 * Fixed-link action: getURL returns the Url attribute raw or HTML-encoded, and invoke redirects
 * the client there. The request argument is ignored, so every request gets the same target.
 */
package com.elvabex.infra.bricks.components.base.action;

import com.elvabex.infra.bricks.util.HtmlUtils;
import com.elvabex.infra.xmlmapping.interfaces.IValidityLogger;
import com.elvabex.infra.xmlmapping.interfaces.IXmlObject;

public class HyperLink implements IXmlObject, IAction
{									// <HyperLink>
	private java.lang.String _xmlattr_req_Url;						// Url 			: REQ_ATTR

	/**
	 * Returns the attribute, escaped for markup when xmlEncode is set, whatever the request.
	 */
	public String getURL(javax.servlet.http.HttpServletRequest iRequest, boolean xmlEncode)
	{
		return xmlEncode ? HtmlUtils.encode2HTML(_xmlattr_req_Url) : _xmlattr_req_Url;
	}

	public void invoke(javax.servlet.http.HttpServletRequest request,
			javax.servlet.http.HttpServletResponse response) throws Exception
	{
		// Passes false because a redirect target must be the plain URL, not text escaped for
		// markup.
		response.sendRedirect( getURL(request,false));
	}

	public void checkThisNode(Object validSupport, IValidityLogger errors) {}
}
