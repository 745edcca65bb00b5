/*
 * Adapter that lets a Bricks IMessage serve as an IValidationMessage, forwarding each request to
 * the wrapped message so its text is resolved per request.
 */
package com.elvabex.infra.bricks.components.base.validation;

import com.elvabex.infra.bricks.components.base.msg.IMessage;
import com.elvabex.infra.bricks.validation.IValidationMessage;

import javax.servlet.http.HttpServletRequest;

public class BricksMessage implements IValidationMessage {

    private IMessage _msg;

    public BricksMessage(IMessage iMsg) {
        _msg = iMsg;
    }

    @Override
    public String getMessage(HttpServletRequest iRequest) {
        return _msg.getMessage(iRequest);
    }

}
