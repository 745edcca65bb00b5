/*
 * Holds one named boolean rule from the XML configuration; Application finds rules by name through
 * getName and getBoolExpr, and checkThisNode adds no checks of its own.
 */
package com.elvabex.infra.bricks.components.base;

import com.elvabex.infra.bricks.components.base.boolexpr.IBoolExpr;
import com.elvabex.infra.xmlmapping.interfaces.IValidityLogger;
import com.elvabex.infra.xmlmapping.interfaces.IXmlObject;

public class RuleDefinition implements IXmlObject {

    private String _xmlattr_req_Name;
    private IBoolExpr _xmlcollect_req_expr;

    public void checkThisNode(java.lang.Object iValidSupport, IValidityLogger iErrors) {
    }

    public String getName() {
        return _xmlattr_req_Name;
    }

    public IBoolExpr getBoolExpr() {
        return _xmlcollect_req_expr;
    }
}
