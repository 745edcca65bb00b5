/*
 * Three severity constants, each carrying the name that getName returns.
 */
package com.elvabex.infra.bricks.components.base.enums;

import com.elvabex.infra.xmlmapping.interfaces.IEnumeration;

public class Severity implements IEnumeration
{
	private String _name ;

	/**
	 * Being private, the constructor lets only this class create instances, here the three
	 * constants below.
	 */
	private Severity(String iName) { _name = iName; }

    public String getName() { return _name; }

    public static Severity
		Info = new Severity("Info"),
		Warning = new Severity("Warning"),
		Error = new Severity("Error");
}
