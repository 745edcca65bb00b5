/*
 * Submits a single-valued field. The subclass parses the request into a value, the validators
 * check it, and the binding receives it only when no error was recorded under the field name,
 * which is the binding's ID.
 */
package com.elvabex.infra.bricks.components.base.html.form.field;

import com.elvabex.infra.bricks.components.base.html.form.FormSubmitContext;
import com.elvabex.infra.bricks.components.base.validation.IValidator;
import com.elvabex.infra.bricks.components.base.validation.Mandatory;
import com.elvabex.infra.bricks.validation.ValidationErrors;

import javax.servlet.http.HttpServletRequest;

/**
 * Base for fields bound to one value, checked by their validators before it is set.
 */
public abstract class BaseSingleValueField extends BaseEditableField {

	protected IValidator[] _xmlnode_0_unb_Validators;

	public abstract Object getValueFromRequest( HttpServletRequest iRequest, ValidationErrors iValidationHolder );

	@Override
	public String getFieldName() { return _xmlnode_req_Bind.getID(); }

	@Override
	protected boolean isMandatory( HttpServletRequest request ) {
		// The field counts as mandatory only by having a Mandatory validator; other validators
		// never make the asterisk appear.
		if (_xmlnode_0_unb_Validators != null)
			for (int i=0; i<_xmlnode_0_unb_Validators.length; i++)
				if (_xmlnode_0_unb_Validators[i] instanceof Mandatory)
					return true;
		return false;
	}

	public void submit( HttpServletRequest iRequest, FormSubmitContext iSubmitContext ) throws Exception {
		// The field is disabled on client side
		if (!this.isEditable(iRequest))
			return;

		ValidationErrors errors = iSubmitContext.getValidationErrors();
		Object value = getValueFromRequest(iRequest, errors);
		// A parse error stops here, so validators never see an unparsed value.
		if (errors.hasItemErrors(getFieldName()))
			return;

		if (_xmlnode_0_unb_Validators != null)
			for (int i=0; i<_xmlnode_0_unb_Validators.length; i++)
				_xmlnode_0_unb_Validators[i].checkValidity(getFieldName(), value, errors);
		if (errors.hasItemErrors(getFieldName()))
			return;

		// Reached only when neither parsing nor any validator recorded an error for this field.
		_xmlnode_req_Bind.setValue( iRequest, value );
	}
}
