/*
 * Contract for boolean conditions: eval tests a request, toConditionStr renders the condition as
 * text, and getDepth reports how deeply it nests.
 */
package com.elvabex.infra.bricks.components.base.boolexpr;

import com.elvabex.infra.xmlmapping.interfaces.IXmlSubstitutionGroup;

import javax.servlet.http.HttpServletRequest;

public interface IBoolExpr extends IXmlSubstitutionGroup
{
	int getDepth();

	boolean eval(HttpServletRequest iRequest);

	String toConditionStr();
}
