package com.elvabex.infra.bricks.error;

import javax.servlet.http.HttpServletRequest;

/**
 * An error (implemented by a Throwable) that knows how it is shown to the user.
 */
public interface IError {

	/**
	 * @return 0 for a message-only error, 1 for a technical error (logged)
	 */
	short getType();

	String getTitle(HttpServletRequest iRequest);

	String getMessage(HttpServletRequest iRequest);

	/**
	 * @return the URL to go to after the error, or null
	 */
	String getNextUrl();
}
