/*
 * Abstract page model filled from XML, with a required name and an optional frame name, title and
 * context. servePage runs the preRender hook, then hands the page to the application's frame of
 * that name for output. Bean lookups ask the page context first, which knows its input parameters.
 * Names the context does not declare fall back to the parent provider.
 */
package com.elvabex.infra.bricks.components.base.page;

import com.elvabex.infra.bricks.components.base.Application;
import com.elvabex.infra.bricks.components.base.html.Frame;
import com.elvabex.infra.bricks.components.base.msg.IMessage;
import com.elvabex.infra.bricks.components.base.page.ctx.IPageContextDef;
import com.elvabex.infra.bricks.components.base.page.ctx.PageContextDef;
import com.elvabex.infra.bricks.components.interfaces.BaseBeanProvider;

import java.lang.reflect.Type;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A named page, served through a frame of the application. Bindings in the page see the beans of
 * its context before the application's.
 */
public abstract class BasePage extends BaseBeanProvider implements IPage {

    private Application     _xmlroot;
    private String          _xmlattr_req_Name;
    private String          _xmlattr_opt_Frame;
    private IMessage        _xmlnode_opt_Title;
    private IPageContextDef _xmlnode_opt_Context;
    /**
     * This shared fallback is used when no Context node is declared. It has no input parameters,
     * so every bean lookup through it goes to the parent.
     */
    private IPageContextDef _defaultContext = new PageContextDef();

    public String getName() {
        return _xmlattr_req_Name;
    }

    public String getTitle(HttpServletRequest iRequest) throws Exception {
        // Without a Title node the page name is the title, so a page named Home gets the title
        // Home.
        return _xmlnode_opt_Title == null ? _xmlattr_req_Name : _xmlnode_opt_Title.getMessage(iRequest);
    }

    public String getFrameName() {
        return _xmlattr_opt_Frame;
    }

    /**
     * @return the declared context, or a context with no input parameter
     */
    public IPageContextDef getContextDef() {
        return _xmlnode_opt_Context == null ? _defaultContext : _xmlnode_opt_Context;
    }

    /**
     * Hook for subclasses, run before the frame renders; it does nothing here.
     */
    public void preRender(HttpServletRequest iRequest) throws Exception {
    }

    public void servePage(HttpServletRequest iRequest, HttpServletResponse iResponse) throws Exception {
        preRender(iRequest);
        // The frame is looked up on each call by the Frame attribute, which is null when no
        // attribute was set.
        Frame.serve(_xmlroot.getFrame(getFrameName()), this, iRequest, iResponse);
    }

    public Type getBeanGenericType(String iName) throws UnresolvedBeanError {
        Type t = getContextDef().getBeanGenericType(iName);
        return t != null ? t : getParentBeanGenericType(iName);
    }

    public Class getBeanType(String iName) throws UnresolvedBeanError {
        Class c = getContextDef().getBeanType(iName);
        return c != null ? c : getParentBeanType(iName);
    }

    public Object getBeanValue(HttpServletRequest iRequest, String iName) throws Exception {
        // The type test decides who owns the name. A declared context parameter whose request
        // value is null still hides a parent bean of the same name, because its value is returned
        // without falling back.
        if (getContextDef().getBeanType(iName) != null)
            return getContextDef().getBeanValue(iRequest, iName);
        return getParentBeanValue(iRequest, iName);
    }
}
