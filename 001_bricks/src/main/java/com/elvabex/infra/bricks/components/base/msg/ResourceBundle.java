/*
 * Serves localized messages from a java.util.ResourceBundle that is looked up by base name on
 * every call. At validation time checkThisNode tests that the bundle exists in the root locale.
 * checkMessage tells whether a key resolves in a locale. getMessage returns the text, formatted
 * with MessageFormat only when arguments are given.
 */
package com.elvabex.infra.bricks.components.base.msg;

import com.elvabex.infra.xmlmapping.interfaces.IValidityLogger;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;

/**
 * Message provider reading a java.util.ResourceBundle, by its base name.
 */
public class ResourceBundle extends MessageProvider
{
	private String _xmlattr_req_BaseName;

	public ResourceBundle()
	{
	}

	public ResourceBundle(String iBaseName)
	{
		_xmlattr_req_BaseName = iBaseName;
	}

	public void checkThisNode(Object iValidSupport, IValidityLogger iErrors)
	{
		// a missing BaseName is reported as a required attribute
		if (_xmlattr_req_BaseName == null)
			return;
		try
		{
			java.util.ResourceBundle.getBundle(_xmlattr_req_BaseName, Locale.ROOT);
		}
		catch (MissingResourceException e)
		{
			iErrors.logMessage(this, "BaseName", IValidityLogger.ERROR, "Resource bundle '" + _xmlattr_req_BaseName + "' not found.");
		}
	}

	@Override
	public boolean checkMessage(Locale iLocale, String iKey)
	{
		try
		{
			// getString throws MissingResourceException both when the bundle is missing and when
			// the key is missing, so either case gives false.
			java.util.ResourceBundle.getBundle(_xmlattr_req_BaseName, iLocale).getString(iKey);
			return true;
		}
		catch (MissingResourceException e)
		{
			return false;
		}
	}

	/**
	 * A missing message gives its key between '!'.
	 */
	@Override
	public String getMessage(Locale iLocale, String iKey, Object[] iArgs)
	{
		String msg;
		try
		{
			msg = java.util.ResourceBundle.getBundle(_xmlattr_req_BaseName, iLocale).getString(iKey);
		}
		catch (MissingResourceException e)
		{
			return "!" + iKey + "!";
		}
		// Without arguments the text comes back as it stands, so quotes and braces are not
		// processed: "it''s {0}" stays unchanged, whereas formatting would turn the double quote
		// into a single one.
		if (iArgs == null)
			return msg;
		return new MessageFormat(msg, iLocale).format(iArgs);
	}
}
