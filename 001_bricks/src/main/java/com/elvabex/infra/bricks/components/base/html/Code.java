/*
 * Carries an optional language and a body of text, which getHTML exposes; checkThisNode is empty,
 * so nothing is validated here.
 */
package com.elvabex.infra.bricks.components.base.html;

import com.elvabex.infra.xmlmapping.interfaces.IValidityLogger;
import com.elvabex.infra.xmlmapping.interfaces.IXmlObject;

public class Code implements IXmlObject {
    private String _xmlattr_opt_Lang;
    private String _xmlcontent;
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void checkThisNode(final Object iValidSupport, final IValidityLogger iErrors) {
    }

    /**
     * @return HTML the HTML Code to render
     */
    public String getHTML() {
        // The content is returned unchanged, with no HTML encoding applied in this class.
        return _xmlcontent;
    }

    /**
     * @return the language
     */
    public String getLanguage() {
        return _xmlattr_opt_Lang;
    }
}
