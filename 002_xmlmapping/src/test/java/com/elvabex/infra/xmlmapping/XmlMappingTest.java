/*
 * Runs the mapping library's tools on the sample model and sample documents. It covers both
 * instantiators, serialization round trips, the editor, the XSD, doc and doclet generators,
 * XML2HTML, TestSAX, schema building, id paths and message reporting. The sample documents are
 * copied into a temporary folder that JUnit recreates for each test, so files written by one test
 * never reach another. Documents are built either from the copied files, an HTTP URL or inline
 * strings parsed with namespaces on. Fields of the sample classes are read and checked directly by
 * name.
 */
package com.elvabex.infra.xmlmapping;

import static org.junit.Assert.*;

import com.elvabex.infra.xmlmapping.sample.common.Note;
import com.elvabex.infra.xmlmapping.sample.common.Size;
import com.elvabex.infra.xmlmapping.sample.shop.Book;
import com.elvabex.infra.xmlmapping.sample.shop.IItem;
import com.elvabex.infra.xmlmapping.sample.shop.Pen;
import com.elvabex.infra.xmlmapping.sample.shop.Shop;
import com.elvabex.infra.xmlmapping.schema.ISchema;
import com.elvabex.infra.xmlmapping.schema.SchemasManager;
import com.elvabex.infra.xmlmapping.utils.MappedField;
import com.elvabex.infra.xmlmapping.utils.MessagesHelper;
import com.elvabex.infra.xmlmapping.utils.XML2HTML;
import com.elvabex.infra.xmlmapping.utils.XmlMappings;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Each job of the library on the sample model: package sample.shop (root Shop, abstract Article,
 * substitution group IItem) using package sample.common (Note, enumeration Size), and the sample
 * documents shop.xml and pen.xml, which shop.xml imports.
 */
public class XmlMappingTest {
	static final String SHOP = "com.elvabex.infra.xmlmapping.sample.shop";
	static final String COMMON = "com.elvabex.infra.xmlmapping.sample.common";
	/**
	 * Binds the shop and common prefixes to their package names used as namespace URIs, for the
	 * inline documents.
	 */
	static final String NS = " xmlns:shop='" + SHOP + "' xmlns:common='" + COMMON + "'";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Copies the sample documents into the temporary folder and returns shop.xml. */
	private File sample() throws IOException {
		// Both files are copied because shop.xml imports pen.xml by a relative reference, so it
		// must sit beside it.
		for (String name : new String[] { "pen.xml", "shop.xml" })
			Files.copy(getClass().getResourceAsStream("/sample/" + name), tmp.getRoot().toPath().resolve(name));
		return new File(tmp.getRoot(), "shop.xml");
	}

	/** Writes common.xsd and shop.xsd (importing it) into the temporary folder; returns shop.xsd. */
	private File xsd() {
		XsdGenerator.main(new String[] { tmp.getRoot() + "/common.xsd", COMMON });
		// The arguments are the output file and the package, then the schema to import and its
		// package, so shop.xsd imports common.xsd.
		XsdGenerator.main(new String[] { tmp.getRoot() + "/shop.xsd", SHOP, "common.xsd", COMMON });
		return new File(tmp.getRoot(), "shop.xsd");
	}

	private static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	private static Document parse(String xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Namespace awareness is needed for the prefixed tags of the inline documents to resolve
		// to the mapped packages.
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}

	private static MappedField mapping(Class c, String name, int type) {
		// Looks up a class's mapping by its name and its kind, ATTRIBUTE or CHILD_ELT.
		return XmlMappings.getMappings(c, true).getMappingByNameAndType(name, type);
	}

	private static String dump(ObjInfoHolder holder) {
		StringWriter w = new StringWriter();
		// Writes the messages at the VALID_INFO level to a string, each under a header naming the
		// element.
		holder.dumpMessages(IXmlModelMessage.VALID_INFO, new PrintWriter(w));
		return w.toString();
	}

	@Test
	public void instantiator2BuildsTheTreeWithItsImportAndReportsMessages() throws Exception {
		XmlInstantiator2 inst = XmlInstantiator2.instantiate(sample().toURI().toURL(), null);
		Shop shop = (Shop) inst.getRoot();
		assertEquals("Corner", shop._xmlattr_req_Name);
		assertTrue(shop._xmlattr_opt_Open);
		Book book = (Book) shop._xmlnode_0_unb_Items[0];
		assertEquals(600, book._xmlattr_opt_Pages);
		assertSame(Size.M, book._xmlattr_opt_Size);
		Pen pen = (Pen) shop._xmlnode_0_unb_Items[1]; // root of pen.xml
		assertEquals("blue", pen._xmlattr_opt_Color);
		// The imported pen is attached under the shop, which becomes its parent, root and
		// ancestor.
		assertSame(shop, pen._xmlparent);
		assertSame(shop, pen._xmlroot);
		assertSame(shop, pen._xmlancestor);
		assertEquals("Read and write", shop._xmlnode_opt_Motto._xmlcontent);
		assertEquals("Closed on Sundays", shop._xmlcollect_0_unb_Notes[0]._xmlcontent);
		// the only message: the pen's negative price, from Article.checkThisNode
		assertTrue(inst.hasMessages(IXmlModelMessage.VALID_WARNING));
		assertFalse(inst.hasMessages(IXmlModelMessage.VALID_ERROR));
		assertEquals(1, inst.getAllMessages().length);
		assertEquals(1, inst.getAllElementMessages(pen).length);
		assertEquals("Negative price.", inst.getMappingElementMessages(pen, "Price")[0].getMessage());
		assertNull(inst.getGlobalElementMessages(pen));
		assertNull(inst.getAllElementMessages(book));
		String dump = dump(inst);
		// The header names the document, pen.xml, and the element, shown by its tag and Name,
		// followed by the warning line.
		assertTrue(dump, dump.matches("(?s)\\[file:/.*/pen\\.xml > shop:Pen Name='Blue'\\]:\\s+\\+ Validation Warning: Negative price\\.\\s+"));
	}

	@Test
	public void instantiator2ImportsFromThePortOfItsDocument() throws Exception {
		File dir = sample().getParentFile();
		// Port 0 picks a free port. The handler serves files from the sample folder by the request
		// path, so the import, resolved against the document's own URL, is fetched as /pen.xml
		// from that same server.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", ex -> {
			byte[] body = Files.readAllBytes(new File(dir, ex.getRequestURI().getPath()).toPath());
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		try {
			XmlInstantiator2 inst = XmlInstantiator2.instantiate(new URL("http://localhost:" + server.getAddress().getPort() + "/shop.xml"), null);
			IItem[] items = ((Shop) inst.getRoot())._xmlnode_0_unb_Items;
			assertEquals(2, items.length); // the book and the imported pen
			assertTrue(items[1] instanceof Pen);
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			server.stop(0);
		}
	}

	@Test
	public void instantiatorBuildsTheTreeWithoutImports() throws Exception {
		// Built from a stream, the document has no location, and this instantiator does not follow
		// the import anyway.
		XmlInstantiator inst = XmlInstantiator.instantiate(new FileInputStream(sample()), null);
		Shop shop = (Shop) inst.getRoot();
		assertSame(shop, ((Book) shop._xmlnode_0_unb_Items[0])._xmlancestor);
		assertEquals("Closed on Sundays", shop._xmlcollect_0_unb_Notes[0]._xmlcontent);
		// the import is not followed: its slot stays empty and its tag is reported
		assertNull(shop._xmlnode_0_unb_Items[1]);
		assertEquals("No class found for tag 'shop:Import_IItem'.", inst.getGlobalElementMessages(shop)[0].getMessage());
	}

	@Test
	public void contentKeepsItsTextAndAttributesEscaped() throws Exception {
		XmlInstantiator inst = XmlInstantiator.instantiate(parse("<common:Note" + NS + ">1 &lt; 2 <b title='&quot;a&quot; &amp; b'>&amp;</b><![CDATA[<i/>]]></common:Note>"), null);
		// Text keeps its entities, attribute quotes come out as double quotes, and the CDATA text
		// is inserted as-is.
		assertEquals("1 &lt; 2 <b title=\"&quot;a&quot; &amp; b\">&amp;</b><i/>", ((Note) inst.getRoot())._xmlcontent);
	}

	@Test
	public void serializedTreeInstantiatesToTheSameTree() throws Exception {
		XmlInstantiator2 inst = XmlInstantiator2.instantiate(sample().toURI().toURL(), null);
		ByteArrayOutputStream first = new ByteArrayOutputStream();
		XmlSerializer.serialize(inst.getSchemas(), inst.getRoot(), first);
		// The serialized tree holds the imported pen inline, so the instantiator that follows no
		// imports still finds it.
		XmlInstantiator again = XmlInstantiator.instantiate(new ByteArrayInputStream(first.toByteArray()), null);
		assertEquals("Blue", ((Pen) ((Shop) again.getRoot())._xmlnode_0_unb_Items[1])._xmlattr_req_Name);
		ByteArrayOutputStream second = new ByteArrayOutputStream();
		XmlSerializer.serialize(again.getSchemas(), again.getRoot(), second);
		// A second serialization is equal to the first, so the round trip neither loses nor adds
		// anything.
		assertEquals(first.toString("UTF-8"), second.toString("UTF-8"));
	}

	@Test
	public void editorEditsRevalidatesAndSaves() throws Exception {
		XmlEditor ed = new XmlEditor(null);
		ed.load(new FileInputStream(sample())); // the import it does not follow leaves a null slot
		Shop shop = (Shop) ed.getRoot();
		// Changing the Book into a Pen keeps the attributes both classes share, here Name and
		// Size, and keeps the parent.
		ed.changeType(shop._xmlnode_0_unb_Items[0], Pen.class);
		Pen pen = (Pen) shop._xmlnode_0_unb_Items[0];
		assertEquals("Dune", pen._xmlattr_req_Name);
		assertSame(Size.M, pen._xmlattr_opt_Size);
		assertSame(shop, pen._xmlparent);
		ed.changeValues(pen, new MappedField[] { mapping(Pen.class, "Color", MappedField.ATTRIBUTE) }, new Object[] { "red" });
		Book book = new Book();
		// Item 1 is the null slot left by the import, so the added book is appended at index 2.
		ed.add(shop, mapping(Shop.class, "Items", MappedField.CHILD_ELT), book);
		assertSame(book, shop._xmlnode_0_unb_Items[2]);
		// The new book has no Name, and the add is checked at once, so the message is already
		// there.
		assertEquals("Attribute 'Name' required.", ed.getMappingElementMessages(book, "Name")[0].getMessage());
		ed.delete(book);
		// Deleting the book shrinks the array back to two entries.
		assertEquals(2, shop._xmlnode_0_unb_Items.length);
		ed.delete(shop._xmlnode_opt_Motto);
		assertNull(shop._xmlnode_opt_Motto);
		// Changing the root to its own class creates a new root object that takes over the
		// children.
		ed.changeType(shop, Shop.class);
		assertNotSame(shop, ed.getRoot());
		assertSame(pen, ((Shop) ed.getRoot())._xmlnode_0_unb_Items[0]);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ed.save(out);
		String xml = out.toString("UTF-8");
		// The saved XML holds the changed pen, with its attributes in name order, and no Motto.
		assertTrue(xml, xml.contains("<shop:Pen Color=\"red\" Name=\"Dune\" Price=\"12\" Size=\"M\"/>"));
		assertFalse(xml, xml.contains("Motto"));
		// a root tag of no class: the editor holds the instantiation's message
		ed.load(new ByteArrayInputStream(("<shop:Nope" + NS + "/>").getBytes(StandardCharsets.UTF_8)));
		assertNull(ed.getRoot());
		assertEquals("No class found for tag 'shop:Nope'.", ed.getAllMessages()[0].getMessage());
	}

	@Test
	public void xsdGeneratorWritesSchemasThatValidateTheSample() throws Exception {
		File shopXml = sample();
		// The schema is built from the generated shop.xsd, which pulls in common.xsd.
		Schema schema = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(xsd());
		schema.newValidator().validate(new StreamSource(shopXml));
		// pen.xml is validated on its own, since its root element is declared by the shop schema.
		schema.newValidator().validate(new StreamSource(new File(tmp.getRoot(), "pen.xml")));
	}

	@Test
	public void docGeneratorWritesPagesWithNoMissingLink() throws Exception {
		File doc = tmp.newFolder("doc");
		// The arguments are the output folder, then each package to document.
		DocGenerator.main(new String[] { doc.getPath(), SHOP, COMMON });
		assertTrue(read(new File(doc, "Article.html")).contains("<A HREF=\"./Book.html\">Book</A>"));
		assertTrue(read(new File(doc, "Book.html")).contains("<B>Pages</B>"));
		assertTrue(new File(doc, "index.html").exists());
		for (File page : doc.listFiles()) {
			// Every href or src in every generated page must name a file that exists in the
			// folder, resolved relative to it.
			Matcher link = Pattern.compile("(?i)(?:href|src)=\"([^\"]+)\"").matcher(read(page));
			while (link.find())
				assertTrue(page.getName() + " -> " + link.group(1), new File(doc, link.group(1)).exists());
		}
	}

	@Test
	public void docletsGeneratorCreatesThenAddsOnlyMissingKeys() throws Exception {
		File dir = new File(tmp.getRoot(), SHOP.replace('.', '/'));
		dir.mkdirs();
		// The generator writes its files into the package's folder under the root it is given.
		// That folder is created first.
		DocletsGenerator.main(new String[] { tmp.getRoot().getPath(), SHOP });
		File book = new File(dir, "Book.properties");
		assertTrue(read(book).contains("\nPages.Details = Pages details (TODO).\n"));
		// Replaces the file with a single key. The second run must keep that value and add back
		// the keys that are now missing.
		Files.write(book.toPath(), "Name = My book\n".getBytes(StandardCharsets.UTF_8));
		DocletsGenerator.main(new String[] { tmp.getRoot().getPath(), SHOP });
		Properties doclet = new Properties();
		doclet.load(new StringReader(read(book)));
		assertEquals("My book", doclet.getProperty("Name"));
		assertEquals("Pages", doclet.getProperty("Pages.Name"));
	}

	@Test
	public void docletsGeneratorKeepsTheLatin1TextsOfTheFileItAddsKeysTo() throws Exception {
		File pen = new File(tmp.newFolder(SHOP.split("\\.")), "Pen.properties");
		// Written in ISO-8859-1, the encoding Properties.load uses when reading a stream.
		Files.write(pen.toPath(), "Name = Stylo \u00e0 bille\n".getBytes(StandardCharsets.ISO_8859_1));
		DocletsGenerator.main(new String[] { tmp.getRoot().getPath(), SHOP });
		Properties doclet = new Properties();
		// Loading from the raw bytes reads them as ISO-8859-1, so the accented value survives only
		// if the generator rewrote the file in that encoding.
		doclet.load(new ByteArrayInputStream(Files.readAllBytes(pen.toPath())));
		assertEquals("Stylo \u00e0 bille", doclet.getProperty("Name"));
		assertEquals("Color", doclet.getProperty("Color.Name"));
	}

	@Test
	public void xml2htmlWritesTheHighlightedDocument() throws Exception {
		// The HTML file is written beside the input, named after it with the dot turned into an
		// underscore.
		XML2HTML.main(new String[] { sample().getPath() });
		String html = read(new File(tmp.getRoot(), "shop_xml.html"));
		assertTrue(html, html.contains("&lt;shop:Book <span class=AttrName>Name</span>=<span class=AttrValue>\"Dune\"</span>"));
		assertTrue(html, html.contains("&lt;common:Note&gt;<span class=Text>Read and write</span>&lt;/common:Note&gt;"));
	}

	@Test
	public void testSaxPrintsTheEventsOfTheDocumentAndItsImport() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream events = new ByteArrayOutputStream();
		// TestSAX prints to System.out. The stream is swapped for a buffer and restored in
		// finally, so a failure cannot leave it redirected.
		System.setOut(new PrintStream(events, true, "UTF-8"));
		try {
			TestSAX.main(new String[] { sample().getPath() });
		} finally {
			System.setOut(out);
		}
		String printed = events.toString("UTF-8");
		// Seeing the Pen's startElement shows that the imported pen.xml was parsed too.
		assertTrue(printed, printed.contains("] startElement('" + SHOP + "', 'Pen', 'shop:Pen')"));
		assertTrue(printed, printed.contains("] characters: Closed on Sundays"));
		assertTrue(printed, printed.trim().endsWith("] endDocument()"));
	}

	@Test
	public void schemaBuildsFromXsdAndFromSource() throws Exception {
		SchemasManager manager = new SchemasManager();
		ISchema shop = manager.declareSchema("shop", "shop.xsd", SHOP);
		// Building from shop.xsd declares the common schema through its xs:import, under the name
		// used there.
		shop.buildFromXsd(new FileInputStream(xsd()));
		assertEquals("common", manager.getSchema(COMMON).getName()); // from the xs:import
		assertSame(manager.getSchema(COMMON), manager.getDeclaringSchema(Size.class));
		assertSame(shop, manager.getElement(Book.class).getSchema());
		// Book and Pen are the two implementors of IItem.
		assertEquals(2, manager.getAllImplementors(IItem.class).length);
		ISchema fromSource = new SchemasManager().declareSchema("shop", null, SHOP);
		// Built from the source tree, which the relative path finds from the working directory,
		// the shop package gives five elements.
		fromSource.buildFromSource("src/test/java");
		assertTrue(fromSource.isFullyBuilt());
		assertEquals(5, fromSource.getAllElements().length);
	}

	@Test
	public void idPathsFindTheObjectsOfBothInstantiators() throws Exception {
		XmlInstantiator2 inst2 = XmlInstantiator2.instantiate(sample().toURI().toURL(), null);
		Shop shop = (Shop) inst2.getRoot();
		assertSame(shop, inst2.getInfoFromId("/root").getObject());
		assertSame(shop._xmlnode_0_unb_Items[1], inst2.getInfoFromId("/root/Items/1").getObject());
		// An element held by a single-valued mapping is addressed with "_", and a collected one by
		// name, dot and index.
		assertEquals("/root/Motto/_", inst2.getInfoFromObj(shop._xmlnode_opt_Motto).getIdPath());
		assertEquals("/root/Notes.0", inst2.getInfoFromObj(shop._xmlcollect_0_unb_Notes[0]).getIdPath());
		// the Note that no field takes has a path too, and the search goes past it
		XmlInstantiator inst = XmlInstantiator.instantiate(parse("<shop:Shop" + NS + " Name='s'><Items><common:Note/><shop:Pen Name='p'/></Items></shop:Shop>"), null);
		assertSame(((Shop) inst.getRoot())._xmlnode_0_unb_Items[1], inst.getInfoFromId("/root/Items/1").getObject());
	}

	@Test
	public void attributeProblemsAreReportedNotThrown() throws Exception {
		XmlInstantiator inst = XmlInstantiator.instantiate(parse("<shop:Book" + NS + " Name='b' Weight='1.5' Color='red'/>"), null);
		Book book = (Book) inst.getRoot();
		// A value of the wrong type and an unknown attribute are reported as messages on the book,
		// and the instantiation does not throw.
		assertTrue(inst.getMappingElementMessages(book, "Weight")[0].getMessage().startsWith("Attribute 'Weight' was not casted"));
		// a message of no mapping, as the content mapping (which has no name) asks for them
		assertTrue(inst.getMappingElementMessages(book, null)[0].getMessage().startsWith("Attribute 'Color' does not match"));
	}

	@Test
	public void objectOfNoDeclaredSchemaIsDumpedUnderItsClassName() throws Exception {
		XmlEditor ed = new XmlEditor(null);
		ed.load(new ByteArrayInputStream(("<shop:Shop" + NS + " Name='s'/>").getBytes(StandardCharsets.UTF_8)));
		// A Note added as Motto belongs to no schema the editor declared.
		ed.add(ed.getRoot(), mapping(Shop.class, "Motto", MappedField.CHILD_ELT), new Note());
		String dump = dump(ed);
		// Such an object is named in the dump by its class name, after its parent's path.
		assertTrue(dump, dump.contains("[shop:Shop Name='s' > " + Note.class.getName() + "]:"));
		assertTrue(dump, dump.contains("+ Instanciation Error: Object not found in any declared schema."));
	}

	@Test
	public void elementOfNoClassIsNamedByItsTag() throws Exception {
		// An element whose tag maps to no class is named by its local name, without its prefix.
		assertEquals("Gone", MessagesHelper.getElementName(Locale.US, parse("<x:Gone xmlns:x='nowhere'/>").getDocumentElement()));
	}
}
