/*
 * Declares a per-page store of named attributes, with access to request input parameters, the
 * page's context definition, a freshness flag and a comparison against another context.
 */
package com.elvabex.infra.bricks.session;

import com.elvabex.infra.bricks.components.base.page.ctx.IPageContextDef;

import java.util.Enumeration;

public interface IPageContext {

	public boolean isSameContext(IPageContext iPageCtx);

	public void setAttribute(String iName, Object iValue);

	public Object getAttribute(String iName);

	public void removeAttribute(String iName);

	public Enumeration getAttributeNames();

	public String getInputParameter(String iName);

	public IPageContextDef getContextDef();

	public boolean isNew();

}
