/*
 * Exposes a single file value for a stylesheet reference; checkThisNode is empty, so the value is
 * not checked here.
 */
package com.elvabex.infra.bricks.components.base.html;

import com.elvabex.infra.xmlmapping.interfaces.IValidityLogger;
import com.elvabex.infra.xmlmapping.interfaces.IXmlObject;

public class CssStyleSheet implements IXmlObject {
    private String _xmlattr_req_File;

    /**
     * {@inheritDoc}
     */
    @Override
    public void checkThisNode(final Object iValidSupport, final IValidityLogger iErrors) {
    }

    /**
     * @return the file
     */
    public String getFile() {
        return _xmlattr_req_File;
    }
}
