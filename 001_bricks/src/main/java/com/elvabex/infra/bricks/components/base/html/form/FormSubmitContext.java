package com.elvabex.infra.bricks.components.base.html.form;

import com.elvabex.infra.bricks.validation.ValidationErrors;

/**
 * Each instance owns its ValidationErrors. The getter returns that same object, so errors added
 * through it stay with this submission.
 */
public class FormSubmitContext {
    private ValidationErrors validationErrors = new ValidationErrors();
    private String action;

    /**
     * @param iAction i action
     */
    public FormSubmitContext(final String iAction) {
        action = iAction;
    }

    /**
     * @return action 
     */
    public String getAction() {
        return action;
    }

    /**
     * @return validationErrors
     */
    public ValidationErrors getValidationErrors() {
        return validationErrors;
    }

    /**
     * @return true if the action is "submit"
     */
    public boolean isSubmitAction() {
        // Case-sensitive match; a null action gives false.
        return "submit".equals(action); //$NON-NLS-1$
    }

}
