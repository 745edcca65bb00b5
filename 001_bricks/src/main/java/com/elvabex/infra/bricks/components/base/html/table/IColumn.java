package com.elvabex.infra.bricks.components.base.html.table;

import com.elvabex.infra.bricks.components.interfaces.ILinkHrefRenderer;
import com.elvabex.infra.bricks.table.TableRenderingContext;
import com.elvabex.infra.xmlmapping.interfaces.IXmlObject;
import com.elvabex.infra.xmlmapping.interfaces.IXmlSubstitutionGroup;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A generic column of a table.
 * 
 */
public interface IColumn extends IXmlSubstitutionGroup, IXmlObject
{

	/**
	 * Is this column visible in this request ?
	 * 
	 * @param iRequest
	 * @return true if visible
	 */
	boolean isVisible(HttpServletRequest iRequest);

	/**
	 * Get sorter for this column.
	 * 
	 * @return The sorter
	 */
	ISorter getSorter();

	/**
	 * Get filter for this column.
	 * 
	 * @return the filter
	 */
	IFilter getFilter();

	/**
	 * Get the title of this column
	 * 
	 * @param iRequest
	 *            the request
	 * @return The title
	 */
	String getTitle(HttpServletRequest iRequest);

	/**
	 * Render the column header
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
	 *            the column index (0 = first)
	 * @throws Exception
	 */
	void renderHeader(HttpServletRequest iRequest, HttpServletResponse iResponse, TableRenderingContext context,
			ILinkHrefRenderer iLinkRenderer, int icol) throws Exception;

	/**
	 * Render a column cell
	 * 
	 * @param iRequest
	 *            the servlet request
	 * @param iResponse
	 *            the servlet response
	 * @param icol
	 *            the cell column (0 = first)
	 * @param iRowObject
	 *            the object being rendered
	 * @throws Exception
	 */
	void renderCell(HttpServletRequest iRequest, HttpServletResponse iResponse, int icol, Object iRowObject) throws Exception;

	/**
	 * Render a column cell content.
	 * 
	 * @param iRequest
	 *            the servlet request
	 * @param iResponse
	 *            the servlet response
	 * @param icol
	 *            the cell column (0 = first)
	 * @param iRowObject
	 *            the object being rendered
	 * @throws Exception
	 */
	void renderCellContent(HttpServletRequest iRequest, HttpServletResponse iResponse, int icol, Object iRowObject) throws Exception;

	/**
	 * If this column is used to filter values, then get the text representation of the Object in this column.
	 * 
	 * @param iRequest
	 *            the servlet request
	 * @param iRowObject
	 *            the object being rendered
	 * @return the object text
	 * @throws Exception
	 */
	String getCellText(HttpServletRequest iRequest, Object iRowObject) throws Exception;

	/**
	 * Get the raw value of the cell for the row.
	 * 
	 * @param iRequest
	 *            the servlet request
	 * @param iRowObject
	 *            the object being rendered
	 * @return the object raw value
	 * @throws Exception
	 */
	Object getCellValue(HttpServletRequest iRequest, Object iRowObject) throws Exception;

	/**
	 * If needed, get the object types of one cell
	 * 
	 * @return the cell type, or null
	 */
	Class getCellType();

}
