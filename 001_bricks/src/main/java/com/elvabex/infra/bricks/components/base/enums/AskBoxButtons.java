/*
 * Two button-set constants, OkCancel and YesNo, each a distinct instance compared by reference.
 */
package com.elvabex.infra.bricks.components.base.enums;

import com.elvabex.infra.xmlmapping.interfaces.IEnumeration;

public class AskBoxButtons implements IEnumeration
{
    public static AskBoxButtons
		OkCancel = new AskBoxButtons(),
		YesNo = new AskBoxButtons();
}
