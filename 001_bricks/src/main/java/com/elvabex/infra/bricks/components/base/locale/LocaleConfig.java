package com.elvabex.infra.bricks.components.base.locale;

import com.elvabex.infra.bricks.session.ILocaleConfig;
import com.elvabex.infra.xmlmapping.interfaces.IValidityLogger;
import com.elvabex.infra.xmlmapping.interfaces.IXmlObject;

import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * A supported locale: its charset and its date and time formats. A format with no pattern is the
 * locale's short format; the input formats of a date then show the year in full.
 */
public class LocaleConfig implements IXmlObject, ILocaleConfig
{
	private String _xmlattr_req_Language;
	private String _xmlattr_opt_Country;
	private String _xmlattr_opt_CharSet = "UTF-8";
	private String _xmlattr_opt_DateInputPattern;
	private String _xmlattr_opt_DateOutputPattern;
	private String _xmlattr_opt_TimeInputPattern;
	private String _xmlattr_opt_TimeOutputPattern;
	private String _xmlattr_opt_DateTimeInputPattern;
	private String _xmlattr_opt_DateTimeOutputPattern;

	private Locale _locale;

	public void checkThisNode(Object iValidSupport, IValidityLogger iErrors)
	{
		if (!Charset.isSupported(getCharSet()))
			iErrors.logMessage(this, "CharSet", IValidityLogger.ERROR, "Charset '" + getCharSet() + "' is not supported.");
	}

	public String getCharSet()
	{
		return _xmlattr_opt_CharSet == null ? "UTF-8" : _xmlattr_opt_CharSet;
	}

	public Locale getLocale()
	{
		if (_locale == null)
			_locale = _xmlattr_opt_Country == null ? new Locale(_xmlattr_req_Language) : new Locale(_xmlattr_req_Language, _xmlattr_opt_Country);
		return _locale;
	}

	/**
	 * A new instance on each call: formats are not thread-safe.
	 */
	private DateFormat getFormat(String iPattern, int iDateStyle, int iTimeStyle)
	{
		if (iPattern != null)
			return new SimpleDateFormat(iPattern, getLocale());
		if (iTimeStyle < 0)
			return DateFormat.getDateInstance(iDateStyle, getLocale());
		if (iDateStyle < 0)
			return DateFormat.getTimeInstance(iTimeStyle, getLocale());
		return DateFormat.getDateTimeInstance(iDateStyle, iTimeStyle, getLocale());
	}

	/**
	 * The short format's year in full (M/d/y for M/d/yy), so that a date shown reads back as the same
	 * date, while a two-digit year typed is still read in the usual century window.
	 */
	private DateFormat getInputFormat(String iPattern, int iTimeStyle)
	{
		DateFormat format = getFormat(iPattern, DateFormat.SHORT, iTimeStyle);
		if (iPattern == null && format instanceof SimpleDateFormat)
			((SimpleDateFormat) format).applyPattern(((SimpleDateFormat) format).toPattern().replaceAll("y+", "y"));
		return format;
	}

	public DateFormat getDateInputFormat()
	{
		return getInputFormat(_xmlattr_opt_DateInputPattern, -1);
	}

	public DateFormat getDateOutputFormat()
	{
		return getFormat(_xmlattr_opt_DateOutputPattern, DateFormat.SHORT, -1);
	}

	public DateFormat getTimeInputFormat()
	{
		return getFormat(_xmlattr_opt_TimeInputPattern, -1, DateFormat.SHORT);
	}

	public DateFormat getTimeOutputFormat()
	{
		return getFormat(_xmlattr_opt_TimeOutputPattern, -1, DateFormat.SHORT);
	}

	public DateFormat getDateTimeInputFormat()
	{
		return getInputFormat(_xmlattr_opt_DateTimeInputPattern, DateFormat.SHORT);
	}

	public DateFormat getDateTimeOutputFormat()
	{
		return getFormat(_xmlattr_opt_DateTimeOutputPattern, DateFormat.SHORT, DateFormat.SHORT);
	}
}
