package com.elvabex.infra.bricks.components.base.html.table;

import com.elvabex.infra.xmlmapping.interfaces.IXmlSubstitutionGroup;

import javax.servlet.http.HttpServletRequest;

/**
 * The sorter used to sort a column.
 * 
 */
public interface ISorter extends IXmlSubstitutionGroup
{

	/**
	 * Get the sortable value for the current cell.
	 * 
	 * @param iRequest
	 *            the servlet request
	 * @param iRowObject
	 *            the row object corresponding to this cell
	 * @return the sortable value. Null value allowed.
	 * @throws Exception
	 */
	Object getSortableValue(HttpServletRequest iRequest, Object iRowObject) throws Exception;

	/**
	 * Compare two cells.
	 * 
	 * @param iRequest
	 *            the servlet request
	 * @param val1
	 *            value to be tested
	 * @param val2
	 *            reference value
	 * @return a < 0 result if val1 < val2, a > 0 if val1 > val2
	 */
	int compare(HttpServletRequest iRequest, Object val1, Object val2) throws Exception;

}
