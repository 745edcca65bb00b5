/*
 * Two multi-choice styles, List and CheckBoxes, each a distinct instance compared by reference.
 */
package com.elvabex.infra.bricks.components.base.enums;

import com.elvabex.infra.xmlmapping.interfaces.IEnumeration;

public class MultiChoiceType implements IEnumeration
{
    public static MultiChoiceType
		List = new MultiChoiceType(),
		CheckBoxes = new MultiChoiceType();
}
