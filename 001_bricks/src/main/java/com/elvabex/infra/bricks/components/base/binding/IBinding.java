/*
 * Contract for a value binding evaluated against a request: it reports its declared and generic
 * type, reads through invoke, writes through setValue, and exposes an ID and whether it has
 * errors.
 */
package com.elvabex.infra.bricks.components.base.binding;

import com.elvabex.infra.xmlmapping.interfaces.IXmlSubstitutionGroup;

import java.lang.reflect.Type;

import javax.servlet.http.HttpServletRequest;

public interface IBinding extends IXmlSubstitutionGroup
{
	boolean isGetSet();

	Class getType();

	Type getGenericType();

	Object invoke(HttpServletRequest request) throws Exception;

	void setValue(HttpServletRequest request, Object value) throws Exception;

	String getID();

	boolean hasErrors();

	public static class UnresolvedBindingError extends Exception {}
}
