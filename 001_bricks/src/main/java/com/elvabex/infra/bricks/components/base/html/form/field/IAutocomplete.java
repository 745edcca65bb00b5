/*
 * Contract for components that render JavaScript autocomplete for a given autocomplete ID from the
 * request and response; extending IXmlSubstitutionGroup places implementations in an XML
 * substitution group.
 */
package com.elvabex.infra.bricks.components.base.html.form.field;

import com.elvabex.infra.xmlmapping.interfaces.IXmlSubstitutionGroup;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface IAutocomplete extends IXmlSubstitutionGroup {

	public void renderJsAutocomplete( String autocompleteId, HttpServletRequest iRequest, HttpServletResponse iResponse )
			throws Exception;
	
	
}
