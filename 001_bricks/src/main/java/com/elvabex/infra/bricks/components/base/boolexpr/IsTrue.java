/*
 * Evaluates a condition by invoking a binding and testing its result against Boolean.TRUE;
 * toConditionStr shows the binding's ID, and the depth is fixed at one.
 */
package com.elvabex.infra.bricks.components.base.boolexpr;

import com.elvabex.infra.bricks.components.base.binding.IBinding;
import com.elvabex.infra.xmlmapping.interfaces.IValidityLogger;
import com.elvabex.infra.xmlmapping.interfaces.IXmlObject;

import javax.servlet.http.HttpServletRequest;

/**
 * True when a boolean binding gives true.
 */
public class IsTrue implements IXmlObject, IBoolExpr
{
	private IBinding _xmlcollect_req_Value;

	public void checkThisNode(Object validSupport, IValidityLogger errors) {}

	/**
	 * A binding that fails gives false.
	 */
	public boolean eval(HttpServletRequest iRequest)
	{
		try
		{
			// A null or non-Boolean result gives false, as does any exception below.
			return Boolean.TRUE.equals(_xmlcollect_req_Value.invoke(iRequest));
		}
		catch (Exception e)
		{
			return false;
		}
	}

	public String toConditionStr()
	{
		return _xmlcollect_req_Value.getID();
	}

	public int getDepth()
	{
		return 1;
	}
}
