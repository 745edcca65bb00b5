/*
 * Validator that rejects a missing value: null, and for Strings the empty string, add the
 * "validator.null" localized error for the item, whatever the value's type.
 */
package com.elvabex.infra.bricks.components.base.validation;

import com.elvabex.infra.bricks.validation.LocalizedMessage;
import com.elvabex.infra.bricks.validation.ValidationErrors;
import com.elvabex.infra.xmlmapping.interfaces.IValidityLogger;
import com.elvabex.infra.xmlmapping.interfaces.IXmlObject;

public class Mandatory implements IXmlObject, IValidator {

    @Override
    public void checkThisNode(Object iValidSupport, IValidityLogger iErrors) {
    }

    @Override
    public boolean isTypeValid(Class iClass) {
        // S'applique à tous les types
        return true;
    }

    @Override
    public void checkValidity(String iItemId, Object iValue, ValidationErrors iValidation) {
        if (iValue == null) {
            iValidation.addItemError(iItemId,new LocalizedMessage("validator.null","bricks"));
            // Return here so a null value yields exactly one error and never reaches the String
            // check.
            return;
        }
        // Whitespace-only text such as " " has length 1 and passes; any other non-null value
        // passes too.
        if (iValue instanceof String) {
            if (((String) iValue).length() == 0) {
                iValidation.addItemError(iItemId,new LocalizedMessage("validator.null","bricks"));
            }
        }
    }
}
