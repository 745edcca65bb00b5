/*
 * Renders a table column: a header cell whose title can link to sorting and which can hold a
 * filter, and body cells showing the bound value as HTML-encoded text. The header and its cells
 * share the id <table ID>_<column index>, which ties each td to its th through the headers
 * attribute. Sorting and filtering state come from the TableRenderingContext; the column only
 * reads that state and writes links.
 */
package com.elvabex.infra.bricks.components.base.html.table;

import com.elvabex.infra.bricks.components.base.binding.IBinding;
import com.elvabex.infra.bricks.components.base.boolexpr.IBoolExpr;
import com.elvabex.infra.bricks.components.base.msg.IMessage;
import com.elvabex.infra.bricks.components.interfaces.ILinkHrefRenderer;
import com.elvabex.infra.bricks.table.TableRenderingContext;
import com.elvabex.infra.bricks.util.BricksUrlBuilder;
import com.elvabex.infra.bricks.util.HtmlUtils;
import com.elvabex.infra.xmlmapping.interfaces.IValidityLogger;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A column showing a value of each row.
 */
public class Column implements IColumn
{
	private Table _xmlancestor_table;
	private IMessage _xmlnode_req_Title;
	private IBinding _xmlnode_req_Value;
	private ISorter _xmlnode_opt_Sorter;
	private IFilter _xmlnode_opt_Filter;
	/**
	 * With no Visible condition the column is always shown.
	 */
	private IBoolExpr _xmlnode_opt_Visible;

	@Override
	public void checkThisNode(Object iValidSupport, IValidityLogger iErrors)
	{
	}

	public boolean isVisible(HttpServletRequest iRequest)
	{
		return _xmlnode_opt_Visible == null || _xmlnode_opt_Visible.eval(iRequest);
	}

	public ISorter getSorter()
	{
		return _xmlnode_opt_Sorter;
	}

	public IFilter getFilter()
	{
		return _xmlnode_opt_Filter;
	}

	public String getTitle(HttpServletRequest iRequest)
	{
		return _xmlnode_req_Title.getMessage(iRequest);
	}

	/**
	 * The title links to the sort on this column (<code>&lt;ID&gt;.sort</code> = column+1 up,
	 * -(column+1) down): up first, then the other way round.
	 */
	public void renderHeader(HttpServletRequest iRequest, HttpServletResponse iResponse, TableRenderingContext context,
			ILinkHrefRenderer iLinkRenderer, int icol) throws Exception
	{
		PrintWriter writer = iResponse.getWriter();
		writer.print("<th id='" + _xmlancestor_table.getID() + "_" + icol + "'>");
		String title = HtmlUtils.encode2HTML(getTitle(iRequest));
		if (_xmlnode_opt_Sorter != null)
		{
			// True only when this column is the sorted one and the direction flag is set.
			boolean sortedUp = context.getSortColumn() == icol && context.getSortDirection();
			BricksUrlBuilder url = BricksUrlBuilder.copyFromRequest(iRequest, true);
			// Example: for column 2 the link sets <ID>.sort=3, and once column 2 is sorted up it
			// sets -3.
			url.setParameter(_xmlancestor_table.getID() + ".sort", String.valueOf(sortedUp ? -(icol + 1) : icol + 1));
			writer.print("<a");
			// Only the sorted column gets a class, which tells up from down.
			if (context.getSortColumn() == icol)
				writer.print(sortedUp ? " class=SortedUp" : " class=SortedDown");
			String href = url.toUrl(iRequest.getCharacterEncoding(), true);
			// A link renderer, when given, writes the link's href part itself in place of the
			// plain attribute.
			if (iLinkRenderer != null)
				iLinkRenderer.renderHref(iRequest, iResponse, href);
			else
				writer.print(" href='" + href + "'");
			writer.print(">" + title + "</a>");
		}
		else
			writer.print(title);
		if (_xmlnode_opt_Filter != null)
		{
			writer.print("<div class=Filter>");
			// The filter gets the same context, renderer and column index as the header.
			_xmlnode_opt_Filter.render(iRequest, iResponse, context, iLinkRenderer, icol);
			writer.print("</div>");
		}
		writer.println("</th>");
	}

	public void renderCell(HttpServletRequest iRequest, HttpServletResponse iResponse, int icol, Object iRowObject) throws Exception
	{
		PrintWriter writer = iResponse.getWriter();
		// Must match the th id written in renderHeader for the same index.
		writer.print("<td headers='" + _xmlancestor_table.getID() + "_" + icol + "'>");
		renderCellContent(iRequest, iResponse, icol, iRowObject);
		writer.println("</td>");
	}

	public void renderCellContent(HttpServletRequest iRequest, HttpServletResponse iResponse, int icol, Object iRowObject) throws Exception
	{
		iResponse.getWriter().print(HtmlUtils.encode2HTML(getCellText(iRequest, iRowObject)));
	}

	/**
	 * @return the value as text, or null for a null value
	 */
	public String getCellText(HttpServletRequest iRequest, Object iRowObject) throws Exception
	{
		Object value = getCellValue(iRequest, iRowObject);
		// A null value stays null rather than becoming the text null.
		return value == null ? null : String.valueOf(value);
	}

	/**
	 * The row is the table's row bean of the request.
	 */
	public Object getCellValue(HttpServletRequest iRequest, Object iRowObject) throws Exception
	{
		// The value is read through the binding from the request, so the current row has to be
		// reachable that way when each cell is rendered.
		return _xmlnode_req_Value.invoke(iRequest);
	}

	public Class getCellType()
	{
		return _xmlnode_req_Value.getType();
	}
}
