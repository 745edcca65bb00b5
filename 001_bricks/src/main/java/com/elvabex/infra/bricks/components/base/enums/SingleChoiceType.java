/*
 * Three single-choice styles, List, RadioButtons and ComboBox, each a distinct instance compared
 * by reference.
 */
package com.elvabex.infra.bricks.components.base.enums;

import com.elvabex.infra.xmlmapping.interfaces.IEnumeration;

public class SingleChoiceType implements IEnumeration
{
    public static SingleChoiceType
		List = new SingleChoiceType(),
		RadioButtons = new SingleChoiceType(),
		ComboBox = new SingleChoiceType();
}
