/*
 * Two table layouts, Table and Paragraphs, each a distinct instance compared by reference.
 */
package com.elvabex.infra.bricks.components.base.enums;

import com.elvabex.infra.xmlmapping.interfaces.IEnumeration;

public class TableStyle implements IEnumeration
{
    public static TableStyle
		Table = new TableStyle(),
    	Paragraphs = new TableStyle();
}
