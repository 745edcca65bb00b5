/*
 * Runs the actions held by the probe 'actions' on a GET of the home page. It checks where their
 * redirects point, and that a query giving no usable target leaves the page served normally.
 */
package com.elvabex.infra.bricks.components.base.action;

import static org.junit.Assert.*;

import com.elvabex.infra.bricks.BricksSite;
import com.elvabex.infra.bricks.ComponentsSite;

import org.junit.Test;

public class ActionsTest extends ComponentsSite {

    /** Invokes an action of the probe 'actions' on a GET of the home page. */
    private static BricksSite.Response invoke(int iAction, String iQuery) throws Exception {
        // The _hdl_ parameter sends the request to the probe's run handler. Returning null tells
        // the probe to print nothing, so the response is left to the action or the page.
        return call("/site/page/Home?" + iQuery + "_hdl_=actions.run", (items, req, resp) -> {
            ((IAction) items[iAction]).invoke(req, resp);
            return null;
        });
    }

    @Test
    public void actionsRedirect() throws Exception {
        assertEquals("http://example.org/x?a=1", invoke(1, "").header("Location"));
        assertEquals("/site/page/Home?a=1", invoke(2, "back=%2Fapp%2Fsite%2Fpage%2FHome%3Fa%3D1&").location());
        assertEquals("http://localhost/app/x", invoke(2, "back=http%3A%2F%2Flocalhost%2Fapp%2Fx&").header("Location"));
    }

    @Test
    public void withoutARedirectThePageIsServed() throws Exception {
        // ReloadThisPage redirects after a POST only; RestoreViewPoint only to a URL on this site
        for (String query : new String[] {"a=0&", "", "back=http%3A%2F%2Fevil.example%2F&", "back=%2F%2Fevil.example%2Fa&", "back=mailto%3Ax&"}) {
            // Queries starting with 'a' run action 0 and the others run action 2. Every case must
            // still answer 200 with the home page's title.
            BricksSite.Response page = invoke(query.startsWith("a") ? 0 : 2, query);
            assertEquals(query, 200, page.status);
            assertTrue(query + page.body, page.body.contains("<title>a, b, c</title>"));
        }
    }

    @Test
    public void checkReportsReloadThisPageOutsideAPage() {
        assertTrue(checks, checks.contains("ReloadThisPage action may only be declared within a page."));
        // The first and last index are equal only when the message appears exactly once.
        assertEquals(checks, checks.indexOf("only be declared"), checks.lastIndexOf("only be declared"));
    }
}
