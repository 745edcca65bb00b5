package com.elvabex.infra.bricks.validation;

import javax.servlet.http.HttpServletRequest;

/**
 * This interface for providing a dynamic message to be used as an error
 * message. The getMessage method
 * is called when the error message is rendered. Implementing classes are able
 * to compute dynamically the message displayed at render time.
 */
public interface IValidationMessage {

	/**
	 * Called to provide the message to be displayed in an error message . This
	 * method is called at render time.
	 * 
	 * @param iRequest the request associated to the current page.
	 * @return the the current message value to be displayed as an error message.
	 */
	public String getMessage(HttpServletRequest iRequest);
}
