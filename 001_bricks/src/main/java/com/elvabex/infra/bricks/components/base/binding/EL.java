package com.elvabex.infra.bricks.components.base.binding;

import com.elvabex.infra.bricks.components.interfaces.IBeanProvider;
import com.elvabex.infra.bricks.util.ReflectionHelper;
import com.elvabex.infra.xmlmapping.interfaces.IValidityLogger;
import com.elvabex.infra.xmlmapping.interfaces.IXmlObject;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Objects;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

/**
 * Binding to a dotted path <code>bean.property.property</code>: the bean is found through the
 * nearest bean provider above this node, the properties through their JavaBean getters. The path
 * is settable when its last property has a setter.
 */
public class EL implements IXmlObject, IBinding
{
	private IBeanProvider _xmlancestor_provider;
	private String _xmlattr_req_Expr;

	// resolved on first use: a parent's check may read this binding before its own check; again
	// when Expr is not the one resolved (the editor sets it on this same instance)
	private String _resolvedExpr;
	private String[] _tokens;
	private Method[] _getters;
	private Method _setter;
	private Type _type;
	private String _error;

	public void checkThisNode(Object iValidSupport, IValidityLogger iErrors)
	{
		// a missing Expr is reported as a required attribute, and the binding has errors
		if (_xmlattr_req_Expr != null && hasErrors())
			iErrors.logMessage(this, "Expr", IValidityLogger.ERROR, _error);
	}

	private synchronized void resolve()
	{
		if (_tokens != null && Objects.equals(_xmlattr_req_Expr, _resolvedExpr))
			return;
		_setter = null;
		_error = null;
		StringTokenizer st = new StringTokenizer(_xmlattr_req_Expr == null ? "" : _xmlattr_req_Expr, ".");
		String[] tokens = new String[st.countTokens()];
		for (int i = 0; i < tokens.length; i++)
			tokens[i] = st.nextToken();
		_getters = new Method[Math.max(tokens.length - 1, 0)];
		try
		{
			_type = tokens.length == 0 || _xmlancestor_provider == null ? null : _xmlancestor_provider.getBeanGenericType(tokens[0]);
		}
		catch (IBeanProvider.UnresolvedBeanError e)
		{
			_type = null;
		}
		if (_type == null)
			_error = "Bean '" + (tokens.length == 0 ? "" : tokens[0]) + "' not found.";
		for (int i = 1; i < tokens.length && _error == null; i++)
		{
			Class c = ReflectionHelper.type2Class(_type);
			if (i == tokens.length - 1)
				_setter = getMethod(c, "set", tokens[i], true);
			_getters[i - 1] = getMethod(c, "get", tokens[i], false);
			if (_getters[i - 1] == null)
				_getters[i - 1] = getMethod(c, "is", tokens[i], false);
			if (_getters[i - 1] == null)
				_error = "No property '" + tokens[i] + "' in " + c + ".";
			else
				_type = _getters[i - 1].getGenericReturnType();
		}
		_tokens = tokens;
		_resolvedExpr = _xmlattr_req_Expr;
	}

	private static Method getMethod(Class iClass, String iPrefix, String iProperty, boolean iSetter)
	{
		if (iClass == null)
			return null;
		String name = iPrefix + Character.toUpperCase(iProperty.charAt(0)) + iProperty.substring(1);
		Method[] methods = iClass.getMethods();
		for (int i = 0; i < methods.length; i++)
			if (methods[i].getName().equals(name) && methods[i].getParameterTypes().length == (iSetter ? 1 : 0))
				return methods[i];
		return null;
	}

	public boolean isGetSet()
	{
		resolve();
		return _error == null && _setter != null;
	}

	public Class getType()
	{
		return ReflectionHelper.type2Class(getGenericType());
	}

	public Type getGenericType()
	{
		resolve();
		return _error == null ? _type : null;
	}

	/**
	 * @param iSkipped number of last properties not read
	 */
	private Object getOwner(HttpServletRequest iRequest, int iSkipped) throws Exception
	{
		if (hasErrors())
			throw new UnresolvedBindingError();
		Object o = _xmlancestor_provider.getBeanValue(iRequest, _tokens[0]);
		for (int i = 0; i < _getters.length - iSkipped && o != null; i++)
			o = _getters[i].invoke(o);
		return o;
	}

	public Object invoke(HttpServletRequest iRequest) throws Exception
	{
		return getOwner(iRequest, 0);
	}

	public void setValue(HttpServletRequest iRequest, Object iValue) throws Exception
	{
		if (!isGetSet())
			throw new UnresolvedBindingError();
		_setter.invoke(getOwner(iRequest, 1), iValue);
	}

	public String getID()
	{
		return _xmlattr_req_Expr;
	}

	public boolean hasErrors()
	{
		resolve();
		return _error != null;
	}
}
