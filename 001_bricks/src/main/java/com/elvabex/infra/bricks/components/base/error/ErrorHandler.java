package com.elvabex.infra.bricks.components.base.error;

import com.elvabex.infra.bricks.components.base.html.Frame;
import com.elvabex.infra.bricks.components.interfaces.IFrameContent;
import com.elvabex.infra.bricks.session.BricksSession;
import com.elvabex.infra.xmlmapping.interfaces.IValidityLogger;
import com.elvabex.infra.xmlmapping.interfaces.IXmlObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Content of the Error page: renders the error that the request carries. Works with no XML field
 * set, as the Application's default handler.
 */
public abstract class ErrorHandler implements IXmlObject, IFrameContent {

    /** Request attribute holding the error being shown. */
    public static final String ERROR_ATTR_NAME = "javax.servlet.error.exception";

    /** Request attribute forcing the URL to go to after the error. */
    public static final String NEXT_URL_ATTR_NAME = "Bricks.Error.NextUrl";

    protected Log logger = LogFactory.getLog(getClass());

    public void checkThisNode(Object iValidSupport, IValidityLogger iErrors) {
    }

    public Throwable getError(HttpServletRequest iRequest) {
        return (Throwable) iRequest.getAttribute(ERROR_ATTR_NAME);
    }

    /**
     * @return the next URL forced on the request, or null
     */
    public String getNextUrl(HttpServletRequest iRequest) {
        return (String) iRequest.getAttribute(NEXT_URL_ATTR_NAME);
    }

    /**
     * @return null: the application's first frame
     */
    public String getFrameName() {
        return null;
    }

    public void servePage(HttpServletRequest iRequest, HttpServletResponse iResponse) throws Exception {
        preRender(iRequest);
        Frame.serve(BricksSession.getSession(iRequest).getApplication().getFrame(getFrameName()), this, iRequest, iResponse);
    }
}
