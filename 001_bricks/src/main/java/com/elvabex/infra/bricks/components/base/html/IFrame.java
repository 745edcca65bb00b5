package com.elvabex.infra.bricks.components.base.html;

import com.elvabex.infra.bricks.components.interfaces.IRenderable;
import com.elvabex.infra.xmlmapping.interfaces.IXmlImportable;
import com.elvabex.infra.xmlmapping.interfaces.IXmlSubstitutionGroup;

/**
 * <p class='en'>
 * Frame interface. 
*/
public interface IFrame extends IXmlSubstitutionGroup, IXmlImportable, IRenderable {
    /**
     * @return the frame name
     */
    String getName();

    /**
     * @return Style sheet
     */
    CssStyleSheet[] getStyleSheets();

}
