/*
 * Renders one form field as a div: a label pointing at the input, an asterisk when the field is
 * mandatory, the input written by the subclass, and the field's validation errors from the form's
 * submit context. Its IDs derive from the enclosing form's ID and the field name. Editability
 * follows whether the binding can be set.
 */
package com.elvabex.infra.bricks.components.base.html.form.field;

import com.elvabex.infra.bricks.components.base.binding.IBinding;
import com.elvabex.infra.bricks.components.base.html.form.BaseForm;
import com.elvabex.infra.bricks.components.base.html.form.FormRenderingContext;
import com.elvabex.infra.bricks.components.base.html.form.IFormItem;
import com.elvabex.infra.bricks.components.base.msg.IMessage;
import com.elvabex.infra.bricks.components.interfaces.IIdentifiable;
import com.elvabex.infra.bricks.util.HtmlUtils;
import com.elvabex.infra.bricks.validation.IValidationMessage;
import com.elvabex.infra.xmlmapping.interfaces.IXmlObject;

import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A form field bound to a value: its label, its input and its validation messages.
 */
public abstract class BaseEditableField implements IXmlObject, IFormItem, IIdentifiable {

	private BaseForm _xmlancestor_Form;
	private IMessage _xmlnode_opt_Label;
	protected IBinding _xmlnode_req_Bind;

	/**
	 * @return the name of the field's parameters
	 */
	public abstract String getFieldName();

	protected abstract boolean isMandatory(HttpServletRequest iRequest);

	protected abstract void renderInput(HttpServletRequest iRequest, HttpServletResponse iResponse, FormRenderingContext iContext) throws Exception;

	/**
	 * @return the form's ID and the field's name, with no '/'
	 */
	public String getPathID() {
		// Example: form F1 and field name user.name give F1.Field_user.name here, and
		// F1_Field_user_name from getFieldId.
		return (_xmlancestor_Form.getID() + ".Field_" + getFieldName()).replace('/', '_');
	}

	/**
	 * @return the HTML id of the field's input
	 */
	public String getFieldId() {
		return getPathID().replace('.', '_');
	}

	/**
	 * A binding that cannot be set is never editable.
	 */
	public boolean isEditable(HttpServletRequest iRequest) {
		return _xmlnode_req_Bind.isGetSet();
	}

	public void render(HttpServletRequest iRequest, HttpServletResponse iResponse) throws Exception {
		PrintWriter writer = iResponse.getWriter();
		// The context is shared with the form, so the flags it holds are the ones the form
		// updates.
		FormRenderingContext ctx = _xmlancestor_Form.getRenderingContext(iRequest);
		// The odd or even class comes from the form's flag, which the form flips after each item.
		writer.println("<div class='field " + (ctx.isOddField() ? "odd" : "even") + "'>");
		writer.print("<label for='" + getFieldId() + "'>");
		// Without a Label node the field name itself is shown, encoded for HTML.
		writer.print(HtmlUtils.encode2HTML(_xmlnode_opt_Label == null ? getFieldName() : _xmlnode_opt_Label.getMessage(iRequest)));
		if (isMandatory(iRequest))
			writer.print("<span class='mandatory'>*</span>");
		writer.println("</label>");
		renderInput(iRequest, iResponse, ctx);
		// Errors exist only when a submit failed earlier in this request; they are looked up by
		// field name, the same key the submit used.
		if (ctx.getSubmitContext() != null && ctx.getSubmitContext().getValidationErrors().hasItemErrors(getFieldName())) {
			List<IValidationMessage> errors = ctx.getSubmitContext().getValidationErrors().getItemErrors(getFieldName());
			writer.print("<ul class='errors'>");
			for (int i = 0; i < errors.size(); i++)
				writer.print("<li>" + HtmlUtils.encode2HTML(errors.get(i).getMessage(iRequest)) + "</li>");
			writer.println("</ul>");
		}
		writer.println("</div>");
	}
}
