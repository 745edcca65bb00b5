package com.elvabex.infra.bricks.components.base.param;

import com.elvabex.infra.xmlmapping.interfaces.IValidityLogger;
import com.elvabex.infra.xmlmapping.interfaces.IXmlObject;

/**
 * Descripteur de paramètre d'URL.
 */
public class UrlParameterDef implements IXmlObject {

    @Override
    public void checkThisNode(Object iValidSupport, IValidityLogger iErrors) {
    }

    /**
     * This is the only state held; no value or default is kept with the name.
     */
    private String _xmlattr_req_Name;

    /**
     * Retourne le nom du paramètre.
     * 
     * @return String
     */
    public String getName() {
        return _xmlattr_req_Name;
    }

}
