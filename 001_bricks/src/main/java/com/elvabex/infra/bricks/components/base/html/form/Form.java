package com.elvabex.infra.bricks.components.base.html.form;

/**
 * The form view of the site model: its items, in order.
 */
public class Form extends BaseForm {

    private IFormItem[] _xmlcollect_1_unb_Items;

    @Override
    protected IFormItem[] getItems() {
        return _xmlcollect_1_unb_Items;
    }
}
