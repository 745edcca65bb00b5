/*
 * Defines a set of tabs within a tab page. Every step shares one TabPageRenderingContext per
 * request: declaring the tabs, pre-rendering, rendering the tab headers and rendering the content.
 */
package com.elvabex.infra.bricks.components.base.html.tab;

import com.elvabex.infra.xmlmapping.interfaces.IXmlSubstitutionGroup;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface ITabs extends IXmlSubstitutionGroup
{

	void declareTabs(HttpServletRequest iRequest, TabPageRenderingContext iContext) throws Exception;

	void preRender(HttpServletRequest iRequest, TabPageRenderingContext iContext) throws Exception;

	void renderTabs(HttpServletRequest iRequest, HttpServletResponse iResponse, TabPageRenderingContext iContext) throws Exception;

	void renderContent(HttpServletRequest iRequest, HttpServletResponse iResponse, TabPageRenderingContext iContext) throws Exception;

}
