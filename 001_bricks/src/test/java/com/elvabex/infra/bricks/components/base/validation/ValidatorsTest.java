/*
 * Runs single validators over lists of values and compares how many messages each value gets. The
 * counts are read from a ValidationErrors in which every value has its own item name.
 */
package com.elvabex.infra.bricks.components.base.validation;

import static org.junit.Assert.assertEquals;

import com.elvabex.infra.bricks.validation.ValidationErrors;

import org.junit.Test;

public class ValidatorsTest {

    /** @return the number of messages the validator gives each value, in order */
    static String check(IValidator iValidator, Object... iValues) {
        // One ValidationErrors collects all values, but each value is checked under its own name
        // item0, item1 and so on, so the counts never add up across values.
        ValidationErrors errors = new ValidationErrors();
        String counts = "";
        for (int i = 0; i < iValues.length; i++) {
            iValidator.checkValidity("item" + i, iValues[i], errors);
            // Each count is appended as digits, so "1100" means one message for each of the first
            // two values and none for the last two.
            counts += errors.getItemErrors("item" + i).size();
        }
        return counts;
    }

    @Test
    public void mandatoryRefusesNullAndTheEmptyString() {
        assertEquals("1100", check(new Mandatory(), null, "", " ", new java.util.Date()));
    }

    @Test
    public void emailRefusesAnyOtherNonEmptyString() {
        // Only "jo@mail" is refused: the empty string, null and an Integer all get no message, and
        // neither does a long top-level domain.
        assertEquals("010000", check(new Email(), "jo.doe@mail.com", "jo@mail", "", null, Integer.valueOf(1), "jo@lists.mail.museum"));
    }
}
