/*
 * Action that sends the browser back to the current page. getURL copies the current request URL,
 * applies each declared parameter with a value computed from this request, and builds the result
 * with the request's character encoding. invoke redirects to that URL, and validation demands a
 * page ancestor.
 */
package com.elvabex.infra.bricks.components.base.action;

import com.elvabex.infra.bricks.components.base.page.IPage;
import com.elvabex.infra.bricks.components.base.param.IUrlParameter;
import com.elvabex.infra.bricks.util.BricksUrlBuilder;
import com.elvabex.infra.xmlmapping.interfaces.IValidityLogger;
import com.elvabex.infra.xmlmapping.interfaces.IXmlObject;

public class ReloadThisPage implements IXmlObject, IAction
{								// <ReloadThisPage>
	private IPage _xmlancestor;									//   Page 			: ANCESTOR
	private IUrlParameter[] _xmlnode_0_unb_Parameters;  		// 	 <UrlParameter> : 0..n

	@Override
	public void checkThisNode(Object validSupport, IValidityLogger errors)
	{
		// A missing page ancestor is logged as an error rather than thrown.
		if (_xmlancestor == null)
			errors.logMessage(this, null , IValidityLogger.ERROR, "ReloadThisPage action may only be declared within a page." );
	}

	public void invoke(javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response)
			throws Exception
	{
		// Only a POST is redirected, so a reload after a form post makes the browser fetch the
		// page again with GET; for any other method nothing is written.
		if ("POST".equals(request.getMethod()))
			response.sendRedirect(getURL(request,false));
	}

	public String getURL(javax.servlet.http.HttpServletRequest iRequest, boolean xmlEncode) throws Exception
	{
		BricksUrlBuilder url = BricksUrlBuilder.copyFromRequest(iRequest,true);
		if (_xmlnode_0_unb_Parameters != null)
		{
			// Declared parameters are set after the copy is made, so each one is applied on top of
			// what the request carried; with none declared the copy is used as is.
			for (int i=0; i<_xmlnode_0_unb_Parameters.length ; i++)
				url.setParameter(_xmlnode_0_unb_Parameters[i].getName(), _xmlnode_0_unb_Parameters[i].getValue(iRequest));
		}

		return url.toUrl(iRequest.getCharacterEncoding(),xmlEncode);
	}

}
