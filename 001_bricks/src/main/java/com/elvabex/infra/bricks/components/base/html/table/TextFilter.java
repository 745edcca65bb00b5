package com.elvabex.infra.bricks.components.base.html.table;

import com.elvabex.infra.bricks.components.interfaces.ILinkHrefRenderer;
import com.elvabex.infra.bricks.table.TableRenderingContext;
import com.elvabex.infra.bricks.util.BricksMessages;
import com.elvabex.infra.bricks.util.HtmlUtils;
import com.elvabex.infra.xmlmapping.interfaces.IValidityLogger;
import com.elvabex.infra.xmlmapping.interfaces.IXmlObject;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Text-box column filter. A row passes when the filter string occurs anywhere in the column's cell
 * text.
 */
public class TextFilter implements IXmlObject, IFilter
{

	private Table _xmlancestor_table;
	private IColumn _xmlancestor_col;
	// 1. IgnoreCase: If filtering values, should case be ignored. Default=true.
	private boolean _xmlattr_opt_IgnoreCase = true;

	@Override
	public void checkThisNode(Object iValidSupport, IValidityLogger iErrors)
	{
		// no check here
	}

	// ////////////////////////////////////////////////////////////////
	// Filter support
	// ////////////////////////////////////////////////////////////////

	// ***********************************************
	// => compile all filters once for all, then test multiple times
	// ***********************************************

	/**
	 * Compile the current filter to extract the values to check
	 * 
	 * @param iFilter
	 *            the filter string
	 * @return the compiled filter, or null if no filter
	 */
	@Override
	public Object compileFilter(HttpServletRequest iRequest, String iFilter) throws Exception
	{
		if (iFilter == null)
		{
			return null;
		}
		// Input is trimmed, so blank or whitespace-only input compiles to null, meaning no filter.
		// With IgnoreCase, "  Ab " compiles to "ab".
		iFilter = iFilter.trim();
		if (iFilter.length() == 0)
		{
			return null;
		}
		if (_xmlattr_opt_IgnoreCase)
		{
			// The filter is lowercased once here, so passFilter only lowercases the cell text.
			// Both sides must follow the same case rule, or matches are lost.
			return iFilter.toLowerCase();
		}
		else
		{
			return iFilter;
		}
	}

	/**
	 * Does an object pass this compiled filter ?
	 * 
	 * @param iCompiledFilter
	 *            the compiled filter
	 * @param iRowObject
	 *            the object to test
	 * @return true if this object passes this filter, false if not
	 */
	@Override
	public boolean passFilter(HttpServletRequest iRequest, Object iCompiledFilter, Object iRowObject) throws Exception
	{
		String filter = (String) iCompiledFilter;
		// test cell value
		String cellText = _xmlancestor_col.getCellText(iRequest, iRowObject);
		// A null cell text never matches, even though an empty filter never reaches this point.
		if (cellText == null)
		{
			// no cell text => cannot match the filter
			return false;
		}
		else
		{
			if (_xmlattr_opt_IgnoreCase)
			{
				// This is a substring match: filter "ab" passes cell "CAB" when case is ignored.
				return cellText.toLowerCase().indexOf(filter) >= 0;
			}
			else
			{
				return cellText.indexOf(filter) >= 0;
			}
		}
	}

	// ////////////////////////////////////////////////////////////////
	// Filter rendering
	// ////////////////////////////////////////////////////////////////

	@Override
	public void render(HttpServletRequest iRequest, HttpServletResponse iResponse, TableRenderingContext context,
			ILinkHrefRenderer iLinkRenderer, int icol) throws Exception
	{
		String currentFilter = context.getFilter(icol);
		if (currentFilter == null)
		{
			// With no filter, an empty box is shown.
			currentFilter = "";
		}

		PrintWriter iWriter = iResponse.getWriter();

		// input name
		iWriter.print("<input type='text'");
		iWriter.print(" name='");
		// This uses the same "<tableID>.filter.<col>" name as ComboFilter, and the clear link
		// below targets this name too.
		iWriter.print(_xmlancestor_table.getID() + ".filter." + icol);
		iWriter.print("'");
		// on keypress submit
		iWriter.print(" onkeypress='TextFilter_sumbitOnReturn(event)'");
		// value
		iWriter.print(" value=\"");
		// The value is HTML-encoded so quotes typed into the filter stay inside the attribute.
		iWriter.print(HtmlUtils.encode2HTML(currentFilter));
		iWriter.print("\"");

		iWriter.print(">");

		// clear button
		String clearText = BricksMessages.getMessage(iResponse.getLocale(), "table.filter.clear");
		iWriter.print("<a class=clear");
		iWriter.print(" href='javascript:void(0)'");
		iWriter.print(" onclick=\"");
		// The clear action gets the form name and the input name. It returns false so the link
		// does not navigate.
		iWriter.print("TextFilter_clear('" + _xmlancestor_table.getFormName() + "', '" + _xmlancestor_table.getID() + ".filter." + icol + "');"
				+ " return false;");
		iWriter.print("\"");
		iWriter.print(" title=\"");
		// The localized clear text serves both as the tooltip and as the link text.
		iWriter.print(HtmlUtils.encode2HTML(clearText));
		iWriter.print("\"");
		iWriter.print(">");
		iWriter.print(HtmlUtils.encode2HTML(clearText));
		iWriter.print("</a>");
	}

}
