/*
 * Checks three image components through the probe handler 'img', printing their paths separated by
 * '|'. It also checks that the site check reports an image file missing from the web application.
 */
package com.elvabex.infra.bricks.components.base.img;

import static org.junit.Assert.*;

import com.elvabex.infra.bricks.ComponentsSite;
import com.elvabex.infra.bricks.Probe;

import java.util.Locale;

import org.junit.Test;

public class ImagesTest extends ComponentsSite {

    private static final Probe.Call IMAGES = (items, req, resp) -> ((IImage) items[0]).getImage(req) + "|"
            + ((IImage) items[1]).getImage(req) + "|" + ((IImage) items[2]).getImage(req);

    @Test
    public void imagePathsComeFromTheFileThePatternAndTheProviderInTheSessionLocale() throws Exception {
        assertEquals("img/logo.gif|img/flag_fr_!err!.png|img/flag_fr.png", call("/site/srv/img/run", IMAGES).body);
        set(0, Locale.FRENCH);
        // After the locale change only the third path differs, since it comes from the provider in
        // the session locale.
        assertEquals("img/logo.gif|img/flag_fr_!err!.png|img/drapeau.png", call("/site/srv/img/run", IMAGES).body);
    }

    @Test
    public void checkReportsAnImageMissingFromTheWebApplication() {
        assertTrue(checks, checks.contains("Image 'img/none.gif' not found."));
        assertFalse(checks, checks.contains("logo.gif' not found"));
    }
}
