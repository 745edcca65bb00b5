/*
 * URL parameter whose name comes from an XML attribute and whose value is computed on each request
 * by invoking a binding, then turned into text with String.valueOf.
 */
package com.elvabex.infra.bricks.components.base.param;

import com.elvabex.infra.bricks.components.base.binding.IBinding;
import com.elvabex.infra.xmlmapping.interfaces.IValidityLogger;
import com.elvabex.infra.xmlmapping.interfaces.IXmlObject;

import javax.servlet.http.HttpServletRequest;

/**
 * Un paramètre d'URL obtenu en évaluant un binding.
 */
public class DynParam implements IUrlParameter, IXmlObject {

    @Override
    public void checkThisNode(Object iValidSupport, IValidityLogger iErrors) {
    }

    private String   _xmlattr_req_Name;
    private IBinding _xmlcollect_req_value;

    @Override
    public String getName() {
        return _xmlattr_req_Name;
    }

    @Override
    public String getValue(HttpServletRequest iRequest) throws Exception {
        Object ret = _xmlcollect_req_value.invoke(iRequest);
        // A null binding result must stay null, because String.valueOf on a null Object would
        // return the four-character text "null".
        if (ret == null) return null;
        return String.valueOf(ret);
    }

}
