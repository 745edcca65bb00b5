/*
 * Checks texts and binding values in the rendered home page. Through the probe handler, it checks
 * localized messages, provider lookup by name and the output for a missing key. It repeats the
 * message checks on a second servlet whose client asks for French.
 */
package com.elvabex.infra.bricks.components.base.msg;

import static org.junit.Assert.*;

import com.elvabex.infra.bricks.BricksSite;
import com.elvabex.infra.bricks.ComponentsSite;
import com.elvabex.infra.bricks.Probe;
import com.elvabex.infra.bricks.components.base.Application;
import com.elvabex.infra.bricks.session.BricksSession;
import com.elvabex.infra.bricks.validation.LocalizedMessage;

import java.util.Locale;

import org.junit.Test;

public class MessagesTest extends ComponentsSite {

    @Test
    public void textsAndBindingValuesShowInThePage() throws Exception {
        String body = site.get("/site/page/Home").body;
        assertTrue(body, body.contains("<title>a, b, c</title>"));
        assertTrue(body, body.contains("<caption>Caption</caption>"));
        // The three-row count matches the three entries of the bean's list.
        assertTrue(body, body.contains("<div class='range'>3 rows</div>"));
        assertTrue(body, body.contains("<th id='t_0'>1, 2</th>"));
        assertTrue(body, body.contains("<th id='t_1'></th>"));
    }

    private static final Probe.Call MESSAGES = (items, req, resp) -> {
        Application app = BricksSession.getSession(req).getApplication();
        // Prints a message with one argument, then the framework's required-field text, then null
        // for an unknown provider, then the output of a key the 'texts' provider does not hold.
        return new LocalizedMessage("hello", null, new Object[] {"Ann"}).getMessage(req) + "|"
                + new LocalizedMessage("validator.null", "bricks").getMessage(req) + "|"
                + app.getMessageProvider("nope") + "|" + app.getMessageProvider("texts").getMessage(Locale.FRENCH, "none", null);
    };

    @Test
    public void providersAreChosenByNameInTheSessionLocale() throws Exception {
        assertEquals("Hello Ann|This field is required.|null|!none!", call("/site/srv/any/run", MESSAGES).body);
        site.newSession();
        // a provider named 'bricks' replaces the framework's messages
        assertEquals("Bonjour Ann|Fill it in!|null|!none!", site.get("/client/srv/any/run", "Accept-Language", "fr-CA").body);
    }
}
