/*
 * Builds framework URLs from the current request. copyFromRequest splits the path info into a
 * selector (its first segment) and a path (the rest), and optionally copies query-string
 * parameters. getBase rebuilds context, servlet, selector and path, and the superclass appends the
 * query to them. Callers may change selector and path afterwards, as HtmlUtils does for script
 * URLs.
 */
package com.elvabex.infra.bricks.util;

import java.net.URLDecoder;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

/**
 * URL of this framework: <code>&lt;context&gt;/&lt;servlet&gt;/&lt;selector&gt;/&lt;path&gt;?query</code>.
 */
public class BricksUrlBuilder extends UrlBuilder {

	private String _context;
	private String _servlet;
	private String _selector;
	private String _path;

	private BricksUrlBuilder(String iContext, String iServlet) {
		// The base comes from getBase, so the superclass's own base stays null.
		super(null);
		_context = iContext;
		_servlet = iServlet;
	}

	/**
	 * @param iKeepParams true to copy the query-string parameters (never the posted fields)
	 */
	public static BricksUrlBuilder copyFromRequest(HttpServletRequest iRequest, boolean iKeepParams) {
		String servlet = iRequest.getServletPath();
		if (servlet != null && servlet.startsWith("/"))
			servlet = servlet.substring(1);
		BricksUrlBuilder url = new BricksUrlBuilder(iRequest.getContextPath(), servlet);
		String info = iRequest.getPathInfo();
		if (info != null && info.startsWith("/"))
			info = info.substring(1);
		// For path info /page/Home/x the selector is page and the path is Home/x; for /page or
		// /page/ the selector is page and the path stays null.
		if (info != null && info.length() > 0) {
			int idx = info.indexOf('/');
			url._selector = idx < 0 ? info : info.substring(0, idx);
			if (idx >= 0 && idx + 1 < info.length())
				url._path = info.substring(idx + 1);
		}
		if (iKeepParams && iRequest.getQueryString() != null) {
			// Names and values are decoded with the request's charset, or with UTF-8 when the
			// request names none.
			String charset = iRequest.getCharacterEncoding() == null ? "UTF-8" : iRequest.getCharacterEncoding();
			StringTokenizer st = new StringTokenizer(iRequest.getQueryString(), "&");
			while (st.hasMoreTokens()) {
				String param = st.nextToken();
				int idx = param.indexOf('=');
				try {
					String name = URLDecoder.decode(idx < 0 ? param : param.substring(0, idx), charset);
					// The first occurrence of a repeated name is kept, so a=1&a=2 gives a=1. A
					// token without '=' gets an empty value.
					if (url.getParameter(name) == null)
						url.setParameter(name, idx < 0 ? "" : URLDecoder.decode(param.substring(idx + 1), charset));
				}
				catch (Exception e) {
					// a malformed parameter is not copied
				}
			}
		}
		return url;
	}

	@Override
	protected String getBase() {
		StringBuffer base = new StringBuffer(_context);
		base.append('/').append(_servlet);
		// A path is written only after a selector, so a path set without a selector is left out.
		if (_selector != null) {
			base.append('/').append(_selector);
			if (_path != null)
				base.append('/').append(_path);
		}
		return base.toString();
	}

	/**
	 * @return the servlet path, without its leading '/'
	 */
	public String getServlet() {
		return _servlet;
	}

	public String getSelector() {
		return _selector;
	}

	public void setSelector(String iSelector) {
		_selector = iSelector;
	}

	public String getPath() {
		return _path;
	}

	public void setPath(String iPath) {
		_path = iPath;
	}

	/**
	 * @return the path split on '/', or null when there is no path
	 */
	public String[] getPathTokens() {
		if (_path == null)
			return null;
		StringTokenizer st = new StringTokenizer(_path, "/");
		// StringTokenizer skips empty segments, so a//b gives [a, b].
		String[] tokens = new String[st.countTokens()];
		for (int i = 0; i < tokens.length; i++)
			tokens[i] = st.nextToken();
		return tokens;
	}
}
