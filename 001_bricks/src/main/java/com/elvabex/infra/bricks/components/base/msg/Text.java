/*
 * Message that returns the Text attribute as it is on each call, with no translation, formatting
 * or use of the request.
 */
package com.elvabex.infra.bricks.components.base.msg;

import com.elvabex.infra.xmlmapping.interfaces.IValidityLogger;
import com.elvabex.infra.xmlmapping.interfaces.IXmlObject;

import javax.servlet.http.HttpServletRequest;

public class Text implements IXmlObject, IMessage
{
	
	private String _xmlattr_req_Text;
	
	public void checkThisNode(Object iValidSupport, IValidityLogger iErrors)
	{
	}

	public String getMessage(HttpServletRequest iRequest)
	{
		return _xmlattr_req_Text;
	}

}
