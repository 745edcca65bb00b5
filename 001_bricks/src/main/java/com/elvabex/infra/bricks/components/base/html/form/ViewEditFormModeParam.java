/*
 * URL parameter that carries a form's display mode. The name is the form ID with ".mode" appended,
 * and the value is fixed by the EditMode attribute rather than taken from the request.
 */
package com.elvabex.infra.bricks.components.base.html.form;

import com.elvabex.infra.bricks.components.base.param.IUrlParameter;
import com.elvabex.infra.xmlmapping.interfaces.IValidityLogger;
import com.elvabex.infra.xmlmapping.interfaces.IXmlObject;

import javax.servlet.http.HttpServletRequest;

public class ViewEditFormModeParam implements IXmlObject, IUrlParameter {
    private String _xmlattr_req_FormID;
    private boolean _xmlattr_req_EditMode;
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void checkThisNode(final Object iValidSupport, final IValidityLogger iErrors) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        // For FormID "userForm" the parameter name is "userForm.mode".
        return _xmlattr_req_FormID + ".mode"; //$NON-NLS-1$
    }
  
    /**
     * {@inheritDoc}
     */
    @Override
    public String getValue(final HttpServletRequest iRequest) throws Exception {
        // The request is ignored; true yields "edit" and false yields "view".
        return _xmlattr_req_EditMode ? "edit" : "view"; //$NON-NLS-1$ //$NON-NLS-2$
    }
}
