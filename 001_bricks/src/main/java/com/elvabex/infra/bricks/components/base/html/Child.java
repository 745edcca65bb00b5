/*
 * Holds an ID string and a view, neither of which is assigned in this class; checkThisNode is
 * empty, so the class adds no validation of its own.
 */
package com.elvabex.infra.bricks.components.base.html;

import com.elvabex.infra.xmlmapping.interfaces.IValidityLogger;
import com.elvabex.infra.xmlmapping.interfaces.IXmlObject;

public class Child implements IXmlObject {
    private String _xmlattr_req_ID;
    private IView _xmlcollect_req_view;
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void checkThisNode(final Object iValidSupport, final IValidityLogger iErrors) {
    }

    /**
     * @return the ID
     */
    public String getID() {
        return _xmlattr_req_ID;
    }

    /**
     * @return the view
     */
    public IView getView() {
        // Returns whatever view was stored, possibly null if none was set.
        return _xmlcollect_req_view;
    }
}
