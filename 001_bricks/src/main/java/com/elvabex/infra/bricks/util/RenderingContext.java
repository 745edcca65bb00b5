package com.elvabex.infra.bricks.util;

import java.util.HashMap;
import java.util.IdentityHashMap;

import javax.servlet.http.HttpServletRequest;

/**
 * Values that components keep for the time of one request, each under its owner and a key.
 */
public class RenderingContext {

	private static final String ATTR_NAME = "Bricks.RenderingContext";

	private IdentityHashMap<Object, HashMap<String, Object>> _values = new IdentityHashMap<Object, HashMap<String, Object>>();

	/**
	 * @return the context of this request, created on first use
	 */
	public static RenderingContext get(HttpServletRequest iRequest) {
		RenderingContext ctx = (RenderingContext) iRequest.getAttribute(ATTR_NAME);
		if (ctx == null) {
			ctx = new RenderingContext();
			iRequest.setAttribute(ATTR_NAME, ctx);
		}
		return ctx;
	}

	public void put(Object iOwner, String iKey, Object iValue) {
		HashMap<String, Object> values = _values.get(iOwner);
		if (values == null) {
			values = new HashMap<String, Object>();
			_values.put(iOwner, values);
		}
		values.put(iKey, iValue);
	}

	public Object get(Object iOwner, String iKey) {
		HashMap<String, Object> values = _values.get(iOwner);
		return values == null ? null : values.get(iKey);
	}
}
