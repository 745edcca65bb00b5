/*
 * Defines a page's context by its declared input parameters. extractContext captures their request
 * values in a PageContext, and two contexts are the same when they share this definition and hold
 * equal values. load clears the new flag and quit removes every attribute, both acting on the
 * session's current context. Each input parameter also resolves as a String bean whose value is
 * read from the request.
 */
package com.elvabex.infra.bricks.components.base.page.ctx;

import com.elvabex.infra.bricks.components.base.param.UrlParameterDef;
import com.elvabex.infra.bricks.impl.context.BricksSessionImpl;
import com.elvabex.infra.bricks.session.IPageContext;
import com.elvabex.infra.xmlmapping.interfaces.IValidityLogger;
import com.elvabex.infra.xmlmapping.interfaces.IXmlObject;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

/**
 * A page context is the page's input parameters with their values in the request: the same values
 * give the same context, and its attributes (the PageContext-scoped beans) live as long as it.
 */
public class PageContextDef implements IXmlObject, IPageContextDef {

    private UrlParameterDef[] _xmlnode_0_unb_InputParameters;

    public void checkThisNode(Object iValidSupport, IValidityLogger iErrors) {
    }

    public UrlParameterDef[] getInputParameters() {
        // An absent node gives a fresh empty array, so callers can loop without a null check.
        return _xmlnode_0_unb_InputParameters == null ? new UrlParameterDef[0] : _xmlnode_0_unb_InputParameters;
    }

    public IPageContext extractContext(HttpServletRequest iRequest) {
        UrlParameterDef[] params = getInputParameters();
        String[] values = new String[params.length];
        // Values line up by index with the parameter definitions, and a parameter absent from the
        // request stays null.
        for (int i = 0; i < params.length; i++)
            values[i] = iRequest.getParameter(params[i].getName());
        return new PageContext(values);
    }

    /**
     * A new context starts with no attribute.
     */
    public void load(HttpServletRequest iRequest) throws Exception {
        ((PageContext) BricksSessionImpl.getSession(iRequest).getCurrentPageContext())._new = false;
    }

    /**
     * The context left drops its attributes.
     */
    public void quit(HttpServletRequest iRequest) throws Exception {
        // getSession returns null for a request without an HTTP session, so this needs a started
        // session with a current context.
        IPageContext ctx = BricksSessionImpl.getSession(iRequest).getCurrentPageContext();
        // getAttributeNames enumerates a copy, so removing attributes inside the loop does not
        // disturb it.
        for (Enumeration names = ctx.getAttributeNames(); names.hasMoreElements();)
            ctx.removeAttribute((String) names.nextElement());
    }

    public boolean isAuthorized(HttpServletRequest iRequest) {
        return true;
    }

    /**
     * Linear search by exact name; if names repeat, the first match wins.
     */
    private int indexOf(String iName) {
        UrlParameterDef[] params = getInputParameters();
        for (int i = 0; i < params.length; i++)
            if (params[i].getName().equals(iName))
                return i;
        return -1;
    }

    public Type getBeanGenericType(String iName) {
        return getBeanType(iName);
    }

    /**
     * Each input parameter is a String bean.
     */
    public Class getBeanType(String iName) {
        // A declared name gives String even when its value is null, and an undeclared name gives
        // null so that the caller falls back elsewhere.
        return indexOf(iName) < 0 ? null : String.class;
    }

    public Object getBeanValue(HttpServletRequest iRequest, String iName) throws Exception {
        // Reads the live request rather than the values captured in a PageContext.
        return indexOf(iName) < 0 ? null : iRequest.getParameter(iName);
    }

    private class PageContext implements IPageContext {
        private String[] _values;
        /**
         * A Hashtable rejects null keys and values, so setAttribute with a null value throws
         * NullPointerException.
         */
        private Hashtable<String, Object> _attributes = new Hashtable<String, Object>();
        /**
         * Stays true until load runs while this is the session's current context.
         */
        private boolean _new = true;

        PageContext(String[] iValues) {
            _values = iValues;
        }

        public boolean isSameContext(IPageContext iPageCtx) {
            // Definitions are compared by identity. Arrays.equals treats nulls at the same index
            // as equal, so ["7", null] matches ["7", null] but not ["7", ""].
            return iPageCtx instanceof PageContext && iPageCtx.getContextDef() == getContextDef()
                    && Arrays.equals(_values, ((PageContext) iPageCtx)._values);
        }

        public void setAttribute(String iName, Object iValue) {
            _attributes.put(iName, iValue);
        }

        public Object getAttribute(String iName) {
            return _attributes.get(iName);
        }

        public void removeAttribute(String iName) {
            _attributes.remove(iName);
        }

        public Enumeration getAttributeNames() {
            return new Hashtable<String, Object>(_attributes).keys();
        }

        public String getInputParameter(String iName) {
            int i = indexOf(iName);
            // Returns the captured value, unlike getBeanValue, which reads the current request.
            return i < 0 ? null : _values[i];
        }

        public IPageContextDef getContextDef() {
            return PageContextDef.this;
        }

        public boolean isNew() {
            return _new;
        }
    }
}
