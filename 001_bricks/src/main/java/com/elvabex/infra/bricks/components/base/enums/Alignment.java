/*
 * Shared constants Left, Center and Right, compared by reference since the class defines no
 * equals.
 */
package com.elvabex.infra.bricks.components.base.enums;

import com.elvabex.infra.xmlmapping.interfaces.IEnumeration;

public class Alignment implements IEnumeration
{
    public static Alignment
		Left = new Alignment(),
		Center = new Alignment(),
		Right = new Alignment();
}
