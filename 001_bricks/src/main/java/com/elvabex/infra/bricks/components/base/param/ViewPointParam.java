/*
 * URL parameter whose value is the full URL of the current request, rebuilt on every getValue
 * call, so a link can carry a pointer back to the view that produced it. The name is the only
 * mapped value the shown code reads.
 */
package com.elvabex.infra.bricks.components.base.param;

import com.elvabex.infra.bricks.components.base.Application;
import com.elvabex.infra.bricks.util.BricksUrlBuilder;
import com.elvabex.infra.xmlmapping.interfaces.IValidityLogger;
import com.elvabex.infra.xmlmapping.interfaces.IXmlObject;

import javax.servlet.http.HttpServletRequest;

/**
 * Paramètre d'URL pointant vers la vue courante.
 */
public class ViewPointParam implements IUrlParameter, IXmlObject {

    @Override
    public void checkThisNode(Object iValidSupport, IValidityLogger iErrors) {
    }

    private Application _xmlroot;
    private String      _xmlattr_req_Name;

    @Override
    public String getName() {
        return _xmlattr_req_Name;
    }

    @Override
    public String getValue(HttpServletRequest iRequest) throws Exception {
        // L'URL est reconstruite à partir de la requête courante
        BricksUrlBuilder url = BricksUrlBuilder.copyFromRequest(iRequest, true);

        // getCharacterEncoding returns null when the request declared no encoding, and that null
        // is passed to toUrl as is.
        return url.toUrl(iRequest.getCharacterEncoding(), false);
    }
}
