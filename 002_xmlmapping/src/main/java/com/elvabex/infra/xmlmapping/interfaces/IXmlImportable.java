package com.elvabex.infra.xmlmapping.interfaces;

/**
 * Indicates that a class can have a mapping using @xmlimport.
 */
public interface IXmlImportable
	{
	}
