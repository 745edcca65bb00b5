package com.elvabex.infra.xmlmapping.interfaces;

/**
 * Marks an abstract type to be used as an "XML Schema substitutionGroup".
 */
public interface IXmlSubstitutionGroup
	{
	}
