package com.elvabex.infra.bricks.impl.j2ee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.elvabex.infra.bricks.BricksSite;

/**
 * The model editor: the example web application as web.xml maps it, and the editor on a test model
 * (the editor keeps the model it edits in the session and writes no file).
 */
public class BricksEditorTest {

    /**
     * Set by each test, either through testSite() or directly, and stopped after it by stop().
     */
    private BricksSite site;

    @After
    public void stop() throws Exception {
        site.stop();
    }

    private BricksSite testSite() throws Exception {
        // Keeps the started site in the field so stop() can shut it down.
        return site = new BricksSite("editor").servlet(BricksEditor.class, "/editor/*", "/site.xml").start();
    }

    /** The main page of an element, from its id path. */
    private String main(String iIdPath) throws Exception {
        // The id path is passed as given, so "/root/Pages/0/Title/_" asks for the single Title
        // child of the first page.
        return site.get("/editor?frame=main&eltid=" + iIdPath).body;
    }

    /** The first link or form target of a page that contains a text, as a path in the web application. */
    private static String link(String iBody, String iContains) {
        // Matches a single-quoted href or action attribute that starts with the site context and
        // contains the text. It captures what follows the context, so the result can be passed
        // back to site.get or site.post.
        Matcher m = Pattern.compile("(?:href|action)='" + BricksSite.CONTEXT + "([^']*" + Pattern.quote(iContains) + "[^']*)'").matcher(iBody);
        // Fails the test, showing the whole page, when no link contains the text.
        assertTrue(iContains + " in " + iBody, m.find());
        return m.group(1);
    }

    @Test
    public void framesShowTheModelAndTheTreeLinksEachObjectToItsMainPage() throws Exception {
        // Served from src/main/webapp, so the frames are checked as that application's web.xml
        // maps the editor.
        site = new BricksSite("src/main/webapp").start();
        String frameset = site.get("/editor").body;
        for (String frame : new String[] { "header", "tree", "main", "errors" })
            assertTrue(frameset, frameset.contains("src='/app/editor?frame=" + frame + "'"));
        assertTrue(frameset, frameset.contains("onload='onLoadMain()'"));
        assertEquals(200, site.get("/editor?frame=header").status);
        String tree = site.get("/editor?frame=tree").body;
        assertTrue(tree, tree.contains("/app/bricks_admin/js/Tree.js'") && tree.contains("initTree('/app/editor', '/app/bricks_admin/icons')"));

        // every message of the model, linking to its element; a check run again reports nothing twice
        String errors = site.get("/editor?frame=errors").body;
        assertTrue(errors, errors.contains("<th>\nSeverity</th>") && errors.contains("title='Information'"));
        assertTrue(errors, errors.contains("href='/app/editor?frame=main&eltid=/root/Pages/0/Views.0'>Table</a>"));
        assertFalse(errors, errors.contains("More than one page") || errors.contains("Callback URLs"));

        // each object of the model as XML, joined into an id path as Tree.js does, opens its main page
        BricksSite.Response xml = site.get("/editor?frame=xmltree");
        // The xmltree frame is parsed as an XML document. Its elements carry an id, and object
        // elements carry a name as well.
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.bytes)).getDocumentElement();
        checkTreeNode(root, "");

        // what the pages load
        String[] files = { "css/bricks_admin.css", "js/Common.js", "js/Tree.js", "icons/new_16.gif", "icons/trash_16.gif", "icons/up_16.gif",
                "icons/down_16.gif", "icons/I_Msg_Error.gif", "icons/I_Msg_Warning.gif", "icons/I_Msg_Info.gif" };
        for (String file : files)
            assertEquals(file, 200, site.get("/bricks_admin/" + file).status);
        assertTrue(site.get("/bricks_admin/js/Common.js").body.contains("function onLoadMain()"));
        assertTrue(site.get("/bricks_admin/js/Tree.js").body.contains("function initTree(url, iconsPath)"));
    }

    /**
     * Builds each node's id path as its parent's path, a slash and its id, the way Tree.js joins
     * them. For every object node it asserts that the main page at that path has the node's name
     * as its heading. Every child is cast to Element, so the xmltree output must hold no text
     * between its elements.
     */
    private void checkTreeNode(Element iNode, String iParentPath) throws Exception {
        String path = iParentPath + "/" + iNode.getAttribute("id");
        if (iNode.getTagName().equals("object"))
            assertTrue(path, main(path).contains("<h1>" + iNode.getAttribute("name") + "</h1>"));
        for (Node child = iNode.getFirstChild(); child != null; child = child.getNextSibling())
            checkTreeNode((Element) child, path);
    }

    @Test
    public void mainPageShowsTheElementItsTypeAttributesChildrenAndMessages() throws Exception {
        testSite();
        // The "_" segment addresses the single element held by a mapping, here the page's Title.
        String title = main("/root/Pages/0/Title/_");
        assertTrue(title, title.contains("<a href='/app/editor?frame=main&eltid=/root'>Application</a>")
                && title.contains("<a href='/app/editor?frame=main&eltid=/root/Pages/0'>Composite</a>") && title.contains("<h1>Text</h1>"));
        // The type list offers the classes that can replace this element, with its current class
        // selected.
        assertTrue(title, title.contains("Type</td>") && title.contains(">msg.DynText</option>")
                && title.contains("<option value='com.elvabex.infra.bricks.components.base.msg.Text' selected>msg.Text</option>"));
        assertTrue(title, title.contains("<input name='_attr_Text' type=text value='Home'>") && title.contains("value='Apply'"));

        // with no eltid: the root, whose forms act on it
        String root = site.get("/editor?frame=main").body;
        // With no eltid, the main page shows the root and its forms target eltid=/root.
        assertTrue(root, root.contains("<h1>Application</h1>") && root.contains("eltid=/root'>"));
        assertEquals("/editor?frame=main&action=setattr&eltid=/root", link(root, "setattr"));
        assertTrue(root, root.contains("action=delnode&tgtid=/root/Pages/1&eltid=/root' title='Delete'")
                && root.contains("action=newnode&mapping=Pages&eltid=/root' title='Add'") && root.contains("Empty list"));
        // The root's HomePage points at a page that does not exist. The error is shown next to the
        // attribute and counted once by the error icon.
        assertTrue(root, root.contains("<div id='ErrHomePage'") && root.contains("HomePage 'Nope' does not exist.")
                && root.contains("/app/bricks_admin/icons/I_Msg_Error.gif'>&nbsp;:&nbsp;1"));
        assertFalse(root, root.contains("(!)"));
    }

    @Test
    public void actionsChangeTheModelTheNextPageShows() throws Exception {
        testSite();
        // Posting the root's setattr form with HomePage=Home clears the error on both the returned
        // page and the errors frame.
        String root = site.post(link(site.get("/editor?frame=main").body, "setattr"), "_attr_HomePage=Home").body;
        assertTrue(root, root.contains("value='Home'") && !root.contains("ErrHomePage"));
        assertFalse(site.get("/editor?frame=errors").body.contains("does not exist"));

        String title = site.post(link(main("/root/Pages/0/Title/_"), "settype"), "type=com.elvabex.infra.bricks.components.base.msg.DynText").body;
        assertTrue(title, title.contains("<h1>DynText</h1>"));

        // a collected mapping
        String page = site.get(link(main("/root/Pages/0"), "mapping=Views")).body;
        assertTrue(page, page.contains("eltid=/root/Pages/0/Views.1'>"));

        // The trailing "&" limits the match to the delete link of Pages/1 itself, not of an
        // element below it.
        root = site.get(link(main("/root"), "tgtid=/root/Pages/1&")).body;
        assertTrue(root, root.contains("eltid=/root/Pages/0'>") && !root.contains("/root/Pages/1"));
        // Counts the occurrences of Composite in the XML tree, one fewer than the pieces of the
        // split, so exactly one page is left.
        assertEquals(1, site.get("/editor?frame=xmltree").body.split("name=\"Composite\"").length - 1);
    }

    @Test
    public void addAndTheTypeListKnowEveryClassOfTheModelPackagesAndTheImplementorsOfAnAbstractClass() throws Exception {
        testSite();
        // Adding to the table's Toolbar creates a Separator as the new first entry.
        String table = site.get(link(main("/root/Pages/1/Views.1"), "mapping=Toolbar")).body;
        assertTrue(table, table.contains("eltid=/root/Pages/1/Views.1/Toolbar/0'>Separator</a>"));
        String root = site.get(link(main("/root"), "mapping=MessagesProviders")).body;
        assertTrue(root, root.contains("eltid=/root/MessagesProviders/1'>ResourceBundle</a>"));
        assertTrue(main("/root/MessagesProviders/0").contains("valign=top>\nmsg.ResourceBundle</td>"));
        String selector = main("/root/LocaleSelector/_");
        assertTrue(selector, selector.contains(">locale.FromClient</option>") && selector.contains(">locale.FromExpression</option>"));
        // Counting the pieces of the split shows that locale.Fixed is offered exactly once, not
        // once for each implementor that lists it.
        assertEquals(selector, 1, selector.split(">locale.Fixed<").length - 1);
    }

    @Test
    public void changedAttributesAreCheckedAgainAndANewBindingIsOnlyReportedIncomplete() throws Exception {
        testSite();
        // Points the rows' expression at a bean that does not exist. The next post renames a
        // global bean and gives it a class that cannot be found.
        site.post(link(main("/root/Pages/1/Views.1/RowsData/_"), "setattr"), "_attr_Expr=nosuch.strings");
        site.post(link(main("/root/GlobalBeans/0/Beans.0"), "setattr"), "_attr_Name=symbols&_attr_Class=java.util.NoSuchThing&_attr_Scope=Session");
        String errors = site.get("/editor?frame=errors").body;
        assertTrue(errors, errors.contains("Bean 'nosuch' not found.") && errors.contains("Class 'java.util.NoSuchThing' not found."));

        // Deletes RowsData and adds a fresh one. The new binding has no expression, which must be
        // reported only as a required attribute.
        site.get(link(main("/root/Pages/1/Views.1"), "tgtid=/root/Pages/1/Views.1/RowsData/_&"));
        site.get(link(main("/root/Pages/1/Views.1"), "mapping=RowsData"));
        errors = site.get("/editor?frame=errors").body;
        assertTrue(errors, errors.contains("Attribute 'Expr' required.") && !errors.contains("Exception") && !errors.contains("Bean ''"));
    }
}
