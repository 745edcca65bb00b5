/*
 * Two integer field styles, InputField and PercentageBar, each a distinct instance compared by
 * reference.
 */
package com.elvabex.infra.bricks.components.base.enums;

import com.elvabex.infra.xmlmapping.interfaces.IEnumeration;

public class IntegerFieldType implements IEnumeration
{
    public static IntegerFieldType
		InputField = new IntegerFieldType(),
		PercentageBar = new IntegerFieldType();
}
