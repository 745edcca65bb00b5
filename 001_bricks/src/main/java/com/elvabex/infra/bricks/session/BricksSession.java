package com.elvabex.infra.bricks.session;

import com.elvabex.infra.bricks.components.base.Application;
import com.elvabex.infra.bricks.impl.context.BricksSessionImpl;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * The framework's state of one user.
 */
public abstract class BricksSession {

	/**
	 * @return the session of the request's user, or null when none was started
	 */
	public static BricksSession getSession(HttpServletRequest iRequest) {
		return BricksSessionImpl.getSession(iRequest);
	}

	/**
	 * @return the request being served by this thread, or null
	 */
	public static HttpServletRequest getCurrentRequest() {
		return BricksSessionImpl.getCurrentRequest();
	}

	public abstract ILocaleConfig getLocaleConfig();

	public abstract Application getApplication();

	public Locale getLocale() {
		return getLocaleConfig() == null ? null : getLocaleConfig().getLocale();
	}
}
