/*
 * Negation node wrapping one required child expression; evaluation, text and depth all delegate to
 * that child.
 */
package com.elvabex.infra.bricks.components.base.boolexpr;

import com.elvabex.infra.xmlmapping.interfaces.IValidityLogger;
import com.elvabex.infra.xmlmapping.interfaces.IXmlObject;

import javax.servlet.http.HttpServletRequest;

public class Not implements IXmlObject, IBoolExpr
{
	private IBoolExpr _xmlcollect_req_expr;

	public void checkThisNode(Object validSupport, IValidityLogger errors) {}

	public boolean eval(HttpServletRequest iRequest)
	{
		return !_xmlcollect_req_expr.eval(iRequest);
	}

	public String toConditionStr()
	{
		// Example: child text x gives !x, with no parentheses added around it.
		return "!" + _xmlcollect_req_expr.toConditionStr();
	}

	@Override
	public int getDepth()
	{
		// Each Not adds one level, so a Not around a depth-1 expression reports 2.
		return _xmlcollect_req_expr.getDepth()+1;
	}
}
