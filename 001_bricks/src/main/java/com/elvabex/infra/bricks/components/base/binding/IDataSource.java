/*
 * Marker joining the substitution group with IBeanProvider, so a data source supplies named beans.
 */
package com.elvabex.infra.bricks.components.base.binding;

import com.elvabex.infra.bricks.components.interfaces.IBeanProvider;
import com.elvabex.infra.xmlmapping.interfaces.IXmlSubstitutionGroup;

public interface IDataSource extends IXmlSubstitutionGroup, IBeanProvider
{}
