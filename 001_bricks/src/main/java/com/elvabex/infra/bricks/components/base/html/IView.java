package com.elvabex.infra.bricks.components.base.html;

import com.elvabex.infra.bricks.components.interfaces.IRenderable;
import com.elvabex.infra.xmlmapping.interfaces.IXmlImportable;
import com.elvabex.infra.xmlmapping.interfaces.IXmlSubstitutionGroup;

/**
 * <p class='en'>
 * View interface. 
 * 
 * @see com.elvabex.infra.bricks.components.base.html.IFrame
*/
public interface IView extends IRenderable, IXmlSubstitutionGroup, IXmlImportable {
}
