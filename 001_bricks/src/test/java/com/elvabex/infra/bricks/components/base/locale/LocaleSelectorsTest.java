/*
 * Checks how the locale selectors set the language and charset of a page, for a fixed servlet and
 * for one that follows the session locale. It also checks the messages that the site check gives
 * for a wrong locale binding.
 */
package com.elvabex.infra.bricks.components.base.locale;

import static org.junit.Assert.*;

import com.elvabex.infra.bricks.BricksSite;
import com.elvabex.infra.bricks.ComponentsSite;

import java.util.Locale;

import org.junit.Test;

public class LocaleSelectorsTest extends ComponentsSite {

    /** The page's language and charset, from the response locale and the supported locale chosen. */
    private static String served(String iPath) throws Exception {
        BricksSite.Response page = site.get(iPath);
        // Takes the text from 'lang=' up to the next '>', then appends the lowercased Content-Type
        // header.
        return page.body.substring(page.body.indexOf("lang="), page.body.indexOf('>', page.body.indexOf("lang=")))
                + page.header("Content-Type").toLowerCase();
    }

    @Test
    public void theSelectorChoosesTheLocaleOfEachRequest() throws Exception {
        // The /fixed servlet serves French with ISO-8859-1 in this session.
        assertEquals("lang=\"fr\"text/html;charset=iso-8859-1", served("/fixed/page/Home"));
        // A new session ensures the default English and UTF-8 are not changed by an earlier locale
        // choice.
        site.newSession();
        assertEquals("lang=\"en\"text/html;charset=utf-8", served("/site/page/Home"));
        set(0, Locale.FRENCH);
        assertEquals("lang=\"fr\"text/html;charset=iso-8859-1", served("/site/page/Home"));
    }

    @Test
    public void fromExpressionNeedsASettableLocaleBinding() {
        assertTrue(checks, checks.contains("This binding must return a java.util.Locale value."));
        assertTrue(checks, checks.contains("This binding must be settable (to set language when selected)."));
    }
}
