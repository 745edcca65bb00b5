/*
 * Wraps a content in an HTML 4.01 transitional page. serve stores the content as a request
 * attribute, then runs preRender and render on the given frame. render reads the content back and
 * writes the content type with the session locale's charset. It then writes the head with the
 * title and style sheet links, and lets the content write the body between the body tags. render
 * therefore needs serve, or another setter of the same attribute, to run first in the request.
 */
package com.elvabex.infra.bricks.components.base.html;

import com.elvabex.infra.bricks.components.interfaces.IFrameContent;
import com.elvabex.infra.bricks.session.BricksSession;
import com.elvabex.infra.bricks.util.HtmlUtils;
import com.elvabex.infra.xmlmapping.interfaces.IValidityLogger;
import com.elvabex.infra.xmlmapping.interfaces.IXmlObject;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The HTML document around the content being served: head with charset, title and style sheets,
 * body with the content.
 */
public class Frame implements IXmlObject, IFrame {

    private static final String CONTENT_ATTR_NAME = "Bricks.Frame.Content";

    private String _xmlattr_req_Name;
    private CssStyleSheet[] _xmlnode_0_unb_StyleSheets;

    public void checkThisNode(Object iValidSupport, IValidityLogger iErrors) {
    }

    public String getName() {
        return _xmlattr_req_Name;
    }

    public CssStyleSheet[] getStyleSheets() {
        return _xmlnode_0_unb_StyleSheets;
    }

    /**
     * Serves a content through a frame.
     */
    public static void serve(IFrame iFrame, IFrameContent iContent, HttpServletRequest iRequest, HttpServletResponse iResponse) throws Exception {
        // The frame passed in may be another IFrame; the request attribute is how its render finds
        // the content.
        iRequest.setAttribute(CONTENT_ATTR_NAME, iContent);
        iFrame.preRender(iRequest);
        iFrame.render(iRequest, iResponse);
    }

    public void preRender(HttpServletRequest iRequest) throws Exception {
    }

    public void render(HttpServletRequest iRequest, HttpServletResponse iResponse) throws Exception {
        IFrameContent content = (IFrameContent) iRequest.getAttribute(CONTENT_ATTR_NAME);
        String charset = BricksSession.getSession(iRequest).getLocaleConfig().getCharSet();
        iResponse.setContentType("text/html;charset=" + charset);
        PrintWriter writer = iResponse.getWriter();
        writer.println(HtmlUtils.getHTML401TransitionalDoctype());
        // The page language comes from the response locale, not from the session's locale config.
        writer.println("<html lang=\"" + iResponse.getLocale().getLanguage() + "\">");
        writer.println("<head>");
        writer.println("<meta http-equiv='content-type' content='text/html;charset=" + charset + "'>");
        writer.println("<title>" + HtmlUtils.encode2HTML(content.getTitle(iRequest)) + "</title>");
        if (_xmlnode_0_unb_StyleSheets != null) {
            for (int i = 0; i < _xmlnode_0_unb_StyleSheets.length; i++) {
                // With context path /app, a file css/site.css becomes /app/css/site.css, while
                // /x.css and any file holding a colon are written as given.
                String file = _xmlnode_0_unb_StyleSheets[i].getFile();
                // a relative file is in the web application
                if (!file.startsWith("/") && file.indexOf(':') < 0)
                    file = iRequest.getContextPath() + "/" + file;
                writer.println("<link rel='stylesheet' type='text/css' href='" + HtmlUtils.encode2HTML(file) + "'>");
            }
        }
        writer.println("</head>");
        writer.println("<body>");
        // The content writes to the same response writer, between the body tags.
        content.render(iRequest, iResponse);
        writer.println("</body>");
        writer.println("</html>");
    }
}
