/*
 * Form item that shows a read-only informational message. submit and preRender do nothing, and
 * render writes one field div whose odd or even class comes from the form's rendering context,
 * with the message text HTML-encoded inside a paragraph.
 */
package com.elvabex.infra.bricks.components.base.html.form;

import com.elvabex.infra.bricks.components.base.msg.IMessage;
import com.elvabex.infra.bricks.util.HtmlUtils;
import com.elvabex.infra.xmlmapping.interfaces.IValidityLogger;
import com.elvabex.infra.xmlmapping.interfaces.IXmlObject;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class InfoText implements IXmlObject, IFormItem {
    private BaseForm _xmlancestor_Form;
    private IMessage _xmlnode_req_Text;
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void checkThisNode(final Object iValidSupport, final IValidityLogger iErrors) {
    }

    /**
     * @return form 
     */
    protected BaseForm getForm() {
        // Returns the enclosing form, which render needs to obtain the rendering context for this
        // request.
        return _xmlancestor_Form;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void submit(final HttpServletRequest iRequest, final FormSubmitContext iSubmitContext) throws Exception {
        // Do nothing
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void preRender(final HttpServletRequest iRequest) throws Exception {
        // Do nothing
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void render(final HttpServletRequest iRequest, final HttpServletResponse iResponse) throws Exception {
        final PrintWriter iWriter = iResponse.getWriter();
        // The context is looked up per request, so striping follows whatever state the form holds
        // for the current render.
        final FormRenderingContext renderingCtx = getForm().getRenderingContext(iRequest);

        // Reads the odd-field flag but does not toggle it, so alternation between rows depends on
        // other code changing the flag.
        iWriter.println("<div class='field " + (renderingCtx.isOddField() ? "odd" : "even") + "'>"); //$NON-NLS-1$ //$NON-NLS-2$
        {
            iWriter.print("<p class=info>"); //$NON-NLS-1$ 
            // The message is resolved against the request and encoded, so markup in the text is
            // shown literally.
            iWriter.print(HtmlUtils.encode2HTML(_xmlnode_req_Text.getMessage(iRequest)));
            iWriter.print("</p>"); //$NON-NLS-1$ 
        }
        
        iWriter.println("</div>"); //$NON-NLS-1$
    }
}
