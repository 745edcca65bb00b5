/*
 * Turns a binding's value into message text on each request. Null becomes an empty string, arrays
 * and lists are flattened recursively into comma-separated text, and any other value uses
 * toString. A failing binding prints its stack trace and returns "!error!".
 */
package com.elvabex.infra.bricks.components.base.msg;

import com.elvabex.infra.bricks.components.base.binding.IBinding;
import com.elvabex.infra.xmlmapping.interfaces.IValidityLogger;
import com.elvabex.infra.xmlmapping.interfaces.IXmlObject;

import java.lang.reflect.Array;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Message built from the value of a binding; arrays and lists
 * are joined with commas.
 * 
 */
public class DynText implements IXmlObject, IMessage
{
    
    private IBinding _xmlcollect_req_Bind;
    
    public void checkThisNode(Object iValidSupport, IValidityLogger iErrors)
    {
    }

    public String getMessage(HttpServletRequest iRequest)
    {
        try
        {
            Object o = _xmlcollect_req_Bind.invoke(iRequest);

            if (o == null)
            {
                return "";
            }

            return obj2String(o);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return "!error!";
        }
    }

    /**
     * One buffer is shared across the recursion, so nested values append in place instead of
     * building partial strings to join.
     */
    private static String obj2String(Object iObj)
    {
        StringBuffer buffer = new StringBuffer();

        obj2String(buffer, iObj);

        return buffer.toString();
    }

    @SuppressWarnings("unchecked")
    private static void obj2String(StringBuffer buffer, Object iObj)
    {
        if (iObj == null)
        {
            return;
        }
        
        if (iObj.getClass().isArray())
        {
            // Brackets depend on whether text has already been written, not on depth: the list
            // ["a", ["b","c"]] gives "a, [b, c]", while [["b","c"]] gives "b, c" because the
            // buffer is still empty when the inner array starts.
            boolean brackets = buffer.length() > 0;
            
            if (brackets)
            {
                buffer.append('[');
            }

            int len = Array.getLength(iObj);
            
            for (int i = 0; i < len; i++)
            {
                if (i > 0)
                {
                    buffer.append(", ");
                }

                // Array.get boxes primitive elements, so the int[] {1, 2} prints "1, 2". Null
                // elements add nothing, so {"x", null} gives "x, ".
                Object o = Array.get(iObj, i);
                obj2String(buffer, o);
            }

            if (brackets)
            {
                buffer.append(']');
            }
            return;
        }
        if (iObj instanceof List)
        {
            boolean brackets = buffer.length() > 0;
            
            if (brackets)
            {
                buffer.append('[');
            }

            for (int i = 0; i < ((List<Object>) iObj).size(); i++)
            {
                if (i > 0)
                {
                    buffer.append(", ");
                }

                Object o = ((List<Object>) iObj).get(i);
                obj2String(buffer, o);
            }

            if (brackets)
            {
                buffer.append(']');
            }
            return;
        }
        buffer.append(iObj.toString());
    }
}
