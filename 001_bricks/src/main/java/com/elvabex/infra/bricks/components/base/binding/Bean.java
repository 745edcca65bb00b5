/*
 * Describes one named bean of the model and hands out its instance. Model validation calls
 * checkThisNode, which reports a class that cannot be loaded or lacks a public no-argument
 * constructor. getObject builds the key Bricks.Bean.<Name> and looks it up in the request, the
 * current page context or the HTTP session, creating the instance there on a miss. Any other scope
 * keeps one instance in this object. getType loads and caches the class that every branch
 * instantiates.
 */
package com.elvabex.infra.bricks.components.base.binding;

import com.elvabex.infra.bricks.components.base.enums.Scope;
import com.elvabex.infra.bricks.impl.context.BricksSessionImpl;
import com.elvabex.infra.bricks.session.IPageContext;
import com.elvabex.infra.xmlmapping.interfaces.IValidityLogger;
import com.elvabex.infra.xmlmapping.interfaces.IXmlObject;

import java.lang.reflect.Type;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * A named instance of a class, made with its no-argument constructor on first use and kept in its
 * scope: the page context, the request, the session or the application.
 */
public class Bean implements IXmlObject
{
	private String _xmlattr_req_Name;
	private String _xmlattr_req_Class;
	/**
	 * Scope used when the model gives none.
	 */
	private Scope _xmlattr_opt_Scope = Scope.Session;

	/**
	 * Cache for getType, dropped there when its name no longer matches Class.
	 */
	private Class _type;
	private Object _applicationInstance;

	public void checkThisNode(Object iValidSupport, IValidityLogger iErrors)
	{
		if (getType() == null)
			iErrors.logMessage(this, "Class", IValidityLogger.ERROR, "Class '" + _xmlattr_req_Class + "' not found.");
		else
		{
			try
			{
				_type.getConstructor();
			}
			catch (NoSuchMethodException e)
			{
				iErrors.logMessage(this, "Class", IValidityLogger.ERROR, "Class '" + _xmlattr_req_Class + "' has no public no-argument constructor.");
			}
		}
	}

	public String getName()
	{
		return _xmlattr_req_Name;
	}

	/**
	 * @return the bean's class, or null when it cannot be loaded
	 */
	public Class getType()
	{
		// loaded again when Class changes (the editor sets it on this same instance)
		if (_type != null && !_type.getName().equals(_xmlattr_req_Class))
			_type = null;
		// On a load failure the cache stays null, so the next call tries again.
		if (_type == null && _xmlattr_req_Class != null)
		{
			try
			{
				_type = Class.forName(_xmlattr_req_Class);
			}
			catch (ClassNotFoundException e)
			{
				return null;
			}
		}
		return _type;
	}

	public Type getGenericType()
	{
		return getType();
	}

	public Object getObject(HttpServletRequest iRequest) throws Exception
	{
		String key = "Bricks.Bean." + _xmlattr_req_Name;
		Object o;
		// No lock in this branch, unlike the page context, session and instance branches below.
		if (_xmlattr_opt_Scope == Scope.Request)
		{
			if ((o = iRequest.getAttribute(key)) == null)
				iRequest.setAttribute(key, o = getType().newInstance());
			return o;
		}
		if (_xmlattr_opt_Scope == Scope.PageContext)
		{
			IPageContext ctx = BricksSessionImpl.getSession(iRequest).getCurrentPageContext();
			// Locking the shared context here, and the session below, keeps two concurrent
			// requests from each creating and storing an instance.
			synchronized (ctx)
			{
				if ((o = ctx.getAttribute(key)) == null)
					ctx.setAttribute(key, o = getType().newInstance());
				return o;
			}
		}
		if (_xmlattr_opt_Scope == Scope.Session)
		{
			HttpSession session = iRequest.getSession();
			synchronized (session)
			{
				if ((o = session.getAttribute(key)) == null)
					session.setAttribute(key, o = getType().newInstance());
				return o;
			}
		}
		synchronized (this)
		{
			if (_applicationInstance == null)
				_applicationInstance = getType().newInstance();
			return _applicationInstance;
		}
	}
}
