/*
 * Empty marker; getNiceName prints fields of such types by their enumeration item name.
 */
package com.elvabex.infra.xmlmapping.interfaces;

public interface IEnumeration
	{
	}
