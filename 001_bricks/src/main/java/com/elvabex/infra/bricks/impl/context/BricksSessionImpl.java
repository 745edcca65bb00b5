/*
 * Per-user framework state, stored as one HttpSession attribute and holding the application,
 * locale configuration and current page context. A per-thread stack of requests lets any code find
 * the request in progress. enterRequest pushes a request and exitRequest pops one, so each enter
 * needs a matching exit; otherwise a reused thread keeps stale requests.
 */
package com.elvabex.infra.bricks.impl.context;

import com.elvabex.infra.bricks.components.base.Application;
import com.elvabex.infra.bricks.session.BricksSession;
import com.elvabex.infra.bricks.session.ILocaleConfig;
import com.elvabex.infra.bricks.session.IPageContext;

import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Session kept in the HttpSession; the requests being served are kept per thread.
 */
public class BricksSessionImpl extends BricksSession {

	private static final String SESSION_ATTR_NAME = "Bricks.Session";

	/** Requests entered by this thread, the innermost first (a forward nests a request in another). */
	private static ThreadLocal<LinkedList<HttpServletRequest>> _requests = new ThreadLocal<LinkedList<HttpServletRequest>>() {
		@Override
		protected LinkedList<HttpServletRequest> initialValue() {
			return new LinkedList<HttpServletRequest>();
		}
	};

	private Application _application;
	private ILocaleConfig _localeConfig;
	private IPageContext _currentPageContext;

	public BricksSessionImpl(Application iApplication) {
		_application = iApplication;
	}

	public static void enterRequest(HttpServletRequest iRequest, HttpServletResponse iResponse) {
		// addFirst makes the newest request the head, which is what getCurrentRequest peeks at.
		_requests.get().addFirst(iRequest);
	}

	public static void exitRequest() {
		// Popping an empty stack is skipped, so an extra exit does nothing.
		if (!_requests.get().isEmpty())
			_requests.get().removeFirst();
	}

	public static HttpServletRequest getCurrentRequest() {
		// peekFirst gives null when no request was entered on this thread.
		return _requests.get().peekFirst();
	}

	public static BricksSessionImpl getSession(HttpServletRequest iRequest) {
		// getSession(false) checks without creating an HTTP session. Only when one exists does
		// getSession() read it, and a session without the attribute still gives null.
		if (iRequest.getSession(false) == null)
			return null;
		return (BricksSessionImpl) iRequest.getSession().getAttribute(SESSION_ATTR_NAME);
	}

	public static void setSession(HttpServletRequest iRequest, BricksSessionImpl iSession) {
		// getSession() creates the HTTP session when there is none yet.
		iRequest.getSession().setAttribute(SESSION_ATTR_NAME, iSession);
	}

	@Override
	public Application getApplication() {
		return _application;
	}

	@Override
	public ILocaleConfig getLocaleConfig() {
		return _localeConfig;
	}

	public void setLocaleConfig(ILocaleConfig iLocaleConfig) {
		_localeConfig = iLocaleConfig;
	}

	public IPageContext getCurrentPageContext() {
		return _currentPageContext;
	}

	public void setCurrentPageContext(IPageContext iPageContext) {
		_currentPageContext = iPageContext;
	}
}
