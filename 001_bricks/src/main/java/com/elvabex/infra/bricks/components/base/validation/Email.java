/*
 * Validator that checks a String value against an e-mail pattern and adds a localized error for
 * the item when it does not match. Null, empty and non-String values pass, so emptiness has to be
 * enforced by another validator.
 */
package com.elvabex.infra.bricks.components.base.validation;

import com.elvabex.infra.bricks.validation.LocalizedMessage;
import com.elvabex.infra.bricks.validation.ValidationErrors;
import com.elvabex.infra.xmlmapping.interfaces.IValidityLogger;
import com.elvabex.infra.xmlmapping.interfaces.IXmlObject;

import java.util.regex.Pattern;

public class Email implements IXmlObject, IValidator {

    private static Pattern EMAIL_RE = Pattern.compile("[a-zA-Z0-9_\\-\\.]+@([a-zA-Z0-9-]+[.])*[a-zA-Z0-9-]{2,}[.][a-zA-Z]{2,}");

    @Override
    public void checkThisNode(Object iValidSupport, IValidityLogger iErrors) {
    }

    @Override
    public boolean isTypeValid(Class iClass) {
        // S'applique pour les Strings uniquement
        return iClass == String.class;
    }

    @Override
    public void checkValidity(String iItemId, Object iValue, ValidationErrors iValidation) {
        if (iValue == null) return;
        if (iValue instanceof String) {
            if (((String) iValue).length() == 0) {
                return;  // Les contraintes de vide sont à gérer ailleurs.
            } else {
                if (!EMAIL_RE.matcher((String) iValue).matches()) {
                    iValidation.addItemError(iItemId,new LocalizedMessage("validator.email.not_an_email","bricks"));
                }
            }
        }
    }
}
