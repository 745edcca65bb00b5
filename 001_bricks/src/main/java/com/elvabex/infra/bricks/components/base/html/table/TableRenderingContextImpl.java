package com.elvabex.infra.bricks.components.base.html.table;

import com.elvabex.infra.bricks.table.TableRenderingContext;

/**
 * The state of a table for one request, filled by the table.
 */
public class TableRenderingContextImpl extends TableRenderingContext
{
	boolean[] columnsVisibility;
	int columnsCount;
	IColumn[] columns;
	int sortColumn = -1;
	boolean sortDirection;
	boolean hasFilters;
	String[] columnFilters;
	/** Number of rows after filtering; negative when unknown. */
	int rowsCount = -1;

	private int rowsPerPage = Integer.MAX_VALUE;
	private int page;

	@Override
	public boolean hasFilters()
	{
		return hasFilters;
	}

	@Override
	public String getFilter(int iColumnIndex)
	{
		return columnFilters == null ? null : columnFilters[iColumnIndex];
	}

	public String[] getFilters()
	{
		return columnFilters;
	}

	public IColumn[] getColumns()
	{
		return columns;
	}

	/**
	 * @return index of the first row of the page
	 */
	@Override
	public int getFirstIndex()
	{
		return hasPagination() ? page * rowsPerPage : 0;
	}

	/**
	 * @return the page, from 0
	 */
	@Override
	public int getPage()
	{
		return page;
	}

	@Override
	public void setPage(int iPage)
	{
		page = iPage;
	}

	@Override
	public int getRowsPerPage()
	{
		return rowsPerPage;
	}

	public void setRowsPerPage(int iRowsPerPage)
	{
		rowsPerPage = iRowsPerPage;
	}

	@Override
	public int getSortColumn()
	{
		return sortColumn;
	}

	@Override
	public boolean getSortDirection()
	{
		return sortDirection;
	}

	@Override
	public boolean hasSortedColumn()
	{
		return sortColumn >= 0;
	}

	@Override
	public boolean hasPagination()
	{
		return rowsPerPage != Integer.MAX_VALUE;
	}

	@Override
	public void setRowsCount(int iRowsCount)
	{
		rowsCount = iRowsCount;
	}
}
