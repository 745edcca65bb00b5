/*
 * Serves the core site through BricksServlet and checks what reaches the client. It covers
 * start-up model messages, the error and init-error pages, class-path resources, locale-driven
 * charsets, handlers and services, and bean scopes. One site is shared by every test: it is
 * started once with four servlets, each mapped to its own path and model file, and stopped at the
 * end. The bean test opens new sessions on that shared site to compare instances.
 */
package com.elvabex.infra.bricks.impl.j2ee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.elvabex.infra.bricks.BricksSite;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The site of sites/core, served by BricksServlet and its Application.
 */
public class BricksServletTest {

    private static BricksSite site;

    @BeforeClass
    public static void start() throws Exception {
        // Each servlet gets its own model: site.xml is the working site, while nohome.xml,
        // badroot.xml and missing.xml are broken models served beside it.
        site = new BricksSite("core").servlet(BricksServlet.class, "/site/*", "/site.xml")
                .servlet(BricksServlet.class, "/nohome/*", "/nohome.xml")
                .servlet(BricksServlet.class, "/badroot/*", "/badroot.xml")
                .servlet(BricksServlet.class, "/missing/*", "/missing.xml").start();
    }

    @AfterClass
    public static void stop() throws Exception {
        site.stop();
    }

    @Test
    public void startPrintsModelMessagesAndAModelWithNoProcessorAnswersTheInitErrorPage() throws Exception {
        assertTrue(site.startLog, site.startLog.contains("HomePage 'Nope' does not exist."));
        // The badroot model starts with no processor, so any page of it answers the init error
        // page.
        assertTrue(site.get("/badroot/page/Home").body.contains("Web Site Model not initialized."));
        BricksSite.Response missing = site.get("/missing");
        // The model file name in the message is HTML-escaped, its quotes turned into &#39;.
        assertTrue(missing.body, missing.body.contains("xml file &#39;/missing.xml&#39; not found."));
    }

    @Test
    public void aPageThatFailsIsForwardedToTheErrorPage() throws Exception {
        String body = site.get("/site/page/Broken").body;
        // The page's exception and its root cause are both listed, and the stack is written but
        // hidden until the link shows it.
        assertTrue(body, body.contains("<title>Error: IllegalStateException</title>"));
        assertTrue(body, body.contains("<dd>Probe failure (java.lang.IllegalStateException)</dd>"));
        assertTrue(body, body.contains("<dd>root cause (java.lang.IllegalArgumentException)</dd>"));
        assertTrue(body, body.contains("Show the stack</a>"));
        assertTrue(body, body.contains("<div id='stack' style=\"display: none\">"));
        assertTrue(body, body.contains("<a href='/app/site'>OK</a>"));
    }

    @Test
    public void resourcesAreServedOnlyWhenAuthorized() throws Exception {
        BricksSite.Response script = site.get("/site/res/com/elvabex/infra/bricks/js/Table.js");
        assertEquals(200, script.status);
        assertTrue(script.header("Content-Type"), script.header("Content-Type").contains("javascript"));
        assertTrue(script.body.contains("function Table_submitAndNavigate(formName, href)"));
        // Sending back the Last-Modified value as If-Modified-Since gets 304 with no body. A
        // properties file under the same package is refused with 403, and a missing file gets 404.
        assertEquals(304, site.get("/site/res/com/elvabex/infra/bricks/js/Table.js", "If-Modified-Since", script.header("Last-Modified")).status);
        assertEquals(403, site.get("/site/res/com/elvabex/infra/bricks/BaseMessages.properties").status);
        assertEquals(404, site.get("/site/res/com/elvabex/infra/bricks/missing.js").status);
    }

    @Test
    public void theClientLocalePicksTheLocaleConfigAndItsCharset() throws Exception {
        // Each client locale is paired with the charset its locale config declares.
        String[][] cases = { { "fr-CA", "ISO-8859-1" }, { "fr-BE", "UTF-16" }, { "de", "UTF-8" } };
        for (String[] c : cases) {
            BricksSite.Response home = site.get("/site/page/Home", "Accept-Language", c[0]);
            assertTrue(home.header("Content-Type"), home.header("Content-Type").equalsIgnoreCase("text/html;charset=" + c[1]));
            // The accented title reads the same whatever charset encoded it, so the body was
            // encoded in the charset the header names.
            assertTrue(home.body, home.body.contains("<title>\u00c9t\u00e9</title>"));
        }
    }

    @Test
    public void handlersAreCalledBeforeThePageAndServicesDirectly() throws Exception {
        assertTrue(site.get("/site/page/Home").body.contains("probe:null"));
        // The _hdl_ handler runs before the page is rendered, so the page already shows the value
        // it set.
        assertTrue(site.get("/site/page/Home?_hdl_=probe.mark").body.contains("probe:marked"));
        // A srv path answers with the service's own output, not a page.
        assertEquals("pong", site.get("/site/srv/probe/ping").body);
    }

    private static String[] beans(String iQuery) throws Exception {
        // Takes the text of the cells whose headers are beans_ followed by a digit, at most five.
        // Missing cells stay null.
        Matcher m = Pattern.compile("<td headers='beans_\\d'>([^<]*)</td>").matcher(site.get("/site/page/Beans?" + iQuery).body);
        String[] values = new String[5];
        for (int i = 0; i < 5 && m.find(); i++)
            values[i] = m.group(1);
        return values;
    }

    @Test
    public void eachBeanScopeKeepsItsInstance() throws Exception {
        // A fresh session makes the session-held column start from an instance that no other test
        // has seen.
        site.newSession();
        String[] first = beans("p=a"), again = beans("p=a"), other = beans("p=b");
        // Column 0 differs on every request, columns 1 and 2 hold over the same session, and
        // column 3 follows the p value.
        assertNotEquals(first[0], again[0]);
        assertEquals(first[1], again[1]);
        assertEquals(first[2], again[2]);
        assertEquals(first[3], again[3]);
        assertNotEquals(first[3], other[3]);
        assertEquals("a", first[4]);
        assertEquals("b", other[4]);
        // Under a new session column 1 gets a new instance, while column 2 keeps the one the
        // previous session saw.
        site.newSession();
        String[] newSession = beans("p=b");
        assertNotEquals(other[1], newSession[1]);
        assertEquals(other[2], newSession[2]);
    }
}
