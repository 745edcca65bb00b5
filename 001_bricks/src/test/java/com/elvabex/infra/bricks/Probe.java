package com.elvabex.infra.bricks;

import com.elvabex.infra.bricks.components.base.Application;
import com.elvabex.infra.bricks.components.base.html.IView;
import com.elvabex.infra.xmlmapping.interfaces.IValidityLogger;
import com.elvabex.infra.xmlmapping.interfaces.IXmlObject;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A test view registered as a request handler under its ID; it fails to render when Fail is set.
 */
public class Probe implements IView, IXmlObject {

    private Application _xmlroot;
    private String _xmlattr_req_ID;
    private boolean _xmlattr_opt_Fail;

    public void checkThisNode(Object iValidSupport, IValidityLogger iErrors) {
        _xmlroot.registerRequestHandler(_xmlattr_req_ID, this);
    }

    public void preRender(HttpServletRequest iRequest) {
    }

    public void render(HttpServletRequest iRequest, HttpServletResponse iResponse) throws Exception {
        if (_xmlattr_opt_Fail)
            throw new IllegalStateException("Probe failure", new IllegalArgumentException("root cause"));
        iResponse.getWriter().print("<p>probe:" + iRequest.getAttribute("probe") + "</p>");
    }

    public void mark(HttpServletRequest iRequest, HttpServletResponse iResponse) {
        iRequest.setAttribute("probe", "marked");
    }

    public void ping(HttpServletRequest iRequest, HttpServletResponse iResponse) throws Exception {
        iResponse.getWriter().print("pong");
    }

    /** A bean counting its instances. */
    public static class Counter {
        private static int count;
        private final int serial = next();

        private static synchronized int next() {
            return ++count;
        }

        public int getSerial() {
            return serial;
        }

        public List<Counter> getRows() {
            return java.util.Collections.singletonList(this);
        }
    }
}
