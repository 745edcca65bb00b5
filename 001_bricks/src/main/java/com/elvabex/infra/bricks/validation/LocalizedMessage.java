/*
 * Keeps a key, a provider name and optional arguments, and resolves the text only when asked,
 * through the session's application and locale.
 */
package com.elvabex.infra.bricks.validation;

import com.elvabex.infra.bricks.session.BricksSession;

import javax.servlet.http.HttpServletRequest;

/**
 * A validation message read from a message provider of the application, in the session locale.
 */
public class LocalizedMessage implements IValidationMessage {

	private String _key;
	private String _provider;
	private Object[] _args;

	public LocalizedMessage(String iKey, String iProvider) {
		this(iKey, iProvider, null);
	}

	public LocalizedMessage(String iKey, String iProvider, Object[] iArgs) {
		_key = iKey;
		_provider = iProvider;
		_args = iArgs;
	}

	public String getMessage(HttpServletRequest iRequest) {
		BricksSession session = BricksSession.getSession(iRequest);
		// getSession returns null for a request without a framework session, so one must exist. A
		// null locale is passed to the provider unchanged.
		return session.getApplication().getMessageProvider(_provider).getMessage(session.getLocale(), _key, _args);
	}
}
