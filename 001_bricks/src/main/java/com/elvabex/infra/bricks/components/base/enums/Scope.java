/*
 * Four scope constants, PageContext, Request, Session and Application, each a distinct instance
 * compared by reference.
 */
package com.elvabex.infra.bricks.components.base.enums;

import com.elvabex.infra.xmlmapping.interfaces.IEnumeration;

public class Scope implements IEnumeration
{
	public static Scope
			PageContext = new Scope(),
			Request = new Scope(),
			Session = new Scope(),
			Application = new Scope();
}
