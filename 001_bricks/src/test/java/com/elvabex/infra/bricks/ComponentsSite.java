package com.elvabex.infra.bricks;

import com.elvabex.infra.bricks.components.base.binding.IBinding;
import com.elvabex.infra.bricks.impl.j2ee.BricksServlet;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

/**
 * The components test site (src/test/resources/sites/components): site.xml at /site, client.xml
 * at /client, fixed.xml at /fixed (its components report errors in their checks).
 */
public abstract class ComponentsSite {

    protected static BricksSite site;
    /** What the servlets printed while they instantiated their models (the checks' messages). */
    protected static String checks;

    @BeforeClass
    public static void start() throws Exception {
        site = new BricksSite("components").servlet(BricksServlet.class, "/site/*", "/site.xml")
                .servlet(BricksServlet.class, "/client/*", "/client.xml")
                .servlet(BricksServlet.class, "/fixed/*", "/fixed.xml").start();
        checks = site.startLog;
    }

    /** Each test starts a session (of the servlet it requests first). */
    @Before
    public void newSession() {
        site.newSession();
    }

    @AfterClass
    public static void stop() throws Exception {
        site.stop();
    }

    /** GETs iPath (/&lt;servlet&gt;/srv/&lt;probe&gt;/run, or a page with _hdl_=&lt;probe&gt;.run): the probe runs iCall. */
    protected static BricksSite.Response call(String iPath, Probe.Call iCall) throws Exception {
        Probe.call = iCall;
        return site.get(iPath);
    }

    /** Sets a property of the session bean 'prefs' through a binding of the probe 'any' (0: locale, 1: flag). */
    protected static void set(int iBinding, Object iValue) throws Exception {
        call("/site/srv/any/run", (items, req, resp) -> {
            ((IBinding) items[iBinding]).setValue(req, iValue);
            return "";
        });
    }
}
