/*
 * Embeds a table as a form field. preRender hands straight to the table, and render wraps the
 * table's own HTML in a div whose odd or even class comes from the form's rendering context.
 * submit does nothing, so the table adds no values to a form submission.
 */
package com.elvabex.infra.bricks.components.base.html.form.field;

import com.elvabex.infra.bricks.components.base.html.form.BaseForm;
import com.elvabex.infra.bricks.components.base.html.form.FormRenderingContext;
import com.elvabex.infra.bricks.components.base.html.form.FormSubmitContext;
import com.elvabex.infra.bricks.components.base.html.form.IFormItem;
import com.elvabex.infra.bricks.components.base.html.table.Table;
import com.elvabex.infra.xmlmapping.interfaces.IValidityLogger;
import com.elvabex.infra.xmlmapping.interfaces.IXmlObject;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TableField implements IXmlObject, IFormItem
{

	/**
	 * The enclosing form, read through getForm so that render can reach its per-request rendering
	 * context.
	 */
	private BaseForm _xmlancestor_Form;
	protected String _xmlattr_req_Name;
	protected Table _xmlcollect_req_Table;

	public void checkThisNode(Object iValidSupport, IValidityLogger iErrors)
	{
		// no check here
	}

	protected BaseForm getForm()
	{
		return _xmlancestor_Form;
	}

	public String getFieldName()
	{
		return _xmlattr_req_Name;
	}

	@Override
	public void submit(HttpServletRequest iRequest, FormSubmitContext iSubmitContext) throws Exception
	{
		// nothing to submit
	}

	@Override
	public void preRender(HttpServletRequest iRequest) throws Exception
	{
		// The table gets the request directly; this field adds no preparation of its own.
		_xmlcollect_req_Table.preRender(iRequest);
	}

	@Override
	public void render(HttpServletRequest iRequest, HttpServletResponse iResponse) throws Exception
	{
		// The table writes to the same response, so its markup lands between the opening and
		// closing div printed here.
		PrintWriter iWriter = iResponse.getWriter();
		// 0. get context
		FormRenderingContext iContext = getForm().getRenderingContext(iRequest);
		// 1. start field
		iWriter.println("<div class='field " + (iContext.isOddField() ? "odd" : "even") + "'>");
		// 2. render table
		_xmlcollect_req_Table.render(iRequest, iResponse);
		// 3. end field
		iWriter.println("</div>");
	}

}
