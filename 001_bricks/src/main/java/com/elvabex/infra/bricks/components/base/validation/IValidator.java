/*
 * Contract for validators: isTypeValid says which value class a validator accepts, and
 * checkValidity records any error for the item id in the given ValidationErrors.
 */
package com.elvabex.infra.bricks.components.base.validation;

import com.elvabex.infra.bricks.validation.ValidationErrors;
import com.elvabex.infra.xmlmapping.interfaces.IXmlSubstitutionGroup;

/**
 * Interface définissant un validateur.
 */
public interface IValidator extends IXmlSubstitutionGroup {

    boolean isTypeValid(Class iClass);

    void checkValidity(String iItemId,Object iValue,ValidationErrors iValidation);

}
