package com.elvabex.infra.bricks.components.base.html.table;

import com.elvabex.infra.xmlmapping.interfaces.IValidityLogger;
import com.elvabex.infra.xmlmapping.interfaces.IXmlObject;

import javax.servlet.http.HttpServletRequest;

/**
 * Sorter that uses the column's raw cell value and compares it natively.
 */
public class NativeSorter implements ISorter, IXmlObject
{

	// 1. Column: owner column
	private IColumn _xmlancestor_col;

	// 2. IgnoreCase: If sorting strings, should case be ignored. Default=true.
	private boolean _xmlattr_opt_IgnoreCase = true;

	@Override
	public void checkThisNode(Object iValidSupport, IValidityLogger iErrors)
	{
		// no check here
	}

	// ////////////////////////////////////////////////////////////////
	// rendering
	// ////////////////////////////////////////////////////////////////

	@Override
	public Object getSortableValue(HttpServletRequest iRequest, Object iRowObject) throws Exception
	{
		// 1. use raw cell value
		return _xmlancestor_col.getCellValue(iRequest, iRowObject);
	}

	@Override
	public int compare(HttpServletRequest iRequest, Object val1, Object val2) throws Exception
	{
		// 1. handle nulls (nulls sorted last)
		if (val1 == null)
		{
			if (val2 == null)
				return 0;
			else
				return 1;
		}
		else
		{
			if (val2 == null)
				return -1;
		}

		// 2. manage ignore case
		if (_xmlattr_opt_IgnoreCase && val1 instanceof String)
		{
			// When IgnoreCase is set and the first value is a String, the second value is
			// converted with String.valueOf, so mixed types still compare as text.
			return ((String) val1).compareToIgnoreCase(String.valueOf(val2));
		}
		// 3. compare using interface
		if (val1 instanceof Comparable)
		{
			// Values that are not Comparable compare equal, so the sort gives them no order of
			// their own.
			return ((Comparable) val1).compareTo(val2);
		}
		else
		{
			// not comparable => considered equal
			return 0;
		}
	}
}
