package com.elvabex.infra.bricks.components.base.html.form;

import com.elvabex.infra.bricks.components.interfaces.IRenderable;
import com.elvabex.infra.xmlmapping.interfaces.IXmlSubstitutionGroup;

import javax.servlet.http.HttpServletRequest;

/**
 * Form items both render and take part in submission. Items without input, such as InfoText,
 * implement submit as a no-op.
 */
public interface IFormItem extends IRenderable, IXmlSubstitutionGroup {

    /**
     * Submit the field.
     * 
     * @param iRequest iRequest
     * @param iSubmitContext iSubmitContext
     * @throws Exception Exception
     */
    void submit(final HttpServletRequest iRequest, final FormSubmitContext iSubmitContext) throws Exception;

}
