package com.elvabex.infra.xmlmapping.sample.common;

import com.elvabex.infra.xmlmapping.interfaces.IEnumeration;

/** Enumeration of the sample model, in the imported package. */
public class Size implements IEnumeration {
	public static final Size S = new Size();
	public static final Size M = new Size();
	public static final Size L = new Size();
}
