/*
 * Renders a post form over a list of items supplied by subclasses and handles its post. Model
 * validation registers the form as a request handler under Form_<ID>. The hidden field written by
 * render names this form and its submit handler, so the post comes back to submit. A per-request
 * FormRenderingContext, created on first use, holds the edit mode and the odd/even field
 * alternation. After a failed submit it also holds the submit context whose errors the fields
 * show.
 */
package com.elvabex.infra.bricks.components.base.html.form;

import com.elvabex.infra.bricks.components.base.Application;
import com.elvabex.infra.bricks.components.base.html.IView;
import com.elvabex.infra.bricks.util.BricksUrlBuilder;
import com.elvabex.infra.bricks.util.HtmlUtils;
import com.elvabex.infra.bricks.util.RenderingContext;
import com.elvabex.infra.xmlmapping.interfaces.IValidityLogger;
import com.elvabex.infra.xmlmapping.interfaces.IXmlObject;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A form of items, posted to its page through its submit handler. The mode is read from the
 * <code>&lt;ID&gt;.mode</code> parameter (view or edit).
 */
public abstract class BaseForm implements IView, IXmlObject {

    private Application _xmlroot;
    private String      _xmlattr_req_ID;
    private boolean     _xmlattr_opt_EditMode = true;

    protected abstract IFormItem[] getItems();

    public void checkThisNode(Object iValidSupport, IValidityLogger iErrors) {
        // A non-null return is treated as a clash with another handler under the same key.
        if (_xmlroot.registerRequestHandler("Form_" + _xmlattr_req_ID, this) != null)
            iErrors.logMessage(this, "ID", IValidityLogger.INFO, "Callback URLs may not be stable on this component. To solve this specify a unique ID in the page.");
    }

    public String getID() {
        return _xmlattr_req_ID;
    }

    /**
     * @return the rendering context of this form, the same object for the whole request
     */
    public FormRenderingContext getRenderingContext(HttpServletRequest iRequest) {
        FormRenderingContext ctx = (FormRenderingContext) RenderingContext.get(iRequest).get(this, "ctx");
        if (ctx == null) {
            ctx = new FormRenderingContext();
            ctx.form = this;
            ctx.editable = true;
            String mode = iRequest.getParameter(_xmlattr_req_ID + ".mode");
            // Example: for form ID F1, F1.mode=edit gives edit mode, F1.mode=view or any other
            // value gives view, and no parameter falls back to the EditMode attribute.
            ctx.editMode = mode == null ? _xmlattr_opt_EditMode : "edit".equals(mode);
            RenderingContext.get(iRequest).put(this, "ctx", ctx);
        }
        return ctx;
    }

    /**
     * Handler of the form's post: submits every item, then goes back to the page, unless an item
     * is not valid: the page is then served with the user's input and the messages.
     */
    public void submit(HttpServletRequest iRequest, HttpServletResponse iResponse) throws Exception {
        FormSubmitContext submitCtx = new FormSubmitContext("submit");
        IFormItem[] items = getItems();
        // Every item is submitted even after an earlier one fails, so the messages of all fields
        // are gathered at once.
        for (int i = 0; i < items.length; i++)
            items[i].submit(iRequest, submitCtx);
        if (submitCtx.getValidationErrors().hasErrors()) {
            // Storing the context lets each field's render find its own errors by field name when
            // the page is rendered in this request.
            getRenderingContext(iRequest).submitContext = submitCtx;
            return;
        }
        // After a clean submit the browser is redirected to the request's own URL and loads the
        // page again with a GET.
        iResponse.sendRedirect(BricksUrlBuilder.copyFromRequest(iRequest, true).toUrl(iResponse.getCharacterEncoding(), false));
    }

    public void preRender(HttpServletRequest iRequest) throws Exception {
        IFormItem[] items = getItems();
        for (int i = 0; i < items.length; i++)
            items[i].preRender(iRequest);
    }

    public void render(HttpServletRequest iRequest, HttpServletResponse iResponse) throws Exception {
        PrintWriter writer = iResponse.getWriter();
        FormRenderingContext ctx = getRenderingContext(iRequest);
        writer.print("<form id='" + HtmlUtils.encode2HTML(_xmlattr_req_ID) + "' name='" + HtmlUtils.encode2HTML(_xmlattr_req_ID) + "' method='post' action='");
        writer.print(BricksUrlBuilder.copyFromRequest(iRequest, true).toUrl(iRequest.getCharacterEncoding(), true));
        writer.println("'>");
        writer.println("<input type='hidden' name='" + _xmlroot.getHandlerParamName() + "' value='" + HtmlUtils.encode2HTML(_xmlroot.getHandlerParamValue(this, "submit")) + "'/>");
        IFormItem[] items = getItems();
        for (int i = 0; i < items.length; i++) {
            items[i].render(iRequest, iResponse);
            // Flipped after each item, so consecutive fields get alternating odd and even classes.
            ctx.oddField = !ctx.oddField;
        }
        if (ctx.isEditable() && ctx.isEditMode())
            writer.println("<div class='buttons'><input type='submit'/></div>");
        writer.println("</form>");
    }
}
