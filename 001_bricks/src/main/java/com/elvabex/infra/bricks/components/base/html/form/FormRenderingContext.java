/*
 * Bundles per-render form state: the form, the odd-field flag, the editability flags and the
 * submit context. Only getters exist, so the protected fields are set by code in this package or
 * in subclasses.
 */
package com.elvabex.infra.bricks.components.base.html.form;

public class FormRenderingContext {
    protected BaseForm form;
    /**
     * Starts false, so the first field is treated as even until something else flips the flag.
     */
    protected boolean oddField = false;
    protected boolean editable;
    protected boolean editMode;
    protected FormSubmitContext submitContext;

    // Getters
    /**
     * @return editable
     */
    public boolean isEditable() {
        return editable;
    }
    /**
     * @return the editMode
     */
    public boolean isEditMode() {
        return editMode;
    }

    /**
     * @return form
     */
    public BaseForm getForm() {
        return form;
    }
    /**
     * @return the oddField
     */
    public boolean isOddField() {
        return oddField;
    }
    /**
     * @return the submitContext
     */
    public FormSubmitContext getSubmitContext() {
        return submitContext;
    }
}
