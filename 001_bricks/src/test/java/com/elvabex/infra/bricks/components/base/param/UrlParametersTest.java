/*
 * Checks that the run action, dispatched through Probe, reloads the current page. The reload keeps
 * some of the request's parameters, drops others and adds parameters of its own, and the server
 * answers with a redirect to the result.
 */
package com.elvabex.infra.bricks.components.base.param;

import static org.junit.Assert.*;

import com.elvabex.infra.bricks.BricksSite;
import com.elvabex.infra.bricks.ComponentsSite;
import com.elvabex.infra.bricks.Probe;
import com.elvabex.infra.bricks.components.base.action.IAction;

import org.junit.Test;

public class UrlParametersTest extends ComponentsSite {

    @Test
    public void reloadThisPageAppliesItsParametersToTheCurrentPage() throws Exception {
        // The probe takes its first item as the action and invokes it with the live request and
        // response, so the action writes the redirect itself.
        Probe.call = (items, req, resp) -> {
            ((IAction) items[0]).invoke(req, resp);
            return null;
        };
        BricksSite.Response reload = site.post("/site/page/Home?a=1&gone=x", "_hdl_=actions.run");
        assertEquals(302, reload.status);
        // The gone parameter is dropped and a=1 is kept, while back carries the whole original
        // path, context included, URL-encoded.
        assertEquals("/site/page/Home?a=1&country=fr&back=%2Fapp%2Fsite%2Fpage%2FHome%3Fa%3D1%26gone%3Dx&tab_main=second&order.mode=edit",
                reload.location());
    }
}
