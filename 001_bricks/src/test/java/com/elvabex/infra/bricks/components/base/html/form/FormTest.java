/*
 * Starts the 'form' test site and drives its Edit page over HTTP. It checks the rendered markup in
 * the default mode, in view mode and in edit mode. A valid post must redirect back to the page and
 * show the stored values. An invalid post must answer 200 with the typed text and the error
 * messages. The site is static and shared, and DateFieldTest starts and stops it through the
 * methods here.
 */
package com.elvabex.infra.bricks.components.base.html.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elvabex.infra.bricks.BricksSite;
import com.elvabex.infra.bricks.impl.j2ee.BricksServlet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The form of the 'form' test site: four DateFields (Start is Mandatory, Created is not settable),
 * an InfoText and a TableField.
 */
public class FormTest {

    /**
     * A form post that passes validation. Each time part is posted as its own field with an _h, _m
     * or _s suffix, matching the hour, minute and second selects.
     */
    static final String VALID = "_hdl_=Form_f.submit&fb.start=01/02/2025&fb.meeting=03/04/2025&fb.meeting_h=9&fb.meeting_m=30&fb.meeting_s=0"
            + "&fb.alarm_h=7&fb.alarm_m=15&fb.alarm_s=0";

    public static BricksSite site;

    @BeforeClass
    public static void start() throws Exception {
        site = new BricksSite("form").servlet(BricksServlet.class, "/site/*", "/site.xml").start();
    }

    @AfterClass
    public static void stop() throws Exception {
        site.stop();
    }

    /** The page without the options that are not selected. */
    static String page(String iPath) throws Exception {
        BricksSite.Response r = site.get(iPath);
        assertEquals(200, r.status);
        // Removes each option line that has no selected attribute, so the checks stay short.
        // Selected options do not match the pattern and are kept.
        return r.body.replaceAll("<option value='\\d+'>\\d+</option>\n", "");
    }

    @Test
    public void rendersTheFormAndItsItems() throws Exception {
        String body = page("/site/page/Edit");
        assertTrue(body, body.contains("<form id='f' name='f' method='post' action='/app/site/page/Edit'>\n"
                + "<input type='hidden' name='_hdl_' value='Form_f.submit'/>\n<div class='field even'>\n"
                + "<label for='f_Field_fb_start'>Start<span class='mandatory'>*</span></label>"));
        assertTrue(body, body.contains("<div class='field odd'>\n<label for='f_Field_fb_meeting'>Meeting</label>"));
        assertTrue(body, body.contains("<div class='field even'>\n<label for='f_Field_fb_alarm'>Alarm</label>"));
        assertTrue(body, body.contains("<div class='field even'>\n<p class=info>Dates are &lt;dd/MM/yyyy&gt;</p></div>"));
        assertTrue(body, body.contains("<div class='field odd'>\n<table class='Table' id='rows'>"));
        assertTrue(body, body.contains("<td headers='rows_0'>row two</td>"));
        // Splitting on the word gives one more piece than its count of occurrences, so exactly one
        // mandatory marker is allowed.
        assertEquals(body, 1, body.split("mandatory").length - 1);
    }

    @Test
    public void viewModeDisablesInputsAndAnUnsettableFieldIsNeverEditable() throws Exception {
        // In view mode every input is disabled, and the calendar buttons and submit button are
        // left out.
        String view = page("/site/page/Edit?f.mode=view");
        assertTrue(view, view.contains("name='fb.start' size='10' disabled='disabled' value=\"\">"));
        assertTrue(view, view.contains("<select name='fb.alarm_s' disabled='disabled'>"));
        assertFalse(view, view.contains("CalendarButton") || view.contains("type='submit'"));
        String edit = page("/site/page/Edit?f.mode=edit");
        assertFalse(edit, edit.contains("disabled"));
        assertTrue(edit, edit.contains("type='submit'"));
        for (String body : new String[] { view, edit })
            assertTrue(body, body.contains("<label for='f_Field_fb_created'>Created</label>\n14/11/2023 22:13</div>"));
    }

    @Test
    public void validSubmitWritesTheValuesAndRedirectsToThePage() throws Exception {
        // A new session starts the bean empty, so values posted by other tests cannot show here.
        site.newSession();
        BricksSite.Response r = site.post("/site/page/Edit?f.mode=edit", VALID);
        // A successful post answers with a redirect to the same URL, mode included, and the
        // following GET shows the stored values.
        assertEquals(302, r.status);
        assertEquals("/site/page/Edit?f.mode=edit", r.location());
        String body = page(r.location());
        assertTrue(body, body.contains("name='fb.start' size='10' value=\"01/02/2025\">"));
        assertTrue(body, body.contains("name='fb.meeting' size='10' value=\"03/04/2025\">"));
        assertTrue(body, body.contains("<select name='fb.meeting_h'>\n<option value='9' selected='selected'>"));
        assertTrue(body, body.contains("<select name='fb.meeting_m'>\n<option value='30' selected='selected'>"));
        assertTrue(body, body.contains("<select name='fb.alarm_h'>\n<option value='7' selected='selected'>"));
        assertTrue(body, body.contains("<select name='fb.alarm_m'>\n<option value='15' selected='selected'>"));
    }

    @Test
    public void failedValidationKeepsTheInputAndShowsTheMessages() throws Exception {
        site.newSession();
        // '+' decodes to a single space, which the mandatory Start field treats as empty. A
        // meeting date with dashes does not match dd/MM/yyyy.
        String fields = "_hdl_=Form_f.submit&fb.start=+&fb.meeting=3-4-2025&fb.meeting_h=9&fb.meeting_m=30&fb.meeting_s=0"
                + "&fb.alarm_h=8&fb.alarm_m=45&fb.alarm_s=0";
        BricksSite.Response r = site.post("/site/page/Edit", fields);
        assertEquals(200, r.status);
        // The rejected text is echoed back exactly as it was typed: a space in one field, the
        // dashed date in the other.
        assertTrue(r.body, r.body.contains("value=\" \"><a class='CalendarButton'"));
        assertTrue(r.body, r.body.contains("Calendar</a><ul class='errors'><li>This field is required.</li></ul>"));
        assertTrue(r.body, r.body.contains("value=\"3-4-2025\">"));
        assertTrue(r.body, r.body.contains("<ul class='errors'><li>Wrong date format, expected: dd/MM/yyyy</li></ul>"));
        assertTrue(r.body, r.body.contains("<option value='45' selected='selected'>"));
        // A plain GET after the failed post shows no errors, so the messages belong only to the
        // response of that post.
        String body = page("/site/page/Edit");
        assertFalse(body, body.contains("errors"));
    }
}
