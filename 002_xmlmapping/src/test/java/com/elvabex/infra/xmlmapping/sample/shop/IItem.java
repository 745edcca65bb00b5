package com.elvabex.infra.xmlmapping.sample.shop;

import com.elvabex.infra.xmlmapping.interfaces.IXmlImportable;
import com.elvabex.infra.xmlmapping.interfaces.IXmlObject;
import com.elvabex.infra.xmlmapping.interfaces.IXmlSubstitutionGroup;

/** Substitution group of the shop's items; an Import_IItem document may stand for one. */
public interface IItem extends IXmlObject, IXmlSubstitutionGroup, IXmlImportable {
}
