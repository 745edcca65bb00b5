/*
 * Resolves an image path through a localized message. The KeyArgs bindings fill the KeyPattern to
 * form a message key, and the named provider of the session's application translates that key for
 * the session locale. checkThisNode must run before getImage, since it compiles the pattern that
 * getImage formats.
 */
package com.elvabex.infra.bricks.components.base.img;

import com.elvabex.infra.bricks.components.base.binding.IBinding;
import com.elvabex.infra.bricks.components.base.msg.MessageProvider;
import com.elvabex.infra.bricks.session.BricksSession;
import com.elvabex.infra.xmlmapping.interfaces.IValidityLogger;
import com.elvabex.infra.xmlmapping.interfaces.IXmlObject;

import java.text.MessageFormat;

import javax.servlet.http.HttpServletRequest;

public class DynKeyLocalizedImage implements IImage, IXmlObject
{

    private String _xmlattr_opt_Provider;
    private String _xmlattr_req_KeyPattern;
    private IBinding[] _xmlnode_1_unb_KeyArgs;
    private MessageFormat _keyFormat;

    public void checkThisNode(Object iValidSupport, IValidityLogger iErrors)
    {
        _keyFormat = new MessageFormat(_xmlattr_req_KeyPattern);
    }

    public String getImage(HttpServletRequest iRequest)
    {
        BricksSession session = BricksSession.getSession(iRequest);
        MessageProvider provider = session.getApplication().getMessageProvider(_xmlattr_opt_Provider);
        // Without a provider, the raw pattern wrapped in exclamation marks is returned, e.g.
        // "!img.{0}!".
        if (provider == null)
            return "!" + _xmlattr_req_KeyPattern + "!";

        Object[] keyArgs = new Object[_xmlnode_1_unb_KeyArgs.length];
        for (int i = 0; i < keyArgs.length; i++)
            try
            {
                keyArgs[i] = _xmlnode_1_unb_KeyArgs[i].invoke(iRequest);
            }
            catch (Exception e)
            {
                // A failing binding does not stop the lookup: its slot becomes "!err!", so the
                // pattern "flag.{0}" would give the key "flag.!err!".
                keyArgs[i] = "!err!";
            }

        String key = _keyFormat.format(keyArgs);
        return provider.getMessage(session.getLocale(), key, null);
    }

}
