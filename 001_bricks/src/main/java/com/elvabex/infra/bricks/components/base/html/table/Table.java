/*
 * Renders a data-bound HTML table with an optional toolbar, pagination links, column filters,
 * sorting, row selection checkboxes and an expandable details row, and handles the table's form
 * post. checkThisNode runs at validation time: it derives the row item type from the RowsData
 * binding and registers the component as a request handler under its path ID. On each request
 * preRender reads the page, sort, filter and expansion parameters into a TableRenderingContextImpl
 * and fetches the rows, also filtering, sorting and slicing them when SortAndPaginateLocaly is
 * set. It stores the context and the rows in the RenderingContext, and render reads both back to
 * write the markup. The current row and the context reach nested bindings as request attributes
 * resolved through getBeanValue, while submit stores the posted selection and redirects.
 */
package com.elvabex.infra.bricks.components.base.html.table;

import com.elvabex.infra.bricks.components.base.Application;
import com.elvabex.infra.bricks.components.base.binding.IBinding;
import com.elvabex.infra.bricks.components.base.enums.TableStyle;
import com.elvabex.infra.bricks.components.base.html.IView;
import com.elvabex.infra.bricks.components.base.html.menu.IMenuItem;
import com.elvabex.infra.bricks.components.base.msg.IMessage;
import com.elvabex.infra.bricks.components.interfaces.BaseBeanProvider;
import com.elvabex.infra.bricks.components.interfaces.IBeanProvider;
import com.elvabex.infra.bricks.components.interfaces.IIdentifiable;
import com.elvabex.infra.bricks.components.interfaces.ILinkHrefRenderer;
import com.elvabex.infra.bricks.util.BricksMessages;
import com.elvabex.infra.bricks.util.BricksUrlBuilder;
import com.elvabex.infra.bricks.util.HtmlUtils;
import com.elvabex.infra.bricks.util.ReflectionHelper;
import com.elvabex.infra.bricks.util.RenderingContext;
import com.elvabex.infra.bricks.util.UrlBuilder;
import com.elvabex.infra.xmlmapping.interfaces.IValidityLogger;
import com.elvabex.infra.xmlmapping.interfaces.IXmlObject;

import java.io.PrintWriter;
import java.lang.reflect.Type;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>
 * The table element allows to display an HTML table from a data source.
 * </p>
 */
public class Table extends BaseBeanProvider implements IView, IXmlObject, IIdentifiable, IBeanProvider, ILinkHrefRenderer
{
	/**
	 * Root application object, used to register this table as a request handler and to build the
	 * hidden handler field that routes the form post to submit.
	 */
	private Application _xmlroot;
	
	private String _xmlattr_req_ID;
	
	private String _xmlattr_opt_CssClass = "Table";
	
	/**
	 * When true, preRender filters, sorts and slices the full row list in memory through
	 * sortAndPaginate; otherwise the rows from RowsData are shown as returned, capped at one page
	 * in render.
	 */
	private boolean _xmlattr_opt_SortAndPaginateLocaly = false;
	
	/**
	 * Request attribute name under which each row is published while filtering, sorting and
	 * rendering, so column and details bindings can read it.
	 */
	private String _xmlattr_opt_RowBeanName = "$row";
	
	/**
	 * Table puts each visible column in its own cell; Paragraphs puts them all into one spanning
	 * cell as title and value pairs.
	 */
	private TableStyle _xmlattr_opt_Style = TableStyle.Table;
	
	private IMessage _xmlnode_opt_Title;
	
	/**
	 * Binding giving rows per page; checkThisNode requires it to yield int or Integer because
	 * preRender casts its result to Integer.
	 */
	private IBinding _xmlnode_opt_ResultsPerPage;
	
	private IBinding _xmlnode_req_RowsData;
	
	/**
	 * When set, render adds a checkbox column and a wrapping form, and submit writes the posted
	 * checkbox values back through its SelectedIDs binding.
	 */
	private SelectionBindings _xmlnode_opt_Selection;
	
	/**
	 * Views rendered in an extra row below the single row whose index is in the _ID.exp request
	 * parameter.
	 */
	private IView [] _xmlnode_0_unb_DetailsView;
	
	private IMenuItem [] _xmlnode_0_unb_Toolbar;
	
	private IColumn [] _xmlnode_1_unb_Columns;
	
	/**
	 * Row element class and generic type, filled by checkThisNode from RowsData; while null,
	 * getBeanType and getBeanGenericType throw UnresolvedBeanError for the row bean.
	 */
	private Class _itemClass;
	
	private Type _itemType;
	
    /**
     * Enclosing identifiable component, or null at top level; it prefixes the path ID.
     */
    private IIdentifiable _xmlancestor_id;

    /**
     * Builds a dotted path from the ancestors' path IDs: for ID orders under an ancestor whose
     * path is P this returns P.Table_orders, and the result is the key passed to
     * registerRequestHandler.
     */
    public String getPathID ()
    {
    	if (_xmlancestor_id == null) return getElementID ();
    	else return _xmlancestor_id.getPathID () + "." + getElementID ();
    }
    
    private String getElementID ()
    {
        return "Table_" + _xmlattr_req_ID;
    }

    /**
     * Each binding check runs only when that binding has no errors of its own, and the element
     * type derivation fills _itemType and _itemClass as a side effect needed later for bean type
     * resolution.
     */
    @Override
	public void checkThisNode (Object iValidSupport, IValidityLogger iErrors)
    {
        if (_xmlnode_opt_ResultsPerPage != null && ! _xmlnode_opt_ResultsPerPage.hasErrors ())
        {
            if (! int.class.isAssignableFrom (_xmlnode_opt_ResultsPerPage.getType ()) && ! Integer.class.isAssignableFrom (_xmlnode_opt_ResultsPerPage.getType ()))
            {
                iErrors.logMessage (this, "ResultsPerPage", IValidityLogger.ERROR, "ResultsPerPage binding must return either an int or Integer.");
            }
        }
        if (_xmlnode_req_RowsData != null && ! _xmlnode_req_RowsData.hasErrors ())
        {
            // For a RowsData binding typed as a vector of items these extract the item type; a
            // null class is what marks the binding as not a vector.
            _itemType = ReflectionHelper.getVectorElementType (_xmlnode_req_RowsData.getGenericType ());
            _itemClass = ReflectionHelper.getVectorElementClass (_xmlnode_req_RowsData.getGenericType ());
            if (_itemClass == null)
            {
                iErrors.logMessage (this, "Data", IValidityLogger.ERROR, "Data binding is not of vector type.");
            }
        }
        
        if (_xmlattr_opt_SortAndPaginateLocaly)
        {
            iErrors.logMessage (this, "SortAndPaginateLocaly", IValidityLogger.INFO, "Have table handle sort and pagination localy may overwhelm server resources.");
        }
        
        // Registration happens as part of validation; a non-null return is reported only as
        // information, not as an error.
        if (_xmlroot.registerRequestHandler (getPathID (), this) != null)
        {
            iErrors.logMessage (this, "ID", IValidityLogger.INFO, "Callback URLs may not be stable on this component. To solve this specify a unique ID in the page.");
        } 
    }
    
	public String getID ()
	{
		return _xmlattr_req_ID;
	}

	/**
	 * Name of the wrapping form, used both in the form tag and in the onclick script built by
	 * renderHref, so the two stay in step.
	 */
	public String getFormName ()
	{
		return "form."+_xmlattr_req_ID;
	}
	
	public String getRowBeanName ()
	{
		return _xmlattr_opt_RowBeanName;
	}

	public IColumn[] getColumns ()
	{
		return _xmlnode_1_unb_Columns;
	}
	
	/**
	 * Handles the table form post: stores the selected row IDs, then
	 * redirects either to the requested href or to the current page with
	 * the submitted filters.
	 */
	public void submit(HttpServletRequest iRequest, HttpServletResponse iResponse) throws Exception
	{
		// Missing checkbox parameters become an empty array, so unticking every box stores an
		// empty selection instead of leaving the old one.
		if (_xmlnode_opt_Selection != null)
		{
			String [] values = iRequest.getParameterValues ("selection");
			if (values == null) values = new String [0];
			List selection = new ArrayList ();
			// Integer-like ID types are parsed from the posted strings so they match row IDs by
			// equals during render; any other ID type keeps the raw strings.
			if (ReflectionHelper.isIntegerLike (_xmlnode_opt_Selection.getIDType ()))
			{
				for (int i = 0;i < values.length; i++)
				{
					selection.add (ReflectionHelper.parse2Type (values [i], _xmlnode_opt_Selection.getIDType ()));
				}
			}
			else
			{
				for (int i = 0;i < values.length; i++)
				{
					selection.add (values [i]);
				}
			}
			
			// vect2obj converts the list into whatever type the SelectedIDs binding declares
			// before it is stored.
			_xmlnode_opt_Selection._xmlnode_req_SelectedIDs.setValue (iRequest, ReflectionHelper.vect2obj (selection, _xmlnode_opt_Selection._xmlnode_req_SelectedIDs.getType ()));
		}
		
		// A redirect_href value, which render emits empty, wins only when isSameSiteUrl accepts
		// it; otherwise the table redirects back to the current page.
		String redirectUrl = iRequest.getParameter ("redirect_href");
		if (redirectUrl != null && redirectUrl.length () > 0 && isSameSiteUrl (iRequest, redirectUrl))
		{
			iResponse.sendRedirect (redirectUrl);
			return;
		}
		
		// Rebuilds the current URL with each filterable column's posted value, trimmed; blank
		// values remove the parameter so that column stops filtering. Because the form action
		// omits the page parameter, the redirect carries none.
		BricksUrlBuilder url = BricksUrlBuilder.copyFromRequest (iRequest, true);
		for (int i = 0;i < _xmlnode_1_unb_Columns.length; i++)
		{
			if (_xmlnode_1_unb_Columns [i].getFilter () != null)
			{
				String filterParam = getID()+".filter."+i;
				String filter = iRequest.getParameter (filterParam);
				if (filter != null) filter = filter.trim ();
				if (filter != null && filter.length () > 0)
				{
					url.setParameter (filterParam, filter);
				}
				else
				{
					url.removeParameter (filterParam);
				}
			}
		}
		iResponse.sendRedirect (url.toUrl (iResponse.getCharacterEncoding (), false));
	}
	
	/**
	 * Builds the per-request context and row list; render depends on this having run first, since
	 * it reads both back from RenderingContext under this component.
	 */
	@SuppressWarnings("unchecked")
	public void preRender(HttpServletRequest iRequest) throws Exception
	{
		TableRenderingContextImpl context = new TableRenderingContextImpl ();
		
		// Define columns visibility and columns count
		context.columnsVisibility = new boolean [_xmlnode_1_unb_Columns.length];
		context.columnsCount = 0;
		for (int i = 0;i < _xmlnode_1_unb_Columns.length; i++)
		{
			// Visibility is evaluated per request, and the visible count feeds every colspan in
			// render.
			context.columnsVisibility [i] = _xmlnode_1_unb_Columns [i].isVisible (iRequest);
			if (context.columnsVisibility [i]) context.columnsCount ++;
		}
		
		context.columns = _xmlnode_1_unb_Columns;
		
		// Performs the pagination here !
		if (_xmlnode_opt_ResultsPerPage != null)
		{
			// The cast relies on the type check in checkThisNode; a null binding result throws on
			// unboxing.
			context.setRowsPerPage (((Integer) _xmlnode_opt_ResultsPerPage.invoke (iRequest)).intValue ());
		}
		// The page parameter is read only when rows per page differs from Integer.MAX_VALUE; a
		// non-numeric value makes Integer.parseInt throw.
		if (context.getRowsPerPage () != Integer.MAX_VALUE)
		{
			String pageStr = iRequest.getParameter (_xmlattr_req_ID+".page");
			if (pageStr != null)
			{
				context.setPage (Integer.parseInt (pageStr));
			}
			
		}
		
		// Column and direction are encoded in one signed, one-based number: 3 means column index 2
		// ascending and -3 means column index 2 descending.
		String sort = iRequest.getParameter (_xmlattr_req_ID+".sort");
		if (sort != null)
		{
			int sortColAndDir = Integer.parseInt (sort);
			context.sortColumn = Math.abs (sortColAndDir) - 1;
			context.sortDirection = sortColAndDir > 0;
		}
		
		// Only visible columns with a filter count. hasFilters turns true even when no value was
		// posted, and that is what makes render emit the form. columnFilters stays null until a
		// non-blank value appears and is sized to all columns so indexes match.
		for (int i = 0;i < _xmlnode_1_unb_Columns.length; i++)
		{
			if (context.columnsVisibility [i] && _xmlnode_1_unb_Columns [i].getFilter () != null)
			{
				context.hasFilters = true;
				String filter = iRequest.getParameter (getID()+".filter."+i);
				if (filter != null)
				{
					filter = filter.trim ();
					if (filter.length () > 0)
					{
						if (context.columnFilters == null) context.columnFilters = new String [_xmlnode_1_unb_Columns.length];
						context.columnFilters [i] = filter;
					}
				}
			}
		}
		
		// $context is published only while RowsData and the details views are evaluated, so those
		// bindings can read it through getBeanValue; render publishes it again later.
		iRequest.setAttribute ("$context", context);
		
		List data = ReflectionHelper.obj2List (_xmlnode_req_RowsData.invoke (iRequest));
		
		// With local handling the list is filtered, sorted and cut to the current page here, and
		// the row count is set; otherwise render only caps the displayed rows.
		if (_xmlattr_opt_SortAndPaginateLocaly)
		{
			data = sortAndPaginate (iRequest, data, context);
		}
        
        if (_xmlnode_0_unb_DetailsView != null && _xmlnode_0_unb_DetailsView.length > 0)
        {
        	// The expansion value is an index into the list after any local slicing, not into the
        	// full data. The row at that index is published so details views can pre-render
        	// against it, and an index outside the list makes data.get throw.
        	String exp = iRequest.getParameter ("_"+_xmlattr_req_ID+".exp");
        	if (exp != null)
        	{
        		int expanded = Integer.parseInt (exp);
                iRequest.setAttribute (_xmlattr_opt_RowBeanName, data.get (expanded));
                for (int i = 0; i < _xmlnode_0_unb_DetailsView.length; i++)
                {
                    _xmlnode_0_unb_DetailsView [i].preRender (iRequest);
                }
        	}
        }
    	iRequest.removeAttribute ("$context");
        
		
		// Stored per component for render; data is skipped when null, so render sees null and
		// writes the no-data row.
		RenderingContext.get (iRequest).put (this, "ctx", context);
		if (data != null) RenderingContext.get (iRequest).put (this, "data", data);
	}
	
	/**
	 * Writes the markup from what preRender stored, publishing $context again for the whole render
	 * so headers and cells can bind to it.
	 */
	@SuppressWarnings("unchecked")
	public void render(HttpServletRequest iRequest, HttpServletResponse iResponse) throws Exception
	{
		List data = (List) RenderingContext.get (iRequest).get (this, "data");
		TableRenderingContextImpl context = (TableRenderingContextImpl) RenderingContext.get (iRequest).get (this, "ctx");
		iRequest.setAttribute ("$context", context);
		
		// With a known row count this is a ceiling division: 25 rows at 10 per page gives
		// (24/10)+1 = 3, and 0 rows gives 1. With a negative count it is the current page plus one
		// more when this page came back full, so a next link appears until a short page is
		// reached.
		int nbOfPages = 0;
		if (context.rowsCount >= 0)
		{
			nbOfPages = ((context.rowsCount - 1) / context.getRowsPerPage ()) + 1;
		}
		else
		{
			nbOfPages = context.getPage () + 1;
			if (data != null && data.size () >= context.getRowsPerPage ()) nbOfPages++;
		}
		
		// Computes how many actual rows will be displayed
		int nbRowsDisplayed = data == null ? 0 : data.size ();
		// Caps the shown rows to one page; this is the only slicing when local pagination is off,
		// or on page 0 where sortAndPaginate returns the list unsliced.
		if (context.getRowsPerPage () > 0 && nbRowsDisplayed > context.getRowsPerPage ()) nbRowsDisplayed = context.getRowsPerPage ();
		
		// Count how many columns will be shown
		int nbToolCols = 0;
		int nbColsDisplayed = context.columnsCount;
		if (_xmlnode_0_unb_DetailsView != null) nbToolCols++;
		if (_xmlnode_opt_Selection != null) nbToolCols++;
		
		// Determine if a form will be necessary in this table
		boolean hasForm = false;
		if (_xmlnode_opt_Selection != null) hasForm = true;
		if (context.hasFilters ()) hasForm = true;
		
		// Copied so that matched IDs can be removed while rows render without changing the list
		// held by the binding; IDs left over belong to rows not on this page.
		List selectedIds = null;
		if (_xmlnode_opt_Selection != null)
		{
			selectedIds = ReflectionHelper.obj2List (_xmlnode_opt_Selection._xmlnode_req_SelectedIDs.invoke (iRequest));
			if (selectedIds != null) selectedIds = new ArrayList (selectedIds);
		}
		
		// -1 means no row is expanded.
		int expanded = -1;
		if (_xmlnode_0_unb_DetailsView != null)
		{
			String exp = iRequest.getParameter ("_"+_xmlattr_req_ID+".exp");
			if (exp != null) expanded = Integer.parseInt (exp);
		}
		
		PrintWriter writer = iResponse.getWriter ();
		// The form action is the current URL without the page and filter parameters, since submit
		// re-adds filters from the posted fields; the hidden handler field routes the post to
		// submit.
		if (hasForm)
		{
			// If needed, open a form tag, that will enclose the whole table.
			HtmlUtils.includeBricksJavaScript (iRequest, iResponse, "Table.js");
			writer.print ("<form name='"+getFormName ()+"' method='post' action='");
			UrlBuilder formActionUrl = BricksUrlBuilder.copyFromRequest (iRequest, true);
			formActionUrl.removeParameter (getID()+".page");
			for (int i = 0;i < _xmlnode_1_unb_Columns.length; i++)
			{
				if (_xmlnode_1_unb_Columns [i].getFilter () != null)
				{
					formActionUrl.removeParameter (getID()+".filter."+i);
				}
			}
			writer.print (formActionUrl.toUrl (iRequest.getCharacterEncoding (), true));
			writer.println ("'>");
			
			writer.print ("<input type='hidden' name='");
			writer.print (_xmlroot.getHandlerParamName());
			writer.print ("'");
			writer.print (" value='");
			writer.print (_xmlroot.getHandlerParamValue (this, "submit"));
			writer.print ("'");
			writer.println ("/>");
			
			writer.println ("<input type='hidden' name='redirect_href'/>");
		}
		
		writer.print ("<table class='");
		writer.print (_xmlattr_opt_CssClass);
		writer.print ("'");
		writer.print (" id='");
		writer.print (_xmlattr_req_ID);
		writer.println ("'>");
		
		if (_xmlnode_opt_Title != null)
		{
			writer.print ("<caption>");
			writer.print (HtmlUtils.encode2HTML (_xmlnode_opt_Title.getMessage (iRequest)));
			writer.println ("</caption>");
		}
		
		writer.println ("<thead>");

		if (_xmlnode_0_unb_Toolbar != null)
		{
			writer.println ("<tr class='toolbar'>");
			writer.print ("<th colspan='");
			writer.print (String.valueOf (nbToolCols + nbColsDisplayed));
			writer.println ("'>");
			
			writer.print ("<div class=Buttons>");
			writer.print ("<ul>");
			for (int i = 0; i < _xmlnode_0_unb_Toolbar.length; i++)
			{
				// Toolbar items get this table as link renderer only when a form exists, so their
				// links go through renderHref.
				_xmlnode_0_unb_Toolbar [i].render (iRequest, iResponse, hasForm ? this : null);
			}
			writer.println ("</ul>");
			
			writer.print ("</div>");
			
			writer.println ("</th>");
			writer.println ("</tr>");
		}
		
		writer.println ("<tr class='navigation'>");
		writer.print ("<th colspan='");
		writer.print (String.valueOf (nbToolCols + nbColsDisplayed));
		writer.println ("'>");
		
		writer.print ("<div class='range'>");
		// For a page starting at index 20 with 5 rows shown out of 25, the known-count message
		// receives 21, 25 and 25; the unknown-count message omits the total, and without
		// pagination only the shown row count is passed.
		if (context.rowsCount == 0 || nbRowsDisplayed == 0)
		{
			writer.print (HtmlUtils.encode2HTML (BricksMessages.getMessage (iResponse.getLocale (), "table.range.no_data")));
		}
		else
		{
			if (context.hasPagination ())
			{
				if (context.rowsCount > 0)
				{
					Object [] args = new Object [] { new Integer (context.getFirstIndex () + 1), new Integer (context.getFirstIndex () + nbRowsDisplayed), new Integer (context.rowsCount) };
					writer.print (HtmlUtils.encode2HTML (BricksMessages.getMessage (iResponse.getLocale (), "table.range.nbrows_known", args)));
				}
				else
				{
					Object [] args = new Object [] { new Integer (context.getFirstIndex () + 1), new Integer (context.getFirstIndex () + nbRowsDisplayed) };
					writer.print (HtmlUtils.encode2HTML (BricksMessages.getMessage (iResponse.getLocale (), "table.range.nbrows_unknown", args)));
				}
			}
			else
			{
				Object [] args = new Object [] { new Integer (nbRowsDisplayed) };
				writer.print (HtmlUtils.encode2HTML (BricksMessages.getMessage (iResponse.getLocale (), "table.range.no_pagination", args)));
			}
		}
		writer.print ("</div>");
		
		// Every page link copies the current URL and replaces the ID.page parameter with a
		// zero-based index, while the labels are one-based. The current page and disabled previous
		// or next labels are plain spans.
		if (nbOfPages > 1)
		{
			final boolean showPrevLink = context.getPage () > 0;
			final boolean showNextLink = context.getPage () < nbOfPages - 1;
			
			writer.print ("<div class='pagelinks'>");
			writer.print ("&nbsp;");
			if (showPrevLink)
			{
				BricksUrlBuilder prevurl = BricksUrlBuilder.copyFromRequest (iRequest, true);
				prevurl.setParameter (_xmlattr_req_ID+".page", String.valueOf (context.getPage () - 1));
				writer.print ("<a class=prev");
				renderHref (iRequest, iResponse, prevurl.toUrl (iRequest.getCharacterEncoding (), true));
				writer.print (">");
			}
			else
			{
				writer.print ("<span class=prevd>");
			}
			writer.print (HtmlUtils.encode2HTML (BricksMessages.getMessage (iResponse.getLocale (), "table.previous")));
			if (showPrevLink)
			{
				writer.print ("</a>");
			}
			else
			{
				writer.print ("</span>");
			}
			for (int ipage = 0; ipage < nbOfPages; ipage++)
			{
				writer.print ("&nbsp;");
				if (ipage != context.getPage ())
				{
					BricksUrlBuilder pageurl = BricksUrlBuilder.copyFromRequest (iRequest, true);
					pageurl.setParameter (_xmlattr_req_ID+".page", String.valueOf (ipage));
					writer.print ("<a");
					renderHref (iRequest, iResponse, pageurl.toUrl (iRequest.getCharacterEncoding (), true));
					writer.print (">");
				}
				else
				{
					writer.print ("<span>");
				}
				writer.print (String.valueOf (ipage + 1));
				if (ipage != context.getPage ())
				{
					writer.print ("</a>");
				}
				else
				{
					writer.print ("</span>");
				}
			}
			writer.print ("&nbsp;");
			if (showNextLink)
			{
				BricksUrlBuilder nexturl = BricksUrlBuilder.copyFromRequest (iRequest, true);
				nexturl.setParameter (_xmlattr_req_ID+".page", String.valueOf (context.getPage () + 1));
				writer.print ("<a class=next");
				renderHref (iRequest, iResponse, nexturl.toUrl (iRequest.getCharacterEncoding (), true));
				writer.print (">");
			}
			else
			{
				writer.print ("<span class=nextd>");
			}
			writer.print (HtmlUtils.encode2HTML (BricksMessages.getMessage (iResponse.getLocale (), "table.next")));
			if (showNextLink)
			{
				writer.print ("</a>");
			}
			else
			{
				writer.print ("</span>");
			}
			writer.print ("</div>");
		}
		
		writer.println ("</th>");
		writer.println ("</tr>");
		
		writer.println ("<tr class='headers'>");
		if (_xmlnode_0_unb_DetailsView != null)
		{
			writer.println ("<th id='"+getID ()+"_details' class=Details>&nbsp;</th>");
		}
		if (_xmlnode_opt_Selection != null)
		{
			writer.println ("<th id='"+getID ()+"_select' class=Select>&nbsp;</th>");
		}
		// Only visible columns render headers; each gets its index in the full column array and
		// this table as link renderer when a form exists.
		for (int icol = 0;icol < _xmlnode_1_unb_Columns.length; icol++)
		{
			if (context.columnsVisibility [icol])
			{
				_xmlnode_1_unb_Columns [icol].renderHeader (iRequest, iResponse, context, hasForm ? this : null, icol);
			}
		}
		writer.println ("</tr>");
		
		writer.println ("</thead>");
		
		writer.println ("<tbody>");

		if (data == null || data.size () == 0)
		{
			writer.println ("<tr>");
			writer.print ("<td colspan=");
			writer.print (String.valueOf (nbToolCols + nbColsDisplayed));
			writer.print (">");
			writer.print (HtmlUtils.encode2HTML (BricksMessages.getMessage (iResponse.getLocale (), "table.nodata")));
			writer.println ("</td>");
			writer.println ("</tr>");
		}
		else
		{
			for (int irow = 0;irow < nbRowsDisplayed; irow++)
			{
				// Publishing the row before its cells lets column and details bindings read it
				// through getBeanValue under the row bean name.
				iRequest.setAttribute (_xmlattr_opt_RowBeanName, data.get (irow));
				
				writer.print ("<tr class='");
				if (irow % 2 == 0) writer.print ("even"); else writer.print ("odd");
				writer.println ("'>");
				
				if (_xmlnode_0_unb_DetailsView != null)
				{
					writer.print ("<td");
					writer.print (" class=Details>");
					
					// The expanded row's toggle links to the URL without _ID.exp, and every other
					// row links to the URL with its own index, so at most one row is expanded at a
					// time.
					if (irow == expanded)
					{
						String collapseText = BricksMessages.getMessage (iResponse.getLocale (), "table.collapse");
						BricksUrlBuilder collapseUrl = BricksUrlBuilder.copyFromRequest (iRequest, true);
						collapseUrl.removeParameter ("_"+getID ()+".exp");
						
						writer.print ("<a class=Expanded");
						renderHref (iRequest, iResponse, collapseUrl.toUrl (iRequest.getCharacterEncoding (), true));
						writer.print (" title='");
						writer.print (HtmlUtils.encode2HTML (collapseText));
						writer.print ("'");
						writer.print (">");
						writer.print (HtmlUtils.encode2HTML (collapseText));
						writer.print ("</a>");
					}
					else
					{
						String expandText = BricksMessages.getMessage (iResponse.getLocale (), "table.expand");
						BricksUrlBuilder expandUrl = BricksUrlBuilder.copyFromRequest (iRequest, true);
						expandUrl.setParameter ("_"+getID ()+".exp", String.valueOf (irow));
						
						writer.print ("<a class=Collasped");
						renderHref (iRequest, iResponse, expandUrl.toUrl (iRequest.getCharacterEncoding (), true));
						writer.print (" title='");
						writer.print (HtmlUtils.encode2HTML (expandText));
						writer.print ("'");
						writer.print (">");
						writer.print (HtmlUtils.encode2HTML (expandText));
						writer.print ("</a>");
					}
					
					writer.println ("</td>");
				}
				
				if (_xmlnode_opt_Selection != null)
				{
					// The row ID binding is evaluated while this row is published; a match removes
					// one occurrence from the copy so it is not emitted again as a hidden field.
					Object curId = _xmlnode_opt_Selection._xmlnode_req_RowID.invoke (iRequest);
					boolean selected = false;
					if (selectedIds != null)
					{
						int idx = selectedIds.indexOf (curId);
						if (idx >= 0)
						{
							selected = true;
							selectedIds.remove (idx);
						}
					}
					
					writer.print ("<td");
					writer.print (" class=Select>");
					writer.print ("<input type='checkbox' class='checkbox' name='selection'");
					writer.print (" value='");
					writer.print (HtmlUtils.encode2HTML (String.valueOf (curId)));
					writer.print ("'");
					if (selected) writer.print (" checked='checked'");
					writer.print ("/>");
					writer.println ("</td>");
				}
				
				if (_xmlattr_opt_Style == TableStyle.Paragraphs)
				{
					writer.print ("<td colspan='");
					writer.print (String.valueOf (nbColsDisplayed));
					writer.println ("'>");
				}
				
				int iDisplayedCol = 0;
				for (int icol = 0;icol < _xmlnode_1_unb_Columns.length; icol++)
				{
					if (context.columnsVisibility [icol])
					{
						if (_xmlattr_opt_Style == TableStyle.Table)
						{
							_xmlnode_1_unb_Columns [icol].renderCell (iRequest, iResponse, icol, data.get (irow));
						}
						else
						{
							// In paragraph style fields after the first are comma separated, each
							// written as the encoded title, a colon, then the cell content.
							if (iDisplayedCol > 0)
							{
								writer.print (", ");
							}
							writer.print ("<span class=title>");
							writer.print (HtmlUtils.encode2HTML (_xmlnode_1_unb_Columns [icol].getTitle (iRequest)));
							writer.print (" :</span>");
							writer.print (" ");
							_xmlnode_1_unb_Columns [icol].renderCellContent (iRequest, iResponse, icol, data.get (irow));
						}
						iDisplayedCol++;
					}
				}
				
				if (_xmlattr_opt_Style == TableStyle.Paragraphs)
				{
					writer.println ("</td>");
				}
				
				writer.println ("</tr>");
				
				// Placeholder cells keep the details row aligned under the toggle and checkbox
				// columns, and the views span the data columns.
				if (_xmlnode_0_unb_DetailsView != null)
				{
					if (irow == expanded)
					{
						writer.print ("<tr class='Details ");
						if (irow % 2 == 0) writer.print ("even"); else writer.print ("odd");
						writer.println ("'>");
						
						writer.print ("<td class=Details>&nbsp;</td>");
						if (_xmlnode_opt_Selection != null)
						{
							writer.print ("<td class=Select>&nbsp;</td>");
						}
						writer.print ("<td class=DetailsView colspan=");
						writer.print (String.valueOf (nbColsDisplayed));
						writer.print (">");
						
						for (int i = 0;i < _xmlnode_0_unb_DetailsView.length; i++)
						{
							_xmlnode_0_unb_DetailsView [i].render (iRequest, iResponse);
						}
						
						writer.println ("</td>");
						writer.println ("</tr>");
					}
				}
			}
		}
		
		writer.println ("</tbody>");
		writer.println ("</table>");
		
		if (hasForm)
		{
			// Selected IDs not matched on this page are posted back as hidden selection fields, so
			// submit keeps them along with the ticked checkboxes.
			if (_xmlnode_opt_Selection != null && selectedIds != null)
			{
				for (int i = 0; i < selectedIds.size (); i++)
				{
					writer.print ("<input type='hidden' name='selection'");
					writer.print (" value='");
					writer.print (HtmlUtils.encode2HTML (String.valueOf (selectedIds.get (i))));
					writer.print ("'");
					writer.println ("/>");
				}
			}
			
			writer.println ("</form>");
		}
	}

	public boolean isEnabled(HttpServletRequest request)
	{
		return true;
	}
	
	/**
	 * Accepts a redirect target only when it stays on this host. Spaces, control characters and
	 * DEL are dropped and backslashes become slashes before any check, so \\host/x is tested as
	 * //host/x.
	 */
	private static boolean isSameSiteUrl (HttpServletRequest iRequest, String iUrl)
	{
		StringBuilder buf = new StringBuilder ();
		for (int i = 0; i < iUrl.length (); i++)
		{
			char c = iUrl.charAt (i);
			if (c > ' ' && c != 0x7f) buf.append (c == '\\' ? '/' : c);
		}
		String url = buf.toString ();
		// A leading // names another host without a scheme and is refused.
		if (url.startsWith ("//")) return false;
		// A /, ? or # before any colon, or no colon at all, marks a relative URL and is accepted;
		// /list?p=2 passes at its first character.
		for (int i = 0; i < url.length (); i++)
		{
			char c = url.charAt (i);
			if (c == '/' || c == '?' || c == '#') return true;
			if (c == ':') break;
		}
		if (url.indexOf (':') < 0) return true;
		// An absolute URL must parse, use http or https, and have a host equal to the request's
		// server name; a javascript: target fails the scheme test.
		try
		{
			URI uri = new URI (url);
			String scheme = uri.getScheme ();
			if (scheme == null || !("http".equalsIgnoreCase (scheme) || "https".equalsIgnoreCase (scheme))) return false;
			return uri.getHost () != null && uri.getHost ().equalsIgnoreCase (iRequest.getServerName ());
		}
		catch (URISyntaxException e)
		{
			return false;
		}
	}
	
	/**
	 * Without selection this writes a plain href; with selection, links instead call
	 * Table_submitAndNavigate, from the Table.js included in render, with the form name and the
	 * target.
	 */
	public void renderHref (HttpServletRequest iRequest, HttpServletResponse iResponse, String iHref) throws Exception
	{
		PrintWriter writer = iResponse.getWriter ();

		if (_xmlnode_opt_Selection == null)
		{
			writer.print (" href='");
			writer.print (iHref);
			writer.print ("'");
		}
		else
		{
			writer.print (" href='javascript:void(0)' onclick=\"Table_submitAndNavigate('"+getFormName ()+"', '"+iHref+"'); return false;\"");
		}
	}

	/**
	 * The row bean name resolves to the item class derived by checkThisNode, $context to the
	 * context class, and any other name to the parent provider.
	 */
	public Class getBeanType (String iName) throws UnresolvedBeanError
	{
		if (_xmlattr_opt_RowBeanName.equals (iName))
		{
			if (_itemClass == null) throw new UnresolvedBeanError ();
			return _itemClass;
		}
		else if ("$context".equals (iName))
		{
			return TableRenderingContextImpl.class;
		}
		return getParentBeanType (iName);
	}

	public Type getBeanGenericType (String iName) throws UnresolvedBeanError
	{
		if (_xmlattr_opt_RowBeanName.equals (iName))
		{
			if (_itemType == null) throw new UnresolvedBeanError ();
			return _itemType;
		}
		else if ("$context".equals (iName))
		{
			return TableRenderingContextImpl.class;
		}
		return getParentBeanGenericType (iName);
	}

	/**
	 * Both local names are read from request attributes, which hold values only while preRender or
	 * render has set them.
	 */
	public Object getBeanValue (HttpServletRequest iRequest, String iName) throws Exception
	{
		if (_xmlattr_opt_RowBeanName.equals (iName))
		{
			return iRequest.getAttribute (iName);
		}
		else if ("$context".equals (iName))
		{
			return iRequest.getAttribute (iName);
		}
		return getParentBeanValue (iRequest, iName);
	}
	
	public Object getCurrentRow (HttpServletRequest iRequest)
	{
		return iRequest.getAttribute (_xmlattr_opt_RowBeanName);
	}
	
	/**
	 * Filters, sorts and slices rows in memory, recording the filtered count in the context so
	 * render can show totals and page links.
	 */
	@SuppressWarnings("unchecked")
	private List sortAndPaginate (HttpServletRequest iRequest, List rowsData, TableRenderingContextImpl context) throws Exception
	{
		// A null result from RowsData is treated as an empty list.
		if (rowsData == null) rowsData = new ArrayList ();

		// Filters rows data from value
		if (context.getFilters () != null)
		{
			String [] filters = context.getFilters ();
			// Each posted filter is compiled once per request and then applied to every row.
			Object [] compiledFilter = new Object [filters.length];
			for (int j = 0; j < filters.length; j++)
			{
				if (filters [j] != null && context.getColumns () [j].getFilter () != null)
				{
					compiledFilter [j] = context.getColumns () [j].getFilter ().compileFilter (iRequest, filters [j]);
				}
			}
			
			ArrayList<Object> filtered = new ArrayList<Object> ();
			for (int i = 0; i < rowsData.size (); i++)
			{
				Object rowObj = rowsData.get (i);
				iRequest.setAttribute (_xmlattr_opt_RowBeanName, rowObj);
				
				// A row is kept only if it passes every compiled filter, and checking stops at the
				// first failure.
				boolean passes = true;
				for (int j = 0; j < compiledFilter.length; j++)
				{
					if (compiledFilter [j] != null)
					{
						if (! context.getColumns () [j].getFilter ().passFilter (iRequest, compiledFilter [j], rowObj))
						{
							passes = false;
							break;
						}
					}
				}
				if (passes)
				{
					filtered.add (rowObj);
				}
			}
			
			rowsData = filtered;
		}
		
		if (context.hasSortedColumn ())
		{
			// Sort values are computed once per row with that row published, so the comparator
			// never evaluates bindings.
			SortableRow [] sortable = new SortableRow [rowsData.size ()];
			for (int i = 0;i < rowsData.size (); i++)
			{
				sortable [i] = new SortableRow ();
				sortable [i].row = rowsData.get (i);
				iRequest.setAttribute (_xmlattr_opt_RowBeanName, sortable [i].row);
				sortable [i].value = _xmlnode_1_unb_Columns [context.sortColumn].getSorter ().getSortableValue (iRequest, sortable [i].row);
			}
			
			// Arrays.sort on objects is stable, so rows with equal sort values keep their filtered
			// order.
			Arrays.sort (sortable, new RowsComparator (iRequest, context));

			// The sorted order is written back into the same list object.
			for (int i = 0;i < sortable.length; i++)
			{
				rowsData.set (i, sortable [i].row);
			}
		}

		context.setRowsCount (rowsData.size ());
		
		// A page past the end moves to the last page: 25 rows at 10 per page gives (25+9)/10 = 3
		// pages, so page 2.
		if (rowsData.size () == 0)
		{
			context.setPage (0);
		}
		else if (context.getFirstIndex () >= rowsData.size ())
		{
			int nbPages = (rowsData.size () + context.getRowsPerPage () - 1) / context.getRowsPerPage ();
			context.setPage (nbPages - 1);
		}
		// Page 0 is left unsliced; later pages keep at most one page of rows, so page 2 of 25 rows
		// becomes subList(20, 25).
		if (context.getFirstIndex () > 0)
		{
			int number = rowsData.size () - context.getFirstIndex ();
			if (context.getRowsPerPage () > 0 && number > context.getRowsPerPage ()) number = context.getRowsPerPage ();
			rowsData = rowsData.subList (context.getFirstIndex (), context.getFirstIndex () + number);
		}
		return rowsData;
	}
	
	/**
	 * Pairs a row with its precomputed sort value.
	 */
	private static class SortableRow
	{
		protected Object value;
		protected Object row;
	}
	
	/**
	 * Applies the sort column's sorter, flipping its sign for descending order; a sorter exception
	 * is printed and the pair is treated as equal.
	 */
	private static class RowsComparator implements Comparator<SortableRow>
	{
		private HttpServletRequest _req;
		private ISorter _sorter;
		private int _asc = 1;
		
		public RowsComparator (HttpServletRequest iRequest, TableRenderingContextImpl context)
		{
			_req = iRequest;
			_sorter = context.getColumns () [context.getSortColumn ()].getSorter ();
			_asc = (context.getSortDirection ()) ? 1 : -1;
		}
		
		public int compare (SortableRow iObj1, SortableRow iObj2)
		{
			try
			{
				return _asc * _sorter.compare (_req, iObj1.value, iObj2.value);
			}
			catch (Exception ex)
			{
				ex.printStackTrace ();
				return 0;
			}
		}
	}
}
