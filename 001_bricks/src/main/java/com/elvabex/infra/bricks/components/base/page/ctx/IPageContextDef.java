package com.elvabex.infra.bricks.components.base.page.ctx;

import com.elvabex.infra.bricks.components.base.param.UrlParameterDef;
import com.elvabex.infra.bricks.components.interfaces.IBeanProvider;
import com.elvabex.infra.bricks.session.IPageContext;
import com.elvabex.infra.xmlmapping.interfaces.IXmlSubstitutionGroup;

import java.lang.reflect.Type;

import javax.servlet.http.HttpServletRequest;

/**
 * Information décrivant comment associer une page à des clés de session.
 */
public interface IPageContextDef extends IXmlSubstitutionGroup {

    /**
     * Extrait le contexte de la requête HTTP.
     * 
     * @param iRequest HttpServletRequest
     * @return IPageContext
     */
    IPageContext extractContext(HttpServletRequest iRequest);

    void load(HttpServletRequest iRequest) throws Exception;

    void quit(HttpServletRequest iRequest) throws Exception;

    /**
     * Each entry carries only a parameter name, no value.
     */
    UrlParameterDef[] getInputParameters();

    boolean isAuthorized(HttpServletRequest iRequest);

    /**
     * These three have the same signatures as the IBeanProvider methods, so a page context
     * resolves names the way a bean provider does.
     */
    Type getBeanGenericType(String iName) throws IBeanProvider.UnresolvedBeanError;

    Class getBeanType(String iName) throws IBeanProvider.UnresolvedBeanError;

    Object getBeanValue(HttpServletRequest iRequest, String iName) throws Exception;

}
