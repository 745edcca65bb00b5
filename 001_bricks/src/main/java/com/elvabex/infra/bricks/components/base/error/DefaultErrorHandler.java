/*
 * Renders an error page fragment for the error stored on the request, showing either a plain
 * message or a detailed view. getTitle, preRender and render each fetch the error through the
 * inherited getError and classify it with getErrorType. An IError supplies its own type, title,
 * message and next URL. Any other Throwable counts as type 1 and is described through localized
 * bundle patterns. preRender logs type 1 errors, and render writes an errorbox div with the
 * message, an optional cause, an OK link to the next URL and, for nonzero types, a hidden stack
 * trace block that a link shows and hides.
 */
package com.elvabex.infra.bricks.components.base.error;

import com.elvabex.infra.bricks.error.IError;
import com.elvabex.infra.bricks.session.BricksSession;
import com.elvabex.infra.bricks.util.BricksMessages;
import com.elvabex.infra.bricks.util.BricksUrlBuilder;
import com.elvabex.infra.bricks.util.HtmlUtils;

import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DefaultErrorHandler extends ErrorHandler {
    /**
     * {@inheritDoc}
     */
    @Override
    public String getTitle(final HttpServletRequest iRequest) throws Exception {
        // The session supplies the locale for the title, whereas render takes its locale from the
        // response.
        final BricksSession session = BricksSession.getSession(iRequest);
        return getLocalizedErrorTitle(getError(iRequest), session.getLocale(), iRequest);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressWarnings("boxing")
    public void preRender(final HttpServletRequest iRequest) throws Exception {
        final Throwable error = getError(iRequest);
        final short type = getErrorType(error, iRequest);
        // Log the error (type 1: technical error)
        if (type == 1) {
            // The whole throwable is passed so the stack trace reaches the log; IError types other
            // than 1, including 0, are not logged here.
            logger.warn("Technical Error Occured", error);
        }
    }

    /**
     * @param iError iError
     * @param iRequest iRequest
     * @return the error type
     */
    public short getErrorType(final Throwable iError, final HttpServletRequest iRequest) {
        // An IError decides its own type; any other Throwable, and also null since instanceof
        // fails on it, falls through to 1.
        if (iError instanceof IError) { return ((IError) iError).getType(); }
        return 1;
    }

    /**
     * @param iError iError
     * @param iLocale iLocale
     * @param iRequest iRequest
     * @return localized error title
     */
    public String getLocalizedErrorTitle(final Throwable iError, final Locale iLocale, final HttpServletRequest iRequest) {
        if (iError instanceof IError) {
            final IError de = (IError) iError;
            return de.getTitle(iRequest);
        }
        // Pattern arguments are {0} the exception message, {1} the fully qualified class name and
        // {2} the simple name; for new IllegalStateException("closed") they are "closed",
        // "java.lang.IllegalStateException" and "IllegalStateException".
        final Object[] args = new Object[] {iError.getMessage(), iError.getClass().getName(), iError.getClass().getSimpleName()};
        final ResourceBundle msgs = BricksMessages.getBundle(iLocale);
        // ResourceBundle.getString throws MissingResourceException if the key is absent from the
        // locale's bundle chain.
        return MessageFormat.format(msgs.getString("error.generic.title"), args); //$NON-NLS-1$
    }

    /**
     * @param iError iError
     * @param iLocale iLocale
    *  @param iRequest iRequest
     * @return localized error message
     */
    public String getLocalizedErrorMessage(final Throwable iError, final Locale iLocale, final HttpServletRequest iRequest) {
        if (iError instanceof IError) {
            final IError de = (IError) iError;
            // IError messages bypass the bundle and are resolved against the request.
            return de.getMessage(iRequest);
        }
        final ResourceBundle msgs = BricksMessages.getBundle(iLocale);
        final Object[] args = new Object[] {iError.getMessage(), iError.getClass().getName(), iError.getClass().getSimpleName()};
        // Same three arguments as the title, under a separate key, so either pattern may use any
        // of them.
        return MessageFormat.format(msgs.getString("error.generic.message"), args); //$NON-NLS-1$
    }

    /**
     * @param iError iError
     * @param iRequest iRequest
     * @return nexturl
     */
    public String getNextUrl(final Throwable iError, final HttpServletRequest iRequest) {
        // Precedence is a URL forced through the inherited one-argument getNextUrl, then the
        // IError's own next URL, then the HTTP referer header, then the current servlet under the
        // context path.
        final String forcedUrl = getNextUrl(iRequest);
        if (forcedUrl != null) { return forcedUrl; }
        if (iError instanceof IError) {
            final IError de = (IError) iError;
            if (de.getNextUrl() != null) { return de.getNextUrl(); }
        }
        final String referrerUrl = iRequest.getHeader("referer"); //$NON-NLS-1$
        if (referrerUrl != null) { return referrerUrl; }
        // With no referer the link is rebuilt from the request; for context path "/app" and
        // servlet "main" the result is "/app/main".
        final BricksUrlBuilder url = BricksUrlBuilder.copyFromRequest(iRequest, false);
        return iRequest.getContextPath() + "/" + url.getServlet();
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("boxing")
    @Override
    public void render(final HttpServletRequest iRequest, final HttpServletResponse iResponse) throws Exception {
        final PrintWriter writer = iResponse.getWriter();
        // Not final because the stack section below walks this variable down the cause chain.
        Throwable error = getError(iRequest);
        String nextUrl = getNextUrl(error, iRequest);
        short type = getErrorType(error, iRequest);
        // The locale comes from the response here, not from the session that getTitle uses.
        String message = getLocalizedErrorMessage(error, iResponse.getLocale(), iRequest);
        // DIV
        writer.println("<div id='errorbox'>"); //$NON-NLS-1$
        {
            // MESSAGE
            writer.println("<p class='message'>"); //$NON-NLS-1$
            // Type 0 prints only the encoded message; every other type gets a definition list with
            // a labelled message and, when one exists, a labelled cause.
            if (type == 0) {
                writer.print(HtmlUtils.encode2HTML(message));
            }
            else {
                final ResourceBundle msgs = BricksMessages.getBundle(iResponse.getLocale());
                // The cause text also goes through getLocalizedErrorMessage, so an IError cause
                // shows its own message and any other cause uses the generic pattern.
                final String cause = error.getCause() == null ? null : getLocalizedErrorMessage(error.getCause(), iResponse.getLocale(), iRequest);
                // Main message
                writer.println("<dl>"); //$NON-NLS-1$
                {
                    // Message
                    writer.print("<dt>"); //$NON-NLS-1$
                    writer.print("<strong>"); //$NON-NLS-1$
                    writer.print(msgs.getString("error.message.label")); //$NON-NLS-1$
                    writer.print("</strong>"); //$NON-NLS-1$
                    writer.println("</dt>"); //$NON-NLS-1$
                    writer.print("<dd>"); //$NON-NLS-1$
                    writer.print(HtmlUtils.encode2HTML(message));
                    writer.println("</dd>"); //$NON-NLS-1$
                    // Cause
                    if (cause != null) {
                        writer.print("<dt>"); //$NON-NLS-1$
                        writer.print("<strong>"); //$NON-NLS-1$
                        writer.print(msgs.getString("error.cause.label")); //$NON-NLS-1$
                        writer.print("</strong>"); //$NON-NLS-1$
                        writer.println("</dt>"); //$NON-NLS-1$
                        writer.print("<dd>"); //$NON-NLS-1$
                        writer.print(HtmlUtils.encode2HTML(cause));
                        writer.println("</dd>"); //$NON-NLS-1$
                    }
                }
                writer.println("</dl>"); //$NON-NLS-1$
            }
            writer.println("</p>"); //$NON-NLS-1$
        }
        {
            // BUTTONS
            writer.print("<div class='Buttons'>"); //$NON-NLS-1$
            writer.print("<ul>"); //$NON-NLS-1$
            // Buton Stack trace
            if (error != null && type != 0) {
                writer.print("<li>"); //$NON-NLS-1$
                // The script reaches the block through the global variable that browsers create
                // for an element id and flips its display between none and block.
                writer.print("<a href=\"javascript:void(stack.style.display=stack.style.display == 'none' ? 'block' : 'none')\">"); //$NON-NLS-1$
                writer.print(HtmlUtils.encode2HTML(BricksMessages.getMessage(iResponse.getLocale(), "error.show_stack"))); //$NON-NLS-1$
                writer.print("</a>"); //$NON-NLS-1$
                writer.println("</li>"); //$NON-NLS-1$
            }
            // Button OK
            writer.print("<li>"); //$NON-NLS-1$
            {
                writer.print("<a href='"); //$NON-NLS-1$
                // nextUrl is HTML-encoded before it goes into the single-quoted href attribute.
                writer.print(HtmlUtils.encode2HTML(nextUrl));
                writer.print("'>"); //$NON-NLS-1$
                writer.print(HtmlUtils.encode2HTML(BricksMessages.getMessage(iResponse.getLocale(), "error.ok"))); //$NON-NLS-1$
                writer.print("</a>"); //$NON-NLS-1$
            }
            writer.println("</li>"); //$NON-NLS-1$
            writer.print("</ul>"); //$NON-NLS-1$
            writer.println("</div>"); //$NON-NLS-1$
        }
        if (error != null && type != 0) {
            writer.println("<div id='stack' style=\"display: none\">"); //$NON-NLS-1$
            {
                // Main message
                writer.println("<dl>"); //$NON-NLS-1$
                // At most ten throwables are listed, which also bounds output for very long or
                // cyclic cause chains.
                final int chainmax = 10;
                for (int i = 0; i < chainmax && error != null; error = error.getCause(), i++) {
                    // An InvocationTargetException is replaced by its target before printing, and
                    // the loop's getCause then continues from the target, so the wrapper itself is
                    // not listed.
                    if (error instanceof InvocationTargetException) {
                        error = ((InvocationTargetException) error).getTargetException();
                    }
                    // Message
                    writer.print("<dt>"); //$NON-NLS-1$
                    writer.print("<strong>"); //$NON-NLS-1$
                    // The class name is written as is, while the message and each stack frame are
                    // HTML-encoded.
                    writer.print(error.getClass().getName());
                    writer.print(": "); //$NON-NLS-1$
                    writer.print(HtmlUtils.encode2HTML(error.getMessage()));
                    writer.print("</strong>"); //$NON-NLS-1$
                    writer.println("</dt>"); //$NON-NLS-1$
                    writer.print("<dd>"); //$NON-NLS-1$
                    writer.print("<pre>"); //$NON-NLS-1$
                    // Each frame goes on its own line inside pre, which keeps the trace's layout.
                    final StackTraceElement[] elements = error.getStackTrace();
                    for (int j = 0; j < elements.length; j++) {
                        writer.println(HtmlUtils.encode2HTML(elements[j].toString()));
                    }
                    writer.print("</pre>"); //$NON-NLS-1$
                    writer.println("</dd>"); //$NON-NLS-1$
                }
                writer.println("</dl>"); //$NON-NLS-1$
            }
            writer.println("</div>"); //$NON-NLS-1$
        }
        writer.println("</div>"); //$NON-NLS-1$
    }

}
