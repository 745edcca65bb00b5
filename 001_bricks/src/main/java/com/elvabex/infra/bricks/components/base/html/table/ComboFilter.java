package com.elvabex.infra.bricks.components.base.html.table;

import com.elvabex.infra.bricks.components.base.html.item.DisplayableItem;
import com.elvabex.infra.bricks.components.base.html.item.IItemsProvider;
import com.elvabex.infra.bricks.components.interfaces.ILinkHrefRenderer;
import com.elvabex.infra.bricks.table.TableRenderingContext;
import com.elvabex.infra.bricks.util.BricksMessages;
import com.elvabex.infra.bricks.util.HtmlUtils;
import com.elvabex.infra.bricks.util.ReflectionHelper;
import com.elvabex.infra.xmlmapping.interfaces.IValidityLogger;
import com.elvabex.infra.xmlmapping.interfaces.IXmlObject;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Column filter rendered as a select. It keeps rows whose raw cell value, converted to a string,
 * equals the selected option value exactly and case-sensitively.
 */
public class ComboFilter implements IXmlObject, IFilter
{

	private Table _xmlancestor_table;
	private IColumn _xmlancestor_col;
	// 1. Items: the items provider driving the combo's items
	private IItemsProvider _xmlnode_req_Items;

	@Override
	public void checkThisNode(Object iValidSupport, IValidityLogger iErrors)
	{
		// check filter type
		if (_xmlnode_req_Items != null)
		{
			Class itemType = _xmlnode_req_Items.getItemValueType();
			Class cellType = _xmlancestor_col.getCellType();
			// The type check is skipped when either side declares no type. Otherwise the cell type
			// must accept the item value type, or an error is logged against the Items node.
			if (itemType != null && cellType != null && !ReflectionHelper.isAssignable(cellType, itemType))
			{
				iErrors.logMessage(this, "Items", IValidityLogger.WARNING, "Filter type (" + itemType + ") incompatible with cell type ("
						+ cellType + ")");
			}
		}
	}

	// ////////////////////////////////////////////////////////////////
	// Filter support
	// ////////////////////////////////////////////////////////////////

	// ***********************************************
	// => compile all filters once for all, then test multiple times
	// ***********************************************

	private static String NO_FILTER_VAL = "";

	/**
	 * Compile the current filter to extract the value to check
	 * 
	 * @param iFilter
	 *            the filter string
	 * @return the compiled filter, or null if no filter
	 */
	public Object compileFilter(HttpServletRequest iRequest, String iFilter) throws Exception
	{
		// The empty string is the value of the "select all" option, so choosing it compiles to
		// null, meaning no filter.
		if (iFilter == null || iFilter.equals(NO_FILTER_VAL))
		{
			return null;
		}
		else
		{
			// in combos, values are perfectly identified => don't test text but value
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
		// Expects the String that compileFilter returned for a non-empty filter.
		String filter = (String) iCompiledFilter;
		// test cell value
		Object cellVal = _xmlancestor_col.getCellValue(iRequest, iRowObject);
		// A null cell is rejected here, so "null" never matches as text.
		if (cellVal == null)
		{
			// no cell value => cannot match the filter
			return false;
		}
		else
		{
			// String.valueOf is also used for the option values in render, so an Integer cell 5
			// matches option value "5".
			return filter.equals(String.valueOf(cellVal));
		}
	}

	// ////////////////////////////////////////////////////////////////
	// Filter rendering
	// ////////////////////////////////////////////////////////////////

	@Override
	public void render(HttpServletRequest iRequest, HttpServletResponse iResponse, TableRenderingContext context,
			ILinkHrefRenderer iLinkRenderer, int icol) throws Exception
	{
		// A missing filter is treated as the "select all" value so that option is shown selected.
		String currentFilter = context.getFilter(icol);
		if (currentFilter == null)
		{
			currentFilter = NO_FILTER_VAL;
		}
		DisplayableItem[] items = _xmlnode_req_Items.getItems(iRequest);

		PrintWriter iWriter = iResponse.getWriter();

		iWriter.print("<select");
		iWriter.print(" name='");
		// The field name is "<tableID>.filter.<col>": table "t1", column 2 gives "t1.filter.2".
		// TextFilter uses the same format.
		iWriter.print(_xmlancestor_table.getID() + ".filter." + icol);
		iWriter.print("'");
		// Changing the selection submits the enclosing form immediately.
		iWriter.print(" onchange=\"document.forms['" + _xmlancestor_table.getFormName() + "'].submit();\"");
		iWriter.println(">");
		// all values
		iWriter.print("<option");
		iWriter.print(" value='" + NO_FILTER_VAL + "'");
		if (currentFilter.equals(NO_FILTER_VAL))
		{
			iWriter.print(" selected='selected'");
		}
		iWriter.print(">");
		iWriter.print(HtmlUtils.encode2HTML(BricksMessages.getMessage(iResponse.getLocale(), "table.filter.select_all")));
		iWriter.println("</option>");
		for (int i = 0; i < items.length; i++)
		{
			String valStr = String.valueOf(items[i].getValue());
			iWriter.print("<option");
			iWriter.print(" value=\"");
			iWriter.print(HtmlUtils.encode2HTML(valStr));
			iWriter.print("\"");
			// The raw filter is compared with the unencoded value string, and the encoding is
			// applied only to the output.
			if (currentFilter.equals(valStr))
			{
				iWriter.print(" selected='selected'");
			}
			iWriter.print(">");
			iWriter.print(HtmlUtils.encode2HTML(items[i].getText()));
			iWriter.println("</option>");
		}
		iWriter.println("</select>");
	}

}
