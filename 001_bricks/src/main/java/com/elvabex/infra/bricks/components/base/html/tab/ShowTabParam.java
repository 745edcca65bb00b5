package com.elvabex.infra.bricks.components.base.html.tab;

import com.elvabex.infra.bricks.components.base.param.IUrlParameter;
import com.elvabex.infra.xmlmapping.interfaces.IValidityLogger;
import com.elvabex.infra.xmlmapping.interfaces.IXmlObject;

import javax.servlet.http.HttpServletRequest;

public class ShowTabParam implements IXmlObject, IUrlParameter
{

	// 1. TabPageID: ID of the target tab page
	private String _xmlattr_req_TabPageID;
	// 2. TabID: ID of the tab to open in the page _xmlattr_req_TabPageID
	private String _xmlattr_req_TabID;

	@Override
	public void checkThisNode(Object iValidSupport, IValidityLogger iErrors)
	{
		// no check here
	}

	@Override
	public String getName()
	{
		// The parameter name is derived from the target page ID: TabPageID "main" gives
		// "tab_main". The value is the fixed TabID, whatever the request.
		return "tab_" + _xmlattr_req_TabPageID;
	}

	@Override
	public String getValue(HttpServletRequest iRequest) throws Exception
	{
		return this._xmlattr_req_TabID;
	}

}
