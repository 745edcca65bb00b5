/*
 * Locale selector that returns the servlet request's locale, which the container takes from the
 * Accept-Language header. It needs no settings and does no validation.
 */
package com.elvabex.infra.bricks.components.base.locale;

import com.elvabex.infra.xmlmapping.interfaces.IValidityLogger;
import com.elvabex.infra.xmlmapping.interfaces.IXmlObject;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

public class FromClient implements IXmlObject, ILocaleSelector
{
	
	public void checkThisNode(Object iValidSupport, IValidityLogger iErrors)
	{
	}

	public Locale getLocale(HttpServletRequest iRequest)
	{
		return iRequest.getLocale();
	}

}
