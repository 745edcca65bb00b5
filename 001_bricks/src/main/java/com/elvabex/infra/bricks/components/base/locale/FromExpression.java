/*
 * Locale selector that reads the locale from a binding on each request. Validation requires the
 * binding to return java.util.Locale and to be settable.
 */
package com.elvabex.infra.bricks.components.base.locale;

import com.elvabex.infra.bricks.components.base.binding.IBinding;
import com.elvabex.infra.xmlmapping.interfaces.IValidityLogger;
import com.elvabex.infra.xmlmapping.interfaces.IXmlObject;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

public class FromExpression implements IXmlObject, ILocaleSelector
{
	private IBinding _xmlcollect_req_Locale;
	
	public void checkThisNode(Object iValidSupport, IValidityLogger iErrors)
	{
		// A missing binding, or one that already has errors, gets no further checks here.
		if (_xmlcollect_req_Locale==null || _xmlcollect_req_Locale.hasErrors()) return;
		if (Locale.class != _xmlcollect_req_Locale.getType())
			iErrors.logMessage( this, "Locale", IValidityLogger.ERROR, "This binding must return a java.util.Locale value." );
		else if (!_xmlcollect_req_Locale.isGetSet())
			iErrors.logMessage( this, "Locale", IValidityLogger.ERROR, "This binding must be settable (to set language when selected)." );
	}

	public Locale getLocale(HttpServletRequest iRequest)
	{
		try
		{
			return (Locale)_xmlcollect_req_Locale.invoke(iRequest);
		}
		catch (Exception e)
		{
			// Any failure while invoking the binding gives null instead of an exception, so
			// callers must handle a null locale.
			return null;
		}
	}

}
