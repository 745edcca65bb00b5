package com.elvabex.infra.bricks.components.base.img;

import com.elvabex.infra.bricks.components.base.binding.IBinding;
import com.elvabex.infra.xmlmapping.interfaces.IValidityLogger;
import com.elvabex.infra.xmlmapping.interfaces.IXmlObject;

import java.text.MessageFormat;

import javax.servlet.http.HttpServletRequest;

/**
 * Class that allows to describe a dynamic image path built from a 
 * pattern and binding values. 
 * 
 */
public class DynImage implements IImage, IXmlObject
{

    /**
     * XML attribute called FilePattern that contains the pattern use to 
     * set the name of the image.
     */
    private String _xmlattr_req_FilePattern;
    
    /**
     * Array of element called Arg. Each item of the array is a 
     * IBinding describing a dynamic value used as an argument
     * of the file pattern.
     */
    private IBinding[] _xmlnode_1_unb_Args;
    
    /**
     * The format that contains the pattern that will be used to build the 
     * image path.
     */
    private MessageFormat fileFormat;
    
    @Override
    public void checkThisNode(Object iValidSupport, IValidityLogger iErrors)
    {
        // The pattern is parsed once, so getImage needs checkThisNode to have run first. A
        // malformed pattern fails here rather than while rendering.
        fileFormat = new MessageFormat(_xmlattr_req_FilePattern);        
    }
    

    @Override
    public String getImage(HttpServletRequest pRequest)
    {
        // One argument per Arg binding, in declaration order, so binding i fills placeholder {i}.
        Object[] fileArgs = new Object[_xmlnode_1_unb_Args.length];
        for (int i = 0; i < fileArgs.length; i++)
        {
            try
            {
               fileArgs[i] = _xmlnode_1_unb_Args[i].invoke(pRequest);
            }
            catch (Exception e)
            {
                // A failing binding does not stop rendering. With pattern "flag_{0}.png" the path
                // becomes "flag_!err!.png".
                fileArgs[i] = "!err!";
            }
        }
        return fileFormat.format(fileArgs);
    }
    

}
