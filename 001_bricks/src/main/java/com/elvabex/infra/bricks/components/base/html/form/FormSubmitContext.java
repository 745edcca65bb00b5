package com.elvabex.infra.bricks.components.base.html.form;

import com.elvabex.infra.bricks.components.base.binding.IBinding;
import com.elvabex.infra.bricks.validation.ValidationErrors;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Each instance owns its ValidationErrors. The getter returns that same object, so errors added
 * through it stay with this submission.
 */
public class FormSubmitContext {
    private ValidationErrors validationErrors = new ValidationErrors();
    private String action;
    private List<Object[]> values = new ArrayList<Object[]>();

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
     * Keeps a valid value of an item: setValues writes it once every item of the form is valid.
     */
    public void addValue(final IBinding iBinding, final Object iValue) {
        values.add(new Object[] { iBinding, iValue });
    }

    /**
     * Writes the kept values through their bindings, in the order they were added.
     */
    public void setValues(final HttpServletRequest iRequest) throws Exception {
        for (int i = 0; i < values.size(); i++)
            ((IBinding) values.get(i)[0]).setValue(iRequest, values.get(i)[1]);
    }

    /**
     * @return true if the action is "submit"
     */
    public boolean isSubmitAction() {
        // Case-sensitive match; a null action gives false.
        return "submit".equals(action); //$NON-NLS-1$
    }

}
