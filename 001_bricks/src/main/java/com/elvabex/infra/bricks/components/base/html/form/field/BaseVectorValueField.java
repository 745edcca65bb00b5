/*
 * Base for form fields whose submitted value is a list. submit does nothing unless the field is
 * editable, which also needs the binding's isGetSet to hold. Otherwise the subclass's
 * getValuesFromRequest reads the list and records any errors. Only when no error is stored under
 * the field name is the list turned into the binding's type by ReflectionHelper.vect2obj and
 * written through the binding.
 */
package com.elvabex.infra.bricks.components.base.html.form.field;

import com.elvabex.infra.bricks.components.base.html.form.FormSubmitContext;
import com.elvabex.infra.bricks.util.ReflectionHelper;
import com.elvabex.infra.bricks.validation.ValidationErrors;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public abstract class BaseVectorValueField extends BaseEditableField {
	
	
	public abstract List getValuesFromRequest( HttpServletRequest iRequest, ValidationErrors iValidationHolder );
	
	
	
	@Override
	public String getFieldName() { return _xmlnode_req_Bind.getID(); }
	
	@Override
	protected boolean isMandatory( HttpServletRequest request ) { return false; }
	
	
	
	@Override
	public boolean isEditable( HttpServletRequest iRequest ) {
		return _xmlnode_req_Bind.isGetSet() && super.isEditable(iRequest);
	}


	public void submit( HttpServletRequest iRequest, FormSubmitContext iSubmitContext ) throws Exception {
		// Do not modify values for disabled fields :
		// /!\ The field is disabled on client side /!\ //
		if (!this.isEditable(iRequest))
			return;
		
		// Get value and validate it :
		List values = getValuesFromRequest(iRequest, iSubmitContext.getValidationErrors());
		
		// Errors are keyed by getFieldName, which is the binding ID, so a subclass must record
		// them under that name for this check to stop the update.
		if (iSubmitContext.getValidationErrors().hasItemErrors(getFieldName()))
			// This field is not valid.
			return;
		
		// Update binding :
		_xmlnode_req_Bind.setValue( iRequest, ReflectionHelper.vect2obj(values, _xmlnode_req_Bind.getType()) );
	}


}
