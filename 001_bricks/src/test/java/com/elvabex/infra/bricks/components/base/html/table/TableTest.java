/*
 * Starts the 'table' test site and requests its People page. It checks table 'p' for escaping,
 * local pagination, sorting, filters moved into the URL, stored selection and redirect targets. It
 * checks table 'd' for pagination without a known row count, expandable details and the toolbar.
 * The helpers get pages, post the table form and collect the name cells, which are shown only in
 * table 'p'.
 */
package com.elvabex.infra.bricks.components.base.html.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elvabex.infra.bricks.BricksSite;
import com.elvabex.infra.bricks.impl.j2ee.BricksServlet;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Table 'p' (local sort and pagination, 2 rows a page, filters, selection, toolbar) and table 'd'
 * (paragraphs, details view, pagination left to the data) over the rows of People.
 */
public class TableTest {

    private static final String PAGE = "/site/page/People";
    private static BricksSite site;

    @BeforeClass
    public static void start() throws Exception {
        site = new BricksSite("table").servlet(BricksServlet.class, "/site/*", "/WEB-INF/site.xml").start();
    }

    @AfterClass
    public static void stop() throws Exception {
        site.stop();
    }

    private static String get(String iQuery) throws Exception {
        BricksSite.Response resp = site.get(PAGE + iQuery);
        assertEquals(resp.body, 200, resp.status);
        return resp.body;
    }

    /** The texts of the name cells of table 'p', joined with '|'. */
    private static String names(String iBody) {
        List<String> names = new ArrayList<String>();
        // Only cells with no markup inside are matched. Escaped text still matches, because
        // entities contain no '<'.
        Matcher m = Pattern.compile("<td headers='p_0'>([^<]*)</td>").matcher(iBody);
        while (m.find())
            names.add(m.group(1));
        return String.join("|", names);
    }

    private static void assertContains(String iBody, String... iParts) {
        for (String part : iParts)
            assertTrue(iBody, iBody.contains(part));
    }

    /** Posts table 'p' and returns where it redirects. */
    private static String submit(String iQuery, String iFields) throws Exception {
        // Adds the table's submit handler to the posted fields and requires a 302 answer.
        BricksSite.Response resp = site.post(PAGE + iQuery, "_hdl_=Table_p.submit&" + iFields);
        assertEquals(resp.body, 302, resp.status);
        return resp.location();
    }

    @Test
    public void columnsShowTitlesAndEncodedValuesUnlessHidden() throws Exception {
        String body = get("");
        assertContains(body, "<th id='p_1'>Kind");
        // The first page holds rows 1 and 2. Row 2's null name gives an empty cell, which leaves
        // the trailing '|'.
        assertEquals("Bob &lt;&amp;&gt;|", names(body));
        assertFalse(body, body.contains("p_2"));
        assertContains(body, "<span class=title>Id :</span> 1, <span class=title>Name :</span> Bob &lt;&amp;&gt;</td>");
    }

    @Test
    public void paginationShowsRangeAndLinksAndFallsBackToLastPage() throws Exception {
        // Pages count from zero, so page 1 at two rows a page shows rows 3 and 4.
        String body = get("?p.page=1");
        assertContains(body, "Rows 3 to 4 of 5",
                "<a class=prev href='javascript:void(0)' onclick=\"Table_submitAndNavigate('form.p', '/app/site/page/People?p.page=0')",
                "'/app/site/page/People?p.page=2'); return false;\">3</a>&nbsp;<a class=next");
        // Page 9 is past the end, so the table falls back to the last page, 2, which holds only
        // row 5.
        body = get("?p.page=9");
        assertContains(body, "Rows 5 to 5 of 5", "<span>3</span>&nbsp;<span class=nextd>Next</span>");
        assertEquals("Bea", names(body));
        // rows count unknown: one more page while pages come back full
        assertContains(get("?d.page=1"), "Rows 3 to 4</div>", "<a href='/app/site/page/People?d.page=2'>3</a>");
    }

    @Test
    public void sortLinksOrderRowsUpAndDown() throws Exception {
        String body = get("?p.sort=1");
        // The ascending order is ids 4, 5, 1, 3, with the null name last. The first page therefore
        // shows ids 4 and 5, and page 2 holds only the empty name.
        assertEquals("ann|Bea", names(body));
        assertContains(body, "<a class=SortedUp href='javascript:void(0)' onclick=\"Table_submitAndNavigate('form.p', '/app/site/page/People?p.sort=-1')");
        assertEquals("", names(get("?p.sort=1&p.page=2")));
        body = get("?p.sort=-1&p.page=1");
        // Descending order puts the null name first, then ids 3, 1, 5, 4, so page 1 shows ids 1
        // and 5.
        assertEquals("Bob &lt;&amp;&gt;|Bea", names(body));
        assertContains(body, "<a class=SortedDown href='javascript:void(0)' onclick=\"Table_submitAndNavigate('form.p', '/app/site/page/People?p.sort=1&amp;p.page=1')");
    }

    @Test
    public void postedFiltersMoveIntoTheUrlAndFilterRows() throws Exception {
        String url = submit("?p.sort=1", "p.filter.0=+a+&p.filter.1=2&redirect_href=");
        // The text filter is trimmed from ' a ' to 'a', and both filters are appended after the
        // existing sort parameter.
        assertEquals(PAGE + "?p.sort=1&p.filter.0=a&p.filter.1=2", url);
        String body = site.get(url).body;
        // Only id 4 has an 'a' in its name and kind 2.
        assertEquals("ann", names(body));
        assertContains(body, "name='p.filter.0' onkeypress='TextFilter_sumbitOnReturn(event)' value=\"a\">",
                "onclick=\"TextFilter_clear('form.p', 'p.filter.0'); return false;\" title=\"Clear\">Clear</a>",
                "<option value=\"2\" selected='selected'>two</option>");
        assertEquals("Bob &lt;&amp;&gt;|Bea", names(get("?p.filter.0=B")));
        // Kind 2 keeps ids 2 and 4, and id 2's null name shows as an empty cell.
        assertEquals("|ann", names(get("?p.filter.1=2")));
        assertContains(get("?p.filter.0=zzz"), "<div class='range'>No rows</div>", "No data.");
        assertContains(site.get("/site/res/com/elvabex/infra/bricks/js/Table.js").body,
                "function Table_submitAndNavigate(formName, href)", "function TextFilter_clear(");
    }

    @Test
    public void selectionIsStoredAndKeptAcrossPages() throws Exception {
        site.newSession();
        // Ids 1 and 5 are stored. The redirect keeps the query the form was posted with.
        assertEquals(PAGE + "?p.sort=1", submit("?p.sort=1", "selection=1&selection=5&redirect_href="));
        String body = get("");
        // Rows on the shown page get checkboxes. Selected id 5 sits on another page and is carried
        // as a hidden input, so a later post keeps it.
        assertContains(body, "name='selection' value='1' checked='checked'/>",
                "name='selection' value='2'/>",
                "<input type='hidden' name='selection' value='5'/>");
        // The redirect target with the /app prefix is followed, and the location is given without
        // that prefix.
        assertEquals(PAGE + "?p.page=2", submit("", "selection=2&redirect_href=%2Fapp" + PAGE.replace("/", "%2F") + "%3Fp.page%3D2"));
        assertContains(get("?p.page=2"), "<input type='hidden' name='selection' value='2'/>");
        // Targets on another host, including one written with a backslash after the slash, are not
        // followed, and the redirect goes to the page itself.
        assertEquals(PAGE, submit("", "redirect_href=http://elsewhere.org/"));
        assertEquals(PAGE, submit("", "redirect_href=/%5Celsewhere.org/"));
    }

    @Test
    public void expandShowsDetailsUnderItsRowAndCollapseHidesThem() throws Exception {
        // _d.exp=0 expands the first row of table 'd'. That row's link collapses it again, and the
        // next row's link expands that row.
        String body = get("?_d.exp=0");
        assertContains(body, "<a class=Expanded href='/app/site/page/People' title='Collapse'>",
                "<tr class='Details even'>\n<td class=Details>&nbsp;</td><td class=DetailsView colspan=2><form id='f'",
                "<p class=info>1</p>",
                "<a class=Collasped href='/app/site/page/People?_d.exp=1' title='Expand'>");
        assertFalse(get("").contains("DetailsView"));
    }

    @Test
    public void toolbarRendersItsMenuItems() throws Exception {
        assertContains(get(""), "<tr class='toolbar'>\n<th colspan='3'>\n<div class=Buttons><ul><li><hr/></li>");
    }
}
