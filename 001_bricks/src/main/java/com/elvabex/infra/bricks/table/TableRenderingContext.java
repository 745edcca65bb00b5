package com.elvabex.infra.bricks.table;

import com.elvabex.infra.bricks.session.BricksSession;

import javax.servlet.http.HttpServletRequest;

/**
 * Class intended to access to current browsed table current properties as
 * column number, sort, filter or pagination settings for each column,...
 * Generally, this class is used from cell to get current information about the
 * table to adapt cell rendering to current table state.
 */
public abstract class TableRenderingContext {
	/**
	 * Return the context associated with current table rendering.
	 * 
	 * @param iRequest the current servlet request.
	 * 
	 * @return a TableRenderingContext object or null if no table is beeing
	 *         rendered.
	 */
	public static TableRenderingContext get(HttpServletRequest iRequest) {
		// A null request falls back to BricksSession.getCurrentRequest(). If that is also null,
		// the next line throws NullPointerException.
		if(iRequest == null)
			iRequest = BricksSession.getCurrentRequest();
		
		// The context is kept as the request attribute "$context". Null means no table is being
		// rendered. Any other type stored under that name makes the cast throw ClassCastException.
		return (TableRenderingContext) iRequest.getAttribute("$context");
	}

	/**
	 * Indicated if this table has a filter set on one of its columns.
	 * 
	 * @return true if one of its column has a filter set, false otherwise
	 */
	public abstract boolean hasFilters();

	/**
	 * Return the value of the filter set on the current column if any
	 * 
	 * @param iColumnIndex the column index from 0
	 * 
	 * @return the filter string value or null if no filter set for this column.
	 */
	public abstract String getFilter(int iColumnIndex);

	public abstract int getFirstIndex();

	/**
	 * Return the current page displayed if pagination in effect.
	 * 
	 * @return the current page number 1- based.
	 */
	public abstract int getPage();

	public abstract int getRowsPerPage();

	/**
	 * Return the column index on which the table is currently sorted.
	 * 
	 * @return the column number on which the table is currently sorted if any.
	 *         <em>hasSortedColumn()</em> must be called first. If no column sort is in
	 *         effect, -1 is returned.
	 */
	public abstract int getSortColumn();

	/**
	 * Indicated the sort direction.
	 * 
	 * @return true if sort is in "normal" direction, false if in "reverse".
	 *         <em>hasSortedColumn()</em> must be called first
	 */
	public abstract boolean getSortDirection();

	/**
	 * Indicates if this table is sorted on one of its columns.
	 * 
	 * @return true if the table is sorted, false otherwise.
	 */
	public abstract boolean hasSortedColumn();

	/**
	 * Indicates if this table display has a pagination enabled.
	 * 
	 * @return true if pagination is in effect, false otherwise
	 */
	public abstract boolean hasPagination();

	/**
	 * Set the number of rows to be displayed (after filter is applied).
	 * 
	 * @param iRowsCount the number of rows to be displayed
	 */
	public abstract void setRowsCount(int iRowsCount);

	/**
	 * Places the table displayed on current page. page number starts from 1 to
	 * PageCount. This method can be used to place table to a claimed page.
	 * 
	 * @param iPage the targeted page
	 */
	public abstract void setPage(int iPage);
}
