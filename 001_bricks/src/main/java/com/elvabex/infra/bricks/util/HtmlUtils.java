package com.elvabex.infra.bricks.util;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * HTML writing helpers.
 */
public class HtmlUtils {

	/** Class-path folder of the framework's scripts, served through the 'res' selector. */
	private static final String SCRIPTS_PATH = "com/elvabex/infra/bricks/js/";

	/**
	 * Escapes the HTML special characters; null gives an empty text.
	 */
	public static String encode2HTML(String iText) {
		if (iText == null)
			return "";
		StringBuffer sb = new StringBuffer(iText.length());
		for (int i = 0; i < iText.length(); i++) {
			char ch = iText.charAt(i);
			switch (ch) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(ch);
			}
		}
		return sb.toString();
	}

	/**
	 * Writes the script tag of a framework script, once per request.
	 */
	public static void includeBricksJavaScript(HttpServletRequest iRequest, HttpServletResponse iResponse, String iFile) throws Exception {
		String attr = "_JS_" + iFile;
		if (iRequest.getAttribute(attr) != null)
			return;
		iRequest.setAttribute(attr, Boolean.TRUE);
		BricksUrlBuilder url = BricksUrlBuilder.copyFromRequest(iRequest, false);
		url.setSelector("res");
		url.setPath(SCRIPTS_PATH + iFile);
		PrintWriter writer = iResponse.getWriter();
		writer.print("<script type='text/javascript' src='");
		writer.print(url.toUrl(iRequest.getCharacterEncoding(), true));
		writer.println("'></script>");
	}

	public static String getHTML401TransitionalDoctype() {
		return "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">";
	}
}
