package com.elvabex.infra.bricks.components.base.img;

import com.elvabex.infra.xmlmapping.interfaces.IXmlSubstitutionGroup;

import javax.servlet.http.HttpServletRequest;

/**
 * Interface that allows to get the path of an image asset.
 * 
 */
public interface IImage extends IXmlSubstitutionGroup
{

    /**
     * Method that allows to get the path for an image asset.
     * 
     * @param pRequest HTTP request, within the request can retrieve the session for context information
     * @return a {@link String} that contains the path of the image.
     */
    public String getImage(HttpServletRequest pRequest);
    
}
