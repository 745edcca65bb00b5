package com.elvabex.infra.bricks.components.base.enums;

import com.elvabex.infra.bricks.session.ILocaleConfig;
import com.elvabex.infra.xmlmapping.interfaces.IEnumeration;

import java.text.DateFormat;

/**
 * What a date value holds: a day, a time of day, or both. Values are compared by identity.
 */
public class DateType implements IEnumeration
{
	public static DateType
			DateOnly = new DateType(),
			TimeOnly = new DateType(),
			DateAndTime = new DateType();

	/**
	 * @return the locale's input format of the given type
	 */
	public static DateFormat getInputFormat(ILocaleConfig iLocaleConfig, DateType iType)
	{
		if (iType == TimeOnly)
			return iLocaleConfig.getTimeInputFormat();
		if (iType == DateAndTime)
			return iLocaleConfig.getDateTimeInputFormat();
		return iLocaleConfig.getDateInputFormat();
	}
}
