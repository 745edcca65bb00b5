/*
 * Checks the calendar popup of the Start DateField on the form site's Edit page. The page must
 * link the form script and call the calendar with a handler URL. That URL, given a selected date,
 * must render one month with navigation links, week numbers and day links that fill in the field.
 */
package com.elvabex.infra.bricks.components.base.html.form.field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elvabex.infra.bricks.BricksSite;
import com.elvabex.infra.bricks.components.base.html.form.FormTest;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The calendar of a DateField of the form test site (en_GB: weeks start on Monday, ISO week numbers).
 */
public class DateFieldTest {

    @BeforeClass
    public static void start() throws Exception {
        // Shares FormTest's static site, so both classes use the same server setup.
        FormTest.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        FormTest.stop();
    }

    /**
     * Returns group 1 of the first match. If there is no match, the assertion fails and shows the
     * whole text.
     */
    static String find(String iRegex, String iText) {
        Matcher m = Pattern.compile(iRegex).matcher(iText);
        assertTrue(iText, m.find());
        return m.group(1);
    }

    /**
     * Builds the expected link for one day cell. iClass must begin with a space when it is not
     * empty, because it is appended directly after 'Day'.
     */
    static String day(String iClass, String iDate, int iDay) {
        return "<a class='Day" + iClass + "' href='javascript:void(0)' onclick=\"DateField_setDateAndClose('f', 'fb.start', '"
                + iDate + "'); return false;\">" + iDay + "</a>";
    }

    @Test
    public void calendarLinkOpensTheMonthOfTheSelectedDay() throws Exception {
        BricksSite site = FormTest.site;
        String page = site.get("/site/page/Edit").body;
        String script = find("<script type='text/javascript' src='/app(/site/res/[^']*Form.js)'>", page);
        String js = site.get(script).body;
        assertTrue(js, js.contains("function DateField_showCalendar(event, formID, fieldName, url)")
                && js.contains("function DateField_setDateAndClose(formID, fieldName, text)"));
        // The handler URL is captured without the /app prefix so that it can be requested
        // directly.
        String url = find("DateField_showCalendar\\(event, 'f', 'fb.start', '/app([^']*)'\\)", page);
        assertEquals("/site/srv/f.Field_fb.start/renderCalendar", url);

        String cal = site.get(url + "?selected=15/11/2024").body;
        assertTrue(cal, cal.contains("<title>Calendar: November 2024</title>"));
        String[] links = { "PrevYear", "11-2023", "PrevMonth", "10-2024", "NextMonth", "12-2024", "NextYear", "11-2025" };
        for (int i = 0; i < links.length; i += 2)
            assertTrue(cal, cal.contains("<a class='" + links[i] + "' href='/app" + url + "?month=" + links[i + 1] + "&amp;selected=15%2F11%2F2024'"));
        assertTrue(cal, cal.contains("<th scope=col class=Week>Wk</th><th scope=col>Mon</th>"));
        // November 2024 starts on a Friday: the first row is week 44, from Monday 28 October
        assertTrue(cal, cal.contains("<tr class=Week><td class=Week><span>44</span></td><td class=Day>"
                + day(" OutMonth", "28/10/2024", 28)));
        assertTrue(cal, cal.contains(day(" WeekEnd", "03/11/2024", 3) + "</td></tr>\n<tr class=Week><td class=Week><span>45</span>"));
        assertTrue(cal, cal.contains(day(" Selected", "15/11/2024", 15)));
        assertTrue(cal, cal.contains(day(" WeekEnd OutMonth", "01/12/2024", 1) + "</td></tr>\n</table>"));
        // The month's grid starts on the Monday of week 44 and ends on the Sunday that falls on
        // the next month's 1st. That covers 35 days, or five week rows.
        assertEquals(cal, 5, cal.split("<tr class=Week>").length - 1);
    }
}
