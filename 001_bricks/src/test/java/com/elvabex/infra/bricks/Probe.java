package com.elvabex.infra.bricks;

import com.elvabex.infra.bricks.components.base.Application;
import com.elvabex.infra.bricks.components.base.html.CssStyleSheet;
import com.elvabex.infra.bricks.components.base.html.IFrame;
import com.elvabex.infra.bricks.components.base.html.IView;
import com.elvabex.infra.xmlmapping.interfaces.IValidityLogger;
import com.elvabex.infra.xmlmapping.interfaces.IXmlObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Test component holding the components under test, as a view of a page or as a frame (outside
 * any page). Registered as request handler under its Name: its method 'run' hands its components
 * and the request to the test's {@link #call}, and prints what the call returns (if not null: the
 * page is then not served).
 */
public class Probe implements IXmlObject, IView, IFrame {

    public interface Call {
        Object run(IXmlObject[] iItems, HttpServletRequest iRequest, HttpServletResponse iResponse) throws Exception;
    }

    public static Call call;

    private Application _xmlroot;
    private String _xmlattr_req_Name;
    private IXmlObject[] _xmlcollect_0_unb_Items;

    public void checkThisNode(Object iValidSupport, IValidityLogger iErrors) {
        _xmlroot.registerRequestHandler(_xmlattr_req_Name, this);
    }

    public void run(HttpServletRequest iRequest, HttpServletResponse iResponse) throws Exception {
        Object result = call.run(_xmlcollect_0_unb_Items, iRequest, iResponse);
        if (result != null) {
            iResponse.setContentType("text/plain;charset=UTF-8");
            iResponse.getWriter().print(result);
            iResponse.flushBuffer();
        }
    }

    public String getName() {
        return _xmlattr_req_Name;
    }

    public CssStyleSheet[] getStyleSheets() {
        return null;
    }

    public void preRender(HttpServletRequest iRequest) {
    }

    public void render(HttpServletRequest iRequest, HttpServletResponse iResponse) {
    }
}
