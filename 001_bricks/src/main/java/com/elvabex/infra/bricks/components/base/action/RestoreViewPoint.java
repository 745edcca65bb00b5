/*
 * Action that redirects back to a URL the client sent in a named request parameter, accepting it
 * only when it stays on this server. getURL reads the parameter and drops it unless isSameSiteUrl
 * agrees, and invoke redirects only when a URL remains.
 */
package com.elvabex.infra.bricks.components.base.action;

import com.elvabex.infra.bricks.util.HtmlUtils;
import com.elvabex.infra.xmlmapping.interfaces.IValidityLogger;
import com.elvabex.infra.xmlmapping.interfaces.IXmlObject;

import java.net.URI;
import java.net.URISyntaxException;

public class RestoreViewPoint implements IXmlObject, IAction
{										// <RestoreViewPoint>
	private java.lang.String _xmlattr_req_ParamName;							// ParamName 	: REQ_ATTR

	public String getURL(javax.servlet.http.HttpServletRequest iRequest, boolean xmlEncode)
	{
		// Null when the request lacks the parameter.
		String url = iRequest.getParameter(_xmlattr_req_ParamName);
		if (url != null && !isSameSiteUrl(url, iRequest))
			url = null;
		return xmlEncode ? HtmlUtils.encode2HTML(url) : url;
	}

	private static boolean isSameSiteUrl(String url, javax.servlet.http.HttpServletRequest iRequest)
	{
		try
		{
			URI uri = new URI(url);
			String scheme = uri.getScheme();
			// No scheme and no authority means a path-only reference such as /list?p=2, which
			// stays on this server.
			if (scheme == null && uri.getRawAuthority() == null)
				return true;
			// Any scheme other than http or https, such as mailto, is refused outright.
			if (scheme != null && !"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme))
				return false;
			String host = uri.getHost();
			return host != null && host.equalsIgnoreCase(iRequest.getServerName());
		}
		catch (URISyntaxException e)
		{
			// Text that URI cannot parse is refused.
			return false;
		}
	}

	public void invoke(javax.servlet.http.HttpServletRequest request,
			javax.servlet.http.HttpServletResponse response) throws Exception
	{
		// Without a URL on this site nothing is written.
		String url = getURL(request,false);
		if (url != null)
			response.sendRedirect(url);
	}

	public void checkThisNode(Object iValidSupport, IValidityLogger iErrors) {}
}
