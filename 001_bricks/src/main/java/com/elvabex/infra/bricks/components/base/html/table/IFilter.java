package com.elvabex.infra.bricks.components.base.html.table;

import com.elvabex.infra.bricks.components.interfaces.ILinkHrefRenderer;
import com.elvabex.infra.bricks.table.TableRenderingContext;
import com.elvabex.infra.xmlmapping.interfaces.IXmlSubstitutionGroup;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The filter used to filter a column.
 * 
 */
public interface IFilter extends IXmlSubstitutionGroup
{

	/**
	 * Render the HTML part associated to this filter
	 * 
	 * @param iRequest
	 *            the servlet request
	 * @param iResponse
	 *            the servlet response
	 * @param context
	 *            the table rendering context
	 * @param iLinkRenderer
	 *            an optional link renderer
	 * @param icol
	 *            the filtered column (0 = first)
	 * @throws Exception
	 */
	void render(HttpServletRequest iRequest, HttpServletResponse iResponse, TableRenderingContext context, ILinkHrefRenderer iLinkRenderer,
			int icol) throws Exception;

	/**
	 * Compile the current filter to extract the values to check
	 * 
	 * @param iRequest
	 *            servlet request
	 * @param iFilter
	 *            the filter string
	 * @return the compiled filter
	 */
	Object compileFilter(HttpServletRequest iRequest, String iFilter) throws Exception;

	/**
	 * Does an object pass this compiled filter ?
	 * 
	 * @param iRequest
	 *            servlet request
	 * @param iCompiledFilter
	 *            the compiled filter
	 * @param iRowObject
	 *            the object to test
	 * @return true if this object passes this filter, false if not
	 */
	boolean passFilter(HttpServletRequest iRequest, Object iCompiledFilter, Object iRowObject) throws Exception;

}
