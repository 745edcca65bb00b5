package com.elvabex.infra.bricks.util;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A URL made of a base and an ordered set of single-valued query parameters.
 */
public class UrlBuilder {

	private String _base;
	private LinkedHashMap<String, String> _params = new LinkedHashMap<String, String>();

	public UrlBuilder(String iBase) {
		_base = iBase;
	}

	protected String getBase() {
		return _base;
	}

	/**
	 * A null value removes the parameter.
	 */
	public void setParameter(String iName, String iValue) {
		if (iValue == null)
			_params.remove(iName);
		else
			_params.put(iName, iValue);
	}

	public void removeParameter(String iName) {
		_params.remove(iName);
	}

	public String getParameter(String iName) {
		return _params.get(iName);
	}

	/**
	 * @param iCharset charset of the encoded parameters, UTF-8 when null
	 * @param iXmlEncode true to write the URL in an HTML attribute (parameters separated by &amp;amp;)
	 */
	public String toUrl(String iCharset, boolean iXmlEncode) throws Exception {
		if (iCharset == null)
			iCharset = "UTF-8";
		StringBuffer url = new StringBuffer(getBase());
		char sep = '?';
		for (Iterator<Map.Entry<String, String>> it = _params.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, String> param = it.next();
			if (sep == '&' && iXmlEncode)
				url.append("&amp;");
			else
				url.append(sep);
			sep = '&';
			url.append(URLEncoder.encode(param.getKey(), iCharset));
			url.append('=');
			url.append(URLEncoder.encode(param.getValue(), iCharset));
		}
		return url.toString();
	}
}
