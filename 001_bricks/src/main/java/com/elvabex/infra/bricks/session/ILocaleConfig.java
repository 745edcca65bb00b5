/*
 * Declares locale settings: a character set, a Locale, and separate input and output DateFormat
 * objects for dates, times and combined date-times.
 */
package com.elvabex.infra.bricks.session;

import java.text.DateFormat;
import java.util.Locale;

public interface ILocaleConfig {

	public String getCharSet();

	public Locale getLocale();

	public DateFormat getDateInputFormat();

	public DateFormat getDateOutputFormat();

	public DateFormat getTimeInputFormat();

	public DateFormat getTimeOutputFormat();

	public DateFormat getDateTimeInputFormat();

	public DateFormat getDateTimeOutputFormat();
}
