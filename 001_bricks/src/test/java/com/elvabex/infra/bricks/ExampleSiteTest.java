/*
 * Starts the example web application from src/main/webapp in embedded Jetty, with its servlets
 * declared by its web.xml. The tests then check the served home page and a request for an unknown
 * page.
 */
package com.elvabex.infra.bricks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The example web application, as web.xml declares it.
 */
public class ExampleSiteTest {

    private static BricksSite site;

    @BeforeClass
    public static void start() throws Exception {
        // No servlet is mapped here; the mappings come from the application's web.xml.
        site = new BricksSite("src/main/webapp").start();
    }

    @AfterClass
    public static void stop() throws Exception {
        site.stop();
    }

    @Test
    public void homePageIsServedThroughItsFrame() throws Exception {
        BricksSite.Response home = site.get("/site/page/Home");
        assertEquals(200, home.status);
        assertTrue(home.body, home.body.startsWith("<!DOCTYPE HTML"));
        assertTrue(home.body, home.body.contains("<title>Home</title>"));
        assertTrue(home.body, home.body.contains("href='/app/css/site.css'"));
        assertTrue(home.body, home.body.contains("<td headers='months_0'>March</td>"));
        // A bare /site is expected to serve the same body as the Home page.
        assertEquals(home.body, site.get("/site").body);
    }

    @Test
    public void unknownPageIsNotFound() throws Exception {
        // An unknown page name is expected to answer with status 404.
        assertEquals(404, site.get("/site/page/Nope").status);
    }
}
