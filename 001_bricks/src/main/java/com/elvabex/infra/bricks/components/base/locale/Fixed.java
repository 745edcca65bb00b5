/*
 * Locale selector that always returns the same locale, whatever the request. The locale is built
 * from Language and the optional Country when checkThisNode runs; before that, getLocale returns
 * null.
 */
package com.elvabex.infra.bricks.components.base.locale;

import com.elvabex.infra.xmlmapping.interfaces.IValidityLogger;
import com.elvabex.infra.xmlmapping.interfaces.IXmlObject;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

public class Fixed implements IXmlObject, ILocaleSelector
{

	private String _xmlattr_req_Language; // i.e., en, fr, it... See Locale class
	private String _xmlattr_opt_Country; // i.e., UK, US, CA, FR... See Locale class
	private Locale locale;
	
	public void checkThisNode(Object iValidSupport, IValidityLogger iErrors)
	{
		// Without Country, Language "fr" gives the locale "fr"; with Country "CA" it gives
		// "fr_CA".
		locale = (_xmlattr_opt_Country==null) ? new Locale( _xmlattr_req_Language ) :
	                                            new Locale( _xmlattr_req_Language, _xmlattr_opt_Country );
	}

	public Locale getLocale(HttpServletRequest iRequest)
	{
		return locale;
	}

}
