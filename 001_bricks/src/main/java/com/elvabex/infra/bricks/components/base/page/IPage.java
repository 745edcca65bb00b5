/*
 * Contract for a page: frame content that is also an XML substitution-group member and importable.
 * It adds a preparation step before rendering, a name, and a context definition telling how the
 * page is tied to session keys.
 */
package com.elvabex.infra.bricks.components.base.page;

import com.elvabex.infra.bricks.components.base.page.ctx.IPageContextDef;
import com.elvabex.infra.bricks.components.interfaces.IFrameContent;
import com.elvabex.infra.xmlmapping.interfaces.IXmlImportable;
import com.elvabex.infra.xmlmapping.interfaces.IXmlSubstitutionGroup;

import javax.servlet.http.HttpServletRequest;

/**
 * Interface définissant une page.
 */
public interface IPage extends IFrameContent, IXmlSubstitutionGroup, IXmlImportable {

    void preRender(HttpServletRequest iRequest) throws Exception;

    IPageContextDef getContextDef();

    /**
     * Retourne le nom de la page.
     * 
     * @return String
     */
    String getName();
}
