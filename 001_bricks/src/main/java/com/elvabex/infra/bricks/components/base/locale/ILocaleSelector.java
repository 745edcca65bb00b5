/*
 * Substitution group for elements that choose a request's locale; Fixed, FromClient and
 * FromExpression implement it.
 */
package com.elvabex.infra.bricks.components.base.locale;

import com.elvabex.infra.xmlmapping.interfaces.IXmlSubstitutionGroup;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

public interface ILocaleSelector extends IXmlSubstitutionGroup
{

	public Locale getLocale(HttpServletRequest iRequest);
	
}
