/*
 * Serves a browser editor for an XML component model kept in a per-session XmlEditor. Each request
 * goes through service into doservice, which first applies at most one action named by the action
 * parameter (delete, create, set type or set attributes) and then renders the view named by the
 * frame parameter, falling back to the frameset. Objects are addressed by the id paths the editor
 * hands out, and the main view writes those ids back into its links and forms. getEditor must run
 * before any action or view touches the model, and failures other than IOException end as an HTML
 * stack page.
 */
package com.elvabex.infra.bricks.impl.j2ee;

import com.elvabex.infra.bricks.components.interfaces.IRequestProcessor;
import com.elvabex.infra.bricks.components.interfaces.IValidationSupport;
import com.elvabex.infra.bricks.util.HtmlUtils;
import com.elvabex.infra.xmlmapping.IXmlModelMessage;
import com.elvabex.infra.xmlmapping.XmlEditor;
import com.elvabex.infra.xmlmapping.impl.ModelMessageImpl;
import com.elvabex.infra.xmlmapping.impl.ObjInfo;
import com.elvabex.infra.xmlmapping.interfaces.IEnumeration;
import com.elvabex.infra.xmlmapping.interfaces.IXmlObject;
import com.elvabex.infra.xmlmapping.schema.ISchema;
import com.elvabex.infra.xmlmapping.schema.ISchemaElement;
import com.elvabex.infra.xmlmapping.utils.EnumHelper;
import com.elvabex.infra.xmlmapping.utils.MappedField;
import com.elvabex.infra.xmlmapping.utils.MessagesHelper;
import com.elvabex.infra.xmlmapping.utils.XmlMappings;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Array;
import java.lang.reflect.Modifier;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Contain the logic to edit the XML Model of the Bricks Components.
 * The display is made with a html frameset composed with a header,
 * a tree view, a main editor and an error panel.
 * The model is read from the servlet context resource given by the "xml" init parameter.
 */
public class BricksEditor extends HttpServlet {
	private static final long serialVersionUID = 1L;

	/**
	 * Base name of the resource bundle read by getMessage for each request locale; a missing
	 * bundle or key never throws, it shows up as "(!)" plus the key.
	 */
	private static String BUNDLE = "com.elvabex.infra.bricks.impl.j2ee.BricksEditor";
	/**
	 * Used both to build every OutputStreamWriter and in the content-type meta tag of every HTML
	 * page, so the bytes written and the charset declared to the browser stay the same.
	 */
	private String _charset = "UTF-8";	
	/**
	 * Built once in init and handed to each new session XmlEditor; it stays null when init fails,
	 * and editors are then created with a null validator.
	 */
	private IValidationSupport _validSupport;
	
	/**
	 * Prepended to a mapping name to name its form input, and prepended again by doservice when
	 * reading the posted value: mapping "size" travels as parameter "_attr_size". The prefix keeps
	 * field inputs apart from the query parameters such as action or type.
	 */
	private static String FORM_PREFIX = "_attr_";
	/**
	 * Query parameter names written into links and form actions by the render methods and read
	 * back by doservice.
	 */
	private static String ACTION_PARAM = "action";
	/**
	 * Names the object an action removes; it is kept apart from CUR_ELEMENT_ID_PARAM so that
	 * deleting a child leaves its parent on screen.
	 */
	private static String ACTION_TARGET_ID_PARAM = "tgtid";
	/**
	 * Carries the mapping name a create-node link asks for, looked up as a child or collected
	 * element of the current object.
	 */
	private static String MAPPING_NAME_PARAM = "mapping";
	private static String VIEW_PARAM = "frame";
	/**
	 * Id path of the object the main view shows and the one that settype, setattr and newnode act
	 * on.
	 */
	private static String CUR_ELEMENT_ID_PARAM = "eltid";
		
	/**
	 * Values of the action parameter; any other value does nothing and only the view is rendered.
	 */
	private static String DELETE_NODE_ACTION = "delnode";
	private static String CREATE_NODE_ACTION = "newnode";
	private static String SET_TYPE_ACTION = "settype";
	private static String SET_ATTRIBUTES_ACTION = "setattr";
	
	/**
	 * xmltree returns the model as XML rather than HTML; the frame names tree, header and errors
	 * are written as plain literals in renderFrameset and doservice.
	 */
	private static String XMLTREE_VIEW = "xmltree";
	private static String MAIN_VIEW = "main";
		
	/**
	 * Builds the validator from the servlet context; any failure is only printed, so the servlet
	 * still starts and _validSupport stays null.
	 */
	public void init() throws ServletException {
		System.err.println("BricksAdminServlet Init:");
		try {
			_validSupport = new J2EEValidator(getServletContext());
			System.err.println("BricksAdminServlet Init Done.");
		}
		catch(Exception e) {
			System.err.println("Error while initializing BricksAdminServlet:");
			e.printStackTrace(System.err);
		}
	}

	/**
	 * Returns the XmlEditor of the caller's session, creating and loading it on the first request.
	 * Later calls in the same session return that instance, so edits made by one request are seen
	 * by every frame and every later request. Parser and IO failures propagate to the caller, and
	 * through service they become a stack page.
	 */
	public XmlEditor getEditor(HttpServletRequest iRequest) throws ParserConfigurationException, SAXException, IOException {
		XmlEditor ctx = (XmlEditor)iRequest.getSession().getAttribute("XmlEditor");
		if(ctx == null) {
			System.out.println("initializing context...");
			ctx = new XmlEditor(_validSupport);
			
			// The "xml" init parameter is a path inside the web application;
			// ServletContext.getResourceAsStream expects it to begin with "/".
			String xmlfile = getInitParameter("xml");
			InputStream is = getServletContext().getResourceAsStream(xmlfile);
			
			// The stream is closed in the finally block whether load succeeds or throws.
			try {
				ctx.load(is);
			}
			finally {
				is.close();
			}
			// every class of the model's packages, not only those the model uses: Add and the type list
			ctx.getSchemas().buildAllFromClassPath();
			
			// Prints each loaded schema with its index to stdout, only for diagnosis.
			System.out.println("Schemas: ");
			ISchema[] schemas = ctx.getSchemas().getAllSchemas();
			for(int i=0; i<schemas.length; i++) {
				System.out.println(" -"+i+": "+schemas[i]);
			}
			
			// Stored only after loading and schema building succeed, so a failed load leaves no
			// editor in the session and the next request tries again.
			iRequest.getSession().setAttribute("XmlEditor", ctx);
		}
		return ctx;
	}
	
	/**
	 * Display name of a model object for a locale, used for breadcrumbs, headings, tree nodes and
	 * links to objects.
	 */
	public String getNiceName(Locale iLocale, IXmlObject iObj) {
		return MessagesHelper.getInstanceName(iLocale, iObj);
	}
	
	/**
	 * Looks up iKey in the bundle for iLocale and, when arguments are given, formats it with
	 * MessageFormat after doubling its apostrophes. Any exception, from a missing bundle, a
	 * missing key or a bad pattern, yields "(!)" plus the key, so pages still render and show
	 * which text is missing. Without arguments the text is returned raw, with quotes and braces
	 * untouched.
	 */
	public String getMessage(Locale iLocale, String iKey, Object[] iArgs) {
		try {
			String msg = PropertyResourceBundle.getBundle(BUNDLE, iLocale).getString(iKey);
			if(iArgs != null) {
				
				// The pattern is escaped first because a lone apostrophe starts a quoted section
				// in MessageFormat: "l'objet {0}" with "x" would print "lobjet {0}", while the
				// doubled "l''objet {0}" prints "l'objet x".
				msg = MessageFormat.format( escapeForMessageFormat(msg), iArgs );
			}
			return msg;
		}
		catch(Exception e) {
			return "(!)"+iKey;
		}
	}
	
	public String getMessage(Locale iLocale, String iKey) {
		return getMessage(iLocale, iKey, null);
	}
	
	/**
	 * Single access point for the output charset used by every render method.
	 */
	private String getCharSet() {
		return _charset;
	}
		
	/**
	 * Overriding service sends GET and POST alike to doservice. IOExceptions go to the container
	 * unchanged; every other throwable, ServletException and runtime errors included, is shown as
	 * an HTML stack page instead.
	 */
	public void service(HttpServletRequest iRequest, HttpServletResponse iResponse) throws ServletException, IOException {
		try {
			doservice(iRequest, iResponse);
		}
		catch(IOException ioe) {
			throw ioe;
		}	
		catch(Throwable t) {
			renderStackPage(iRequest, iResponse, t);
		}
	}
	
	/**
	 * Execute the requested action, then render the requested view
	 */
	public void doservice(HttpServletRequest iRequest, HttpServletResponse iResponse) throws ServletException, IOException, IllegalArgumentException, IllegalAccessException, ParserConfigurationException, SAXException {
		// Prints the method and every request parameter to stdout on each request.
		System.out.println("BricksAdminServlet.service() ("+iRequest.getMethod()+"). Params: ");
		Enumeration params = iRequest.getParameterNames();
		while(params.hasMoreElements()) {
			String name = (String)params.nextElement();
			String value = iRequest.getParameter(name);
			System.out.println(" - ["+name+"]: ["+value+"]");
		}
		
		// parse command and execute
		XmlEditor ctx = getEditor(iRequest);
		String action = iRequest.getParameter(ACTION_PARAM);
		// Without an action parameter the request only renders a view.
		if(action != null) {
			// delete node
			if(action.equals(DELETE_NODE_ACTION)) {
				// An unknown or missing target id gives a null info and the delete is skipped
				// without an error.
				String targetEltId = iRequest.getParameter(ACTION_TARGET_ID_PARAM);
				ObjInfo targetInfo = ctx.getInfoFromId(targetEltId);
				if(targetInfo != null) {
					ctx.delete(targetInfo.getObject());
				}
			}
			
			// set type
			else if(action.equals(SET_TYPE_ACTION)) {
				// Set-type requests come from the type select in renderMain, whose option values
				// are fully qualified class names.
				String targetEltId = iRequest.getParameter(CUR_ELEMENT_ID_PARAM);
				ObjInfo targetInfo = ctx.getInfoFromId(targetEltId);
				if(targetInfo != null) {
					String className = iRequest.getParameter("type");
					Class c = null;
					// An unknown class name is only printed; the object keeps its type and the
					// page is rendered again.
					try {
						c = Class.forName(className);
						ctx.changeType(targetInfo.getObject(), c);
					}
					catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
						
				}
			}
			
			// set attribute
			else if(action.equals(SET_ATTRIBUTES_ACTION)) {
				// Rebuilds every attribute and content value of the object from the posted form in
				// one call to changeValues.
				String targetEltId = iRequest.getParameter(CUR_ELEMENT_ID_PARAM);
				ObjInfo targetInfo = ctx.getInfoFromId(targetEltId);
				if(targetInfo != null) {
					XmlMappings mappings = XmlMappings.getMappings(targetInfo.getObject().getClass(), true);
					// values[i] is built for fields[i], so the two arrays stay parallel when
					// handed to changeValues.
					MappedField[] fields = mappings.getMappings(MappedField.ATTRIBUTE | MappedField.CONTENT);
					Object[] values = new Object[fields.length];
					for(int i=0; i<fields.length; i++) {
						MappedField fieldMapping = fields[i];
						String value = iRequest.getParameter(FORM_PREFIX+fieldMapping.getName());
						// A missing or blank field becomes null whatever its type, which is how
						// the empty option of the boolean and enumeration selects clears a value.
						if(value == null || value.trim().length() == 0) {
							values[i] = null;
						}
						else if(String.class.isAssignableFrom(fieldMapping.getBaseClass())) {
							values[i] = value;
						}
						else if(int.class.isAssignableFrom(fieldMapping.getBaseClass()) || Integer.class.isAssignableFrom(fieldMapping.getBaseClass())) {
							// A non-numeric text such as "12a" throws NumberFormatException, which
							// ends as a stack page; "12" becomes Integer 12.
							values[i] = new Integer(value);
						}
						else if(boolean.class.isAssignableFrom(fieldMapping.getBaseClass()) || Boolean.class.isAssignableFrom(fieldMapping.getBaseClass())) {
							// Only the exact text "true" gives TRUE; any other non-blank value
							// gives FALSE.
							values[i] = new Boolean("true".equals(value));
						}
						else if(IEnumeration.class.isAssignableFrom(fieldMapping.getBaseClass())) {
							// Enumeration values travel by item name, the same names
							// renderMappingField writes as option values.
							values[i] = EnumHelper.getItem(fieldMapping.getBaseClass(), value);
						}
					}
					ctx.changeValues(targetInfo.getObject(), fields, values);
				}
			}
			
			// create node
			else if(action.equals(CREATE_NODE_ACTION)) {
				// Creates a default object under the current one for the named mapping; newnode
				// links are only written for child and collected element mappings.
				String targetEltId = iRequest.getParameter(CUR_ELEMENT_ID_PARAM);
				ObjInfo targetInfo = ctx.getInfoFromId(targetEltId);
				if(targetInfo != null) {
					String mappingName = iRequest.getParameter(MAPPING_NAME_PARAM);
					XmlMappings mappings = XmlMappings.getMappings(targetInfo.getObject().getClass(), true);
					// The name is tried as a child element first and then as a collected element;
					// neither match is only printed.
					MappedField mapping = mappings.getMappingByNameAndType(mappingName, MappedField.CHILD_ELT);
					if(mapping == null) mapping = mappings.getMappingByNameAndType(mappingName, MappedField.COLLECTED_ELT);
					if(mapping == null) {
						System.out.println("create node error : mapping '"+mappingName+"' not found for class '"+targetInfo.getObject().getClass().getName()+"'");
					}
					else {
						ISchemaElement defaultElt = null;
						// an interface is abstract too
						if(Modifier.isAbstract(mapping.getBaseClass().getModifiers())) {
							ISchemaElement[] implementors = ctx.getSchemas().getAllImplementors(mapping.getBaseClass());
							if(implementors != null && implementors.length > 0) {
								defaultElt = implementors[0];
							}
						}
						else {
							defaultElt = ctx.getSchemas().getElement(mapping.getBaseClass());
						}
						
						if(defaultElt == null) {
							System.out.println("create node error : not default implementor found for type '"+mapping.getBaseClass().getName()+"' (mapping '"+mappingName+"')");
						}
						else {
							System.out.println("create node: create default implementor '"+defaultElt.getMappedClass().getName()+"' for mapping '"+mappingName+"'.");
							
							try {
								// The new object comes from the class's no-argument constructor;
								// an InstantiationException is rethrown unchecked and, like an
								// IllegalAccessException, ends as a stack page.
								ctx.add(targetInfo.getObject(), mapping, (IXmlObject)defaultElt.getMappedClass().newInstance());
							}
							catch(InstantiationException e) {
								throw new IllegalStateException(e);
							}
						}
					}
				}
			}
		}
		
		// Rendering runs after the action, so a posted form with frame=main shows the object
		// already updated. Any missing or unknown frame value renders the frameset, so the bare
		// servlet address opens the whole editor.
		String view = iRequest.getParameter(VIEW_PARAM);
		if("tree".equals(view)) {
			renderTree(iRequest, iResponse);
		}
		else if(MAIN_VIEW.equals(view)) {
			renderMain(iRequest, iResponse);
		}
		else if("header".equals(view)) {
			renderHeader(iRequest, iResponse);
		}
		else if("errors".equals(view)) {
			renderErrors(iRequest, iResponse);
		}
		else if(XMLTREE_VIEW.equals(view)) {
			renderTreeXml(iRequest, iResponse);
		}
		else {
			renderFrameset(iRequest, iResponse);
		}
	}
	
	/**
	 * Main frame rendering
	 */
	public void renderFrameset(HttpServletRequest iRequest, HttpServletResponse iResponse) throws ServletException, IOException {
		// Writes the outer page: a 38-pixel header row above a 200-pixel tree column, beside a
		// column split into the main frame and a 200-pixel errors row. Each frame loads this same
		// URI with a frame parameter, so every frame is a separate request sharing the session
		// editor.
		Writer htmlWriter = new OutputStreamWriter(iResponse.getOutputStream(), getCharSet());		
		// write HTML infos
		iResponse.setContentType("text/html");
		htmlWriter.write("<html>");
		htmlWriter.write("<head>");
		htmlWriter.write("<title>Bricks Administration Page</title>\n");
		htmlWriter.write("<meta http-equiv='content-type' content='text/html;charset="+getCharSet()+"'>\n");
		htmlWriter.write("<meta http-equiv='cache-control' content='no-cache'>\n");
		htmlWriter.write("<meta http-equiv='pragma' content='no-cache'>\n");
		htmlWriter.write("<meta http-equiv='expires' content='0'>\n");
		htmlWriter.write("<link href='"+iRequest.getContextPath()+"/bricks_admin/css/bricks_admin.css' rel='stylesheet' type='text/css'>\n");
		htmlWriter.write("<script language='JavaScript' src='"+iRequest.getContextPath()+"/bricks_admin/js/Common.js'></script>\n");
		htmlWriter.write("</head>");	
		htmlWriter.write("<frameset rows='38,*' framespacing='1' border='1' frameborder='yes' bordercolor='black'>");
		// The frame names header, tree, main and errors are what link targets point to, such as
		// target='main' in renderErrors.
		htmlWriter.write("	<frame name='header' src='"+iRequest.getRequestURI()+"?"+VIEW_PARAM+"=header' scrolling='no' noresize border='0' frameborder='no'>");
		htmlWriter.write("	<frameset id='SplitV' cols='200,*' framespacing='5' border='5' frameborder='yes' bordercolor='#FFA111'>");
		htmlWriter.write("		<frame name='tree' src='"+iRequest.getRequestURI()+"?"+VIEW_PARAM+"=tree' scrolling='auto'></frame>");
		htmlWriter.write("		<frameset id='SplitH' rows='*,200' framespacing='2' border='2' frameborder='yes' bordercolor='#FFA111'>");
		htmlWriter.write("			<frame name='main' onload='onLoadMain()' src='"+iRequest.getRequestURI()+"?"+VIEW_PARAM+"="+MAIN_VIEW+"' scrolling='auto'></frame>");
		htmlWriter.write("			<frame name='errors' src='"+iRequest.getRequestURI()+"?"+VIEW_PARAM+"=errors' scrolling='auto' border='0' frameborder='no'>");
		htmlWriter.write("		</frameset>");
		htmlWriter.write("	</frameset>");
		htmlWriter.write("</frameset>");	
		htmlWriter.write("</html>");
		htmlWriter.flush();
	}
	
	/**
	 * Header frame rendering
	 */
	public void renderHeader(HttpServletRequest iRequest, HttpServletResponse iResponse) throws ServletException, IOException {
		// Static placeholder page; it never touches the model.
		Writer htmlWriter = new OutputStreamWriter(iResponse.getOutputStream(), getCharSet());		
		// write HTML infos
		iResponse.setContentType("text/html");
		htmlWriter.write("<html>\n");
		htmlWriter.write("<head>\n");
		htmlWriter.write("<title>Header</title>\n");
		htmlWriter.write("<meta http-equiv='content-type' content='text/html;charset="+getCharSet()+"'>\n");
		htmlWriter.write("<meta http-equiv='cache-control' content='no-cache'>\n");
		htmlWriter.write("<meta http-equiv='pragma' content='no-cache'>\n");
		htmlWriter.write("<meta http-equiv='expires' content='0'>\n");
		htmlWriter.write("<link href='"+iRequest.getContextPath()+"/bricks_admin/css/bricks_admin.css' rel='stylesheet' type='text/css'>\n");
		htmlWriter.write("</head>\n");
				
		htmlWriter.write("<body class=Header>\n");
			
		htmlWriter.write("Header\n");
	
		htmlWriter.write("</body>\n");
		htmlWriter.write("</html>\n");
		htmlWriter.flush();		
	}
	
	/**
	 * Tree View rendering
	 */
	public void renderTree(HttpServletRequest iRequest, HttpServletResponse iResponse) throws ServletException, IOException {
		// Writes a page with an empty body; anything shown comes from the scripts' initTree, which
		// receives this servlet's URI and the icon folder.
		Writer htmlWriter = new OutputStreamWriter(iResponse.getOutputStream(), getCharSet());		
		// write HTML infos
		iResponse.setContentType("text/html");
		htmlWriter.write("<html>\n");
		htmlWriter.write("<head>\n");
		htmlWriter.write("<title>Bricks Tree Model</title>\n");
		htmlWriter.write("<meta http-equiv='content-type' content='text/html;charset="+getCharSet()+"'>\n");
		htmlWriter.write("<meta http-equiv='cache-control' content='no-cache'>\n");
		htmlWriter.write("<meta http-equiv='pragma' content='no-cache'>\n");
		htmlWriter.write("<meta http-equiv='expires' content='0'>\n");
		htmlWriter.write("<link href='"+iRequest.getContextPath()+"/bricks_admin/css/bricks_admin.css' rel='stylesheet' type='text/css'>\n");
		htmlWriter.write("<script language='JavaScript' src='"+iRequest.getContextPath()+"/bricks_admin/js/Common.js'></script>\n");
		htmlWriter.write("<script language='JavaScript' src='"+iRequest.getContextPath()+"/bricks_admin/js/Tree.js'></script>\n");
		htmlWriter.write("</head>\n");
				
		htmlWriter.write("<body class=Tree onload=\"initTree('"+iRequest.getRequestURI()+"', '"+iRequest.getContextPath()+"/bricks_admin/icons')\">\n");
		
		htmlWriter.write("</body>\n");
		htmlWriter.write("</html>\n");
		htmlWriter.flush();	
	}
	
	/**
	 * Returns the whole model as an XML tree built by makeViewNode from the root, serialized with
	 * an identity Transformer. Any failure while building or writing is printed and rethrown as a
	 * ServletException, which service turns into a stack page.
	 */
	public void renderTreeXml(HttpServletRequest iRequest, HttpServletResponse iResponse) throws ServletException, IOException, ParserConfigurationException, SAXException {
		iResponse.setContentType("text/xml");
		
		XmlEditor ctx = getEditor(iRequest);
		try {	
			DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();	
			Document viewDoc = docBuilder.newDocument();
			
			IXmlObject root = ctx.getRoot();
			makeViewNode(iRequest, root, viewDoc, ctx);
			
			// write tree
			Writer writer = new OutputStreamWriter(iResponse.getOutputStream(), getCharSet());
			// A transformer made without a stylesheet copies the DOM as is; it declares its
			// default encoding, UTF-8, in the XML header, which matches the writer only while
			// _charset is UTF-8.
			Transformer trans = TransformerFactory.newInstance().newTransformer();
		
			DOMSource source = new DOMSource(viewDoc.getDocumentElement());
			StreamResult result = new StreamResult(writer);
			trans.transform(source, result);
			
			writer.flush();
		}
		catch(Exception e) {
			System.err.println("Error:");
			e.printStackTrace(System.err);
			throw new ServletException(e);
		}
		
	}
	
	/**
	 * Appends an "object" element for iObject with its id, display name and optional details, then
	 * recurses through its element mappings. Children of a child-element mapping are grouped in an
	 * "attr" element named after the mapping, written only when the field is non-null or
	 * non-empty; children of a collected-element mapping go straight under the parent's "object"
	 * element. Example: a root with a single child "header" gives object, then attr id=header,
	 * then the child's object.
	 */
	private void makeViewNode(HttpServletRequest iRequest, IXmlObject iObject, Node iViewParent, XmlEditor iCtx) throws IllegalArgumentException, IllegalAccessException {
		ObjInfo info = iCtx.getInfoFromObj(iObject);
		Class eltClass = iObject.getClass();
		
		// The first call passes the Document itself, whose getOwnerDocument is null, so it has to
		// be used directly.
		Document viewDoc = (iViewParent instanceof Document ? (Document)iViewParent : iViewParent.getOwnerDocument());
		
		Element viewElt = viewDoc.createElement("object");
		iViewParent.appendChild(viewElt);
		viewElt.setAttribute("id", info.getId());
		viewElt.setAttribute("name", getNiceName(iRequest.getLocale(), info.getObject()));
		String details = MessagesHelper.getComponentDetails(iRequest.getLocale(), eltClass);
		if(details != null) viewElt.setAttribute("details", details);
		
		XmlMappings mappings = XmlMappings.getMappings(eltClass, true);
		MappedField[] childMappings = mappings.getMappings(MappedField.CHILD_ELT | MappedField.COLLECTED_ELT);
		for(int i=0; i<childMappings.length; i++) {
			MappedField mapping = childMappings[i];
			if(mapping.getMappingType() == MappedField.CHILD_ELT) {
				// A maximum of one means the field holds a single object; above that it holds an
				// array.
				if(mapping.getMaxOccurs() <= 1) {
					IXmlObject child = (IXmlObject)mapping.getField().get(iObject);
					if(child != null) {
						Element nodeMappingElt = viewDoc.createElement("attr");
						viewElt.appendChild(nodeMappingElt);
						nodeMappingElt.setAttribute("id", mapping.getName());
						nodeMappingElt.setAttribute("name", MessagesHelper.getAttributeName(iRequest.getLocale(), eltClass, mapping.getName()));
						String attrdetails = MessagesHelper.getAttributeDetails(iRequest.getLocale(), eltClass, mapping.getName());
						if(attrdetails != null) nodeMappingElt.setAttribute("details", attrdetails);
						makeViewNode(iRequest, child, nodeMappingElt, iCtx);
					}
				}
				else {
					Object children = mapping.getField().get(iObject);
					// The array is read through java.lang.reflect.Array so any component type
					// works, and a null array counts as empty.
					int nbChildren = children == null ? 0 : Array.getLength(children);
					if(nbChildren > 0) {
						Element nodeMappingElt = viewDoc.createElement("attr");
						viewElt.appendChild(nodeMappingElt);
						nodeMappingElt.setAttribute("id", mapping.getName());
						nodeMappingElt.setAttribute("name", MessagesHelper.getAttributeName(iRequest.getLocale(), eltClass, mapping.getName()));
						String attrdetails = MessagesHelper.getAttributeDetails(iRequest.getLocale(), eltClass, mapping.getName());
						if(attrdetails != null) nodeMappingElt.setAttribute("details", attrdetails);
						
						for(int j=0; j<nbChildren; j++) {
							IXmlObject child = (IXmlObject)Array.get(children, j);
							makeViewNode(iRequest, child, nodeMappingElt, iCtx);
						}
					}
				}
			}
			else {
				if(mapping.getMaxOccurs() <= 1) {
					IXmlObject child = (IXmlObject)mapping.getField().get(iObject);
					if(child != null) {
						makeViewNode(iRequest, child, viewElt, iCtx);
					}
				}
				else {
					Object children = mapping.getField().get(iObject);
					int nbChildren = children == null ? 0 : Array.getLength(children);
					if(nbChildren > 0) {
						for(int j=0; j<nbChildren; j++) {
							IXmlObject child = (IXmlObject)Array.get(children, j);
							makeViewNode(iRequest, child, viewElt, iCtx);
						}
					}
				}
			}
		}
	}
		
	/**
	 * Renders the editing page for one object: ancestor breadcrumbs, name and details, a global
	 * message count, then a form table with the type row, the attribute form, single elements and
	 * lists. The object comes from the eltid parameter, falling back to the root when it is
	 * missing or unknown. One row counter runs across all sections to alternate row styles.
	 */
	public void renderMain(HttpServletRequest iRequest, HttpServletResponse iResponse) throws ServletException, IOException, IllegalArgumentException, IllegalAccessException, ParserConfigurationException, SAXException {
		Locale locale = iRequest.getLocale();
		Writer htmlWriter = new OutputStreamWriter(iResponse.getOutputStream(), getCharSet());		
		// write HTML infos
		iResponse.setContentType("text/html");
		htmlWriter.write("<html>\n");
		htmlWriter.write("<head>\n");
		htmlWriter.write("<title>Bricks Main Editor</title>\n");
		htmlWriter.write("<meta http-equiv='content-type' content='text/html;charset="+getCharSet()+"'>\n");
		htmlWriter.write("<meta http-equiv='cache-control' content='no-cache'>\n");
		htmlWriter.write("<meta http-equiv='pragma' content='no-cache'>\n");
		htmlWriter.write("<meta http-equiv='expires' content='0'>\n");
		htmlWriter.write("<link href='"+iRequest.getContextPath()+"/bricks_admin/css/bricks_admin.css' rel='stylesheet' type='text/css'>\n");
		htmlWriter.write("</head>\n");
		
		// javascript
		htmlWriter.write("<script language=JavaScript>\n");		
		// Sums offsetTop and offsetLeft up the offsetParent chain, subtracting each ancestor's
		// scroll, and stops at relativeToObj, which defaults to the body.
		htmlWriter.write("function getAbsPos(obj, relativeToObj)\n");
		htmlWriter.write("{\n");
		htmlWriter.write("	var topOffset = 0;\n");
		htmlWriter.write("	var leftOffset = 0;\n");
		htmlWriter.write("	if(relativeToObj == null) relativeToObj = document.body;\n");
		htmlWriter.write("	while(true)\n");
		htmlWriter.write("	{\n");
		htmlWriter.write("		topOffset += obj.offsetTop;\n");
		htmlWriter.write("		leftOffset += obj.offsetLeft;\n");
		htmlWriter.write("		obj = obj.offsetParent;\n");
		htmlWriter.write("		if(!obj) break;\n");
		htmlWriter.write("		if(relativeToObj && relativeToObj == obj) break;\n");
		htmlWriter.write("		topOffset -= obj.scrollTop;\n");
		htmlWriter.write("		leftOffset -= obj.scrollLeft;\n");
		htmlWriter.write("	}\n");
		htmlWriter.write("	return [leftOffset, topOffset];\n");
		htmlWriter.write("}\n");
		
		// Walks up parentNode until the node name equals tag, or returns the topmost node if none
		// matches.
		htmlWriter.write("function getAncestor(elt, tag)\n");
		htmlWriter.write("{\n");
		htmlWriter.write("	while(elt.parentNode != null && elt.nodeName != tag)\n");
		htmlWriter.write("		elt = elt.parentNode;\n");
		htmlWriter.write("	return elt;\n");
		htmlWriter.write("}\n");

		// Places the popup under obj and, when it would pass the right edge, pulls it back: with a
		// body 800 wide, a popup 300 wide and obj at left 600, left becomes 500.
		htmlWriter.write("function showPopup(evt, obj, id)\n");
		htmlWriter.write("{\n");
		htmlWriter.write("	var div = document.getElementById(id);\n");
		htmlWriter.write("	if(!div) return;\n");
		htmlWriter.write("	var pos = getAbsPos(obj);\n");
		htmlWriter.write("	div.style.top = pos[1]+obj.offsetHeight;\n");
		htmlWriter.write("	var left = pos[0];\n");
		htmlWriter.write("	if(left+div.offsetWidth > document.body.clientWidth)\n");
		htmlWriter.write("		left = document.body.clientWidth - div.offsetWidth;\n");
		htmlWriter.write("	div.style.left = left;\n");
		htmlWriter.write("	div.style.visibility = 'visible';\n");
		htmlWriter.write("}\n");
		
		htmlWriter.write("function hidePopup(evt, id)\n");
		htmlWriter.write("{\n");
		htmlWriter.write("	var div = document.getElementById(id);\n");
		htmlWriter.write("	if(!div) return;\n");
		htmlWriter.write("	div.style.visibility = 'hidden';\n");
		htmlWriter.write("}\n");
		htmlWriter.write("</script>\n");
				
		// body
		htmlWriter.write("<body class=Main>\n");
		XmlEditor ctx = getEditor(iRequest);
		// An unknown id gives null from getInfoFromId, which falls through to the root below.
		String curid = iRequest.getParameter(CUR_ELEMENT_ID_PARAM);
		ObjInfo info = null;
		if(curid != null) {
			info = ctx.getInfoFromId(curid);
		}
		if(info == null) {
			info = ctx.getInfoFromObj(ctx.getRoot());
		}
		IXmlObject curObj = info.getObject();
		Class eltClass = curObj.getClass();
		XmlMappings mappings = XmlMappings.getMappings(eltClass, true);
		// Null for the root, which has no parent field; the type row then offers every
		// IRequestProcessor implementor.
		MappedField parentMapping = info.getParentMapping();
		
		System.out.println("Mapped class: "+eltClass.getName());
		
		// Parents are inserted at index 0, so the list runs from root down to the direct parent:
		// for root, page, form shown on form it holds root then page.
		Vector ancestors = new Vector();
		ObjInfo oi = info.getParent();
		while(oi!=null) {
			ancestors.insertElementAt(oi, 0);
			oi = oi.getParent();
		}
		for(int i=0; i<ancestors.size(); i++) {
			oi = (ObjInfo)ancestors.elementAt(i);
			htmlWriter.write("&nbsp;&gt;&nbsp;");
			// Each ancestor links back to this view with its own id path as the current element.
			htmlWriter.write("<a href='"+iRequest.getRequestURI()+"?"+VIEW_PARAM+"="+MAIN_VIEW+"&"+CUR_ELEMENT_ID_PARAM+"="+oi.getIdPath()+"'>");
			htmlWriter.write(getNiceName(iRequest.getLocale(), oi.getObject()));
			htmlWriter.write("</a>\n");
		}
		htmlWriter.write("<h1>");
		htmlWriter.write(getNiceName(iRequest.getLocale(), info.getObject()));
		htmlWriter.write("</h1>\n");
		String objDetails = MessagesHelper.getComponentDetails(locale, eltClass);
		if(objDetails != null) {
			htmlWriter.write("<h3>");
			htmlWriter.write(objDetails);
			htmlWriter.write("</h3>\n");
		}
		
		// Only the number of global messages is shown here; the messages themselves are listed in
		// the errors frame.
		IXmlModelMessage[] messages = ctx.getGlobalElementMessages(curObj);
		if(messages != null) {
			htmlWriter.write("<div class=GlobalErrors>\n");
			htmlWriter.write(" "+messages.length+" global messages!");
			htmlWriter.write("</div>\n");
		}
		
		htmlWriter.write("<table border=0 cellpadding=0 cellspacing=0 class=Form>\n");
		// Starts at 1 so the first field row drawn by renderMappingField is odd; the type row is
		// always written as even.
		int row=1;
		
		// Object type (first part)
		htmlWriter.write("<tr class=even>\n");
		htmlWriter.write("<td class=AttrName align=right valign=top>");
		htmlWriter.write(getMessage(locale, "ObjForm.Type.Label"));
		htmlWriter.write("</td>\n");
		ISchemaElement[] compatibleTypes = null;
		if(parentMapping == null) {
			compatibleTypes = ctx.getSchemas().getAllImplementors(IRequestProcessor.class);
		}
		else {
			// An abstract base type or interface offers all its implementors; a concrete one
			// offers only itself.
			if(Modifier.isAbstract(parentMapping.getBaseClass().getModifiers())) {
				compatibleTypes = ctx.getSchemas().getAllImplementors(parentMapping.getBaseClass());
			}
			else {
				compatibleTypes = new ISchemaElement[] { ctx.getSchemas().getElement(parentMapping.getBaseClass()) };
			}
		}
		htmlWriter.write("<td class=AttrValue align=left valign=top>\n");
		// A single compatible type is shown as plain text with no form; otherwise a select
		// auto-submits settype with the chosen class name, the current class preselected.
		if(compatibleTypes.length == 1) {
			htmlWriter.write(compatibleTypes[0].getTagName());			
		}
		else {
			htmlWriter.write("<form method=post action='"+iRequest.getRequestURI()+"?"+VIEW_PARAM+"="+MAIN_VIEW+"&"+ACTION_PARAM+"="+SET_TYPE_ACTION+"&"+CUR_ELEMENT_ID_PARAM+"="+escapeHtml(info.getIdPath())+"'>\n");
			htmlWriter.write("<select name='type' onchange='this.form.submit()'>\n");
			for(int i=0; i<compatibleTypes.length; i++) {
				htmlWriter.write("<option value='");
				htmlWriter.write(compatibleTypes[i].getMappedClass().getName());
				htmlWriter.write("'");
				if(compatibleTypes[i].getMappedClass() == eltClass) {
					htmlWriter.write(" selected");
				}
				htmlWriter.write(">");
				htmlWriter.write(compatibleTypes[i].getTagName());
				htmlWriter.write("</option>\n");
			}
			htmlWriter.write("</select>\n");
			htmlWriter.write("</form>\n");
		}
		htmlWriter.write("</td>\n");
		htmlWriter.write("<td class=AttrErrors align=left valign=top>\n");
		htmlWriter.write("&nbsp;</td>\n");
		htmlWriter.write("</tr>\n");
		
		// Attributes (with form)
		MappedField[] attrMappings = mappings.getMappings(MappedField.ATTRIBUTE | MappedField.CONTENT);
		if(attrMappings != null && attrMappings.length > 0) {
			htmlWriter.write("<form method=post action='"+iRequest.getRequestURI()+"?"+VIEW_PARAM+"="+MAIN_VIEW+"&"+ACTION_PARAM+"="+SET_ATTRIBUTES_ACTION+"&"+CUR_ELEMENT_ID_PARAM+"="+escapeHtml(info.getIdPath())+"'>\n");
			htmlWriter.write("<tr class=Title>\n");
			htmlWriter.write("<td colspan=3>");
			htmlWriter.write(getMessage(locale, "ObjForm.Attributes"));
			htmlWriter.write("</td>\n");
			htmlWriter.write("</tr>\n");
			
			for(int i=0; i<attrMappings.length; i++) {
				MappedField mapping = attrMappings[i];
				renderMappingField(iRequest, htmlWriter, info, eltClass, row++, mapping);
			}
			htmlWriter.write("<tr class=Buttons>\n");
			htmlWriter.write("<td>&nbsp;</td>");
			htmlWriter.write("<td align=left colspan=2>\n");
			htmlWriter.write("<input type=submit value='"+getMessage(locale, "ObjForm.Submit.Label")+"'>\n");
			htmlWriter.write("</td>\n");
			htmlWriter.write("</tr>\n");
			htmlWriter.write("</form>\n");
		}
		
		// Single elements
		MappedField[] childMappings = mappings.getMappings(MappedField.CHILD_ELT);
		MappedField[] collectMappings = mappings.getMappings(MappedField.COLLECTED_ELT);
		if(childMappings.length+collectMappings.length>0) {
			htmlWriter.write("<tr class=Title>\n");
			htmlWriter.write("<td colspan=3>");
			htmlWriter.write(getMessage(locale, "ObjForm.Elements"));
			htmlWriter.write("</td>\n");
			htmlWriter.write("</tr>\n");
		}
		for(int i=0; i<childMappings.length; i++) {
			MappedField mapping = childMappings[i];
			if(mapping.getMaxOccurs() <= 1) {
				renderMappingField(iRequest, htmlWriter, info, eltClass, row++, mapping);
			}
		}
		for(int i=0; i<collectMappings.length; i++) {
			MappedField mapping = collectMappings[i];
			if(mapping.getMaxOccurs() <= 1) {
				renderMappingField(iRequest, htmlWriter, info, eltClass, row++, mapping);
			}
		}
		
		// Lists
		for(int i=0; i<childMappings.length; i++) {
			MappedField mapping = childMappings[i];
			if(mapping.getMaxOccurs() > 1) {
				renderMappingField(iRequest, htmlWriter, info, eltClass, row++, mapping);
			}
		}
		for(int i=0; i<collectMappings.length; i++) {
			MappedField mapping = collectMappings[i];
			if(mapping.getMaxOccurs() > 1) {
				renderMappingField(iRequest, htmlWriter, info, eltClass, row++, mapping);
			}
		}
		
		htmlWriter.write("</table>\n");
		
		htmlWriter.write("</body>\n");
		htmlWriter.write("</html>\n");
		htmlWriter.flush();
	}
	
	/**
	 * Writes one table row for a mapping: the localized name with an optional details tooltip, a
	 * value cell whose widget depends on the mapping type and maximum occurrence, and a cell
	 * summarizing that mapping's messages. getEditor returns the same session editor renderMain
	 * already loaded.
	 */
	public void renderMappingField(HttpServletRequest iRequest, Writer htmlWriter, ObjInfo info, Class eltClass, int iRow, MappedField mapping) throws IOException, IllegalArgumentException,
			IllegalAccessException, ParserConfigurationException, SAXException {
		XmlEditor ctx = getEditor(iRequest);
		IXmlObject curObj = info.getObject();
		Locale locale = iRequest.getLocale();
		
		// Row 1 gives class odd, row 2 even.
		boolean even = iRow % 2 == 0;
		htmlWriter.write("<tr class="+(even ? "even" : "odd")+">\n");
		htmlWriter.write("<td class=AttrName align=right valign=top nowrap>");
		String name = MessagesHelper.getAttributeName(locale, eltClass, mapping.getName());
		String details = MessagesHelper.getAttributeDetails(locale, eltClass, mapping.getName());
		if(details != null) {
			htmlWriter.write(" <span style='text-decoration: underline' title=\"");
			htmlWriter.write(details);
			htmlWriter.write("\">");
			htmlWriter.write(name+":");
			htmlWriter.write("</span>");
		}
		else {
			htmlWriter.write(name+":");
		}
		htmlWriter.write("</td>\n");
		htmlWriter.write("<td class=AttrValue align=left valign=top nowrap>\n");
		
		if(mapping.getMappingType() == MappedField.ATTRIBUTE) {
			Object val = mapping.getField().get(curObj);
			if(String.class.isAssignableFrom(mapping.getBaseClass())) {
				String strVal = (String)val;
				// Input names carry FORM_PREFIX, which doservice adds back when reading the posted
				// values.
				htmlWriter.write("<input name='"+FORM_PREFIX+mapping.getName()+"' type=text value='"+(strVal == null ? "" : escapeHtml(strVal))+"'>\n");
			}
			else if(int.class.isAssignableFrom(mapping.getBaseClass()) || Integer.class.isAssignableFrom(mapping.getBaseClass())) {
				// Field.get boxes a primitive int, so this cast serves both int and Integer
				// fields; a null Integer shows an empty box.
				Integer intVal = (Integer)val;
				htmlWriter.write("<input name='"+FORM_PREFIX+mapping.getName()+"' type=text value='"+(intVal == null ? "" : intVal)+"'>\n");
			}
			else if(boolean.class.isAssignableFrom(mapping.getBaseClass()) || Boolean.class.isAssignableFrom(mapping.getBaseClass())) {
				Boolean boolVal = (Boolean)val;
				htmlWriter.write("<select name='"+FORM_PREFIX+mapping.getName()+"'>\n");
				// The empty-value option comes back blank and doservice turns it into null, so a
				// boolean can be cleared as well as set.
				htmlWriter.write("<option class=null value=''"+(boolVal == null ? " selected" : "")+">");
				htmlWriter.write(getMessage(locale, "ObjForm.Object.Null"));
				htmlWriter.write("</option>\n");
				htmlWriter.write("<option value='true'"+(Boolean.TRUE.equals(boolVal) ? " selected" : "")+">");
				htmlWriter.write(getMessage(locale, "ObjForm.Boolean.True"));
				htmlWriter.write("</option>\n");
				htmlWriter.write("<option value='false'"+(Boolean.FALSE.equals(boolVal) ? " selected" : "")+">");
				htmlWriter.write(getMessage(locale, "ObjForm.Boolean.False"));
				htmlWriter.write("</option>\n");
				htmlWriter.write("</select>\n");
			}
			else if(IEnumeration.class.isAssignableFrom(mapping.getBaseClass())) {
				htmlWriter.write("<select name='"+FORM_PREFIX+mapping.getName()+"'>\n");
				htmlWriter.write("<option class=null value=''"+(val == null ? " selected" : "")+">");
				htmlWriter.write(getMessage(locale, "ObjForm.Object.Null"));
				htmlWriter.write("</option>\n");
				// Options are listed by index with the item name as value and label; an item equal
				// to the current value is preselected, and a null value leaves the empty option
				// selected.
				int nbElts = EnumHelper.getNbOfItems(mapping.getBaseClass());
				for(int j=0; j<nbElts; j++) {
					String eltName = EnumHelper.getItemName(mapping.getBaseClass(), j);
					IEnumeration curVal = EnumHelper.getItem(mapping.getBaseClass(), j);
					htmlWriter.write("<option value='"+eltName+"'"+(curVal.equals(val) ? " selected" : "")+">");
					htmlWriter.write(eltName);
					htmlWriter.write("</option>\n");
				}
				htmlWriter.write("</select>\n");
			}
			else {
				htmlWriter.write("unsuppported type: ");
				htmlWriter.write(mapping.getBaseClass().getName());
			}
		}
		
		else if(mapping.getMappingType() == MappedField.CONTENT) {
			// Content is edited in a textarea and read back under the same prefixed name as an
			// attribute.
			String content = (String)mapping.getField().get(curObj);
			if(content == null) content = "";
			htmlWriter.write("<textarea name='"+FORM_PREFIX+mapping.getName()+"'>");
			htmlWriter.write(escapeHtml(content));
			htmlWriter.write("</textarea>\n");
		}
		
		else if(mapping.getMappingType() == MappedField.CHILD_ELT) {
			// A single child shows a create link when absent; when present it shows a delete link,
			// whose target is the child while eltid stays the current object, then a link that
			// opens the child.
			if(mapping.getMaxOccurs() <= 1) {
				IXmlObject child = (IXmlObject)mapping.getField().get(curObj);
				if(child == null) {
					htmlWriter.write("<a href='");
					htmlWriter.write(iRequest.getRequestURI()+"?"+VIEW_PARAM+"="+MAIN_VIEW+"&"+ACTION_PARAM+"="+CREATE_NODE_ACTION+"&"+MAPPING_NAME_PARAM+"="+mapping.getName()+"&"+CUR_ELEMENT_ID_PARAM+"="+info.getIdPath());
					htmlWriter.write("'");
					htmlWriter.write(" title='");
					htmlWriter.write(getMessage(locale, "action.create"));
					htmlWriter.write("'>");
					htmlWriter.write("<img src='");
					htmlWriter.write(iRequest.getContextPath()+"/bricks_admin/icons/new_16.gif");
					htmlWriter.write("'>");
					htmlWriter.write("</a>\n");
					htmlWriter.write("&nbsp;&lt;");
					htmlWriter.write(getMessage(locale, "ObjForm.Object.Null"));
					htmlWriter.write("&gt;");
				}
				else {
					ObjInfo childInfo = ctx.getInfoFromObj(child);
					htmlWriter.write("<a href='");
					htmlWriter.write(iRequest.getRequestURI()+"?"+VIEW_PARAM+"="+MAIN_VIEW+"&"+ACTION_PARAM+"="+DELETE_NODE_ACTION+"&"+ACTION_TARGET_ID_PARAM+"="+childInfo.getIdPath()+"&"+CUR_ELEMENT_ID_PARAM+"="+info.getIdPath());
					htmlWriter.write("'");
					htmlWriter.write(" title='");
					htmlWriter.write(getMessage(locale, "action.delete"));
					htmlWriter.write("'>");
					htmlWriter.write("<img src='");
					htmlWriter.write(iRequest.getContextPath()+"/bricks_admin/icons/trash_16.gif");
					htmlWriter.write("'>");
					htmlWriter.write("</a>\n");
					htmlWriter.write("&nbsp;");
					htmlWriter.write("<a href='"+iRequest.getRequestURI()+"?"+VIEW_PARAM+"="+MAIN_VIEW+"&"+CUR_ELEMENT_ID_PARAM+"="+childInfo.getIdPath()+"'>");
					htmlWriter.write(getNiceName(iRequest.getLocale(), childInfo.getObject()));
					htmlWriter.write("</a>\n");
				}
			}
			else {
				// A multi-valued child is shown as a table with index, delete link, name link and
				// move arrows; up is shown from the second row on, down on all rows but the last.
				Object children = mapping.getField().get(curObj);
				int nbChildren = children == null ? 0 : Array.getLength(children);
				htmlWriter.write("<table border=1 cellpadding=0 cellspacing=0 class=List>\n");
				htmlWriter.write("<tr>\n");
				htmlWriter.write("<th>");
				htmlWriter.write(getMessage(locale, "list.index"));
				htmlWriter.write("</th>\n");
				htmlWriter.write("<th>");
				htmlWriter.write(getMessage(locale, "list.delete"));
				htmlWriter.write("</th>\n");
				htmlWriter.write("<th>");
				htmlWriter.write(getMessage(locale, "list.object"));
				htmlWriter.write("</th>\n");
				htmlWriter.write("<th colspan=2>");
				htmlWriter.write(getMessage(locale, "list.move"));
				htmlWriter.write("</th>\n");
				htmlWriter.write("</tr>\n");
				if(nbChildren == 0) {
					htmlWriter.write("<tr>\n");
					htmlWriter.write("<td colspan=5>\n");
					htmlWriter.write(getMessage(locale, "list.empty"));
					htmlWriter.write("</td>\n");
					htmlWriter.write("</tr>\n");
				}
				else {
					for(int j=0; j<nbChildren; j++) {
						IXmlObject child = (IXmlObject)Array.get(children, j);
						ObjInfo childInfo = ctx.getInfoFromObj(child);
						htmlWriter.write("<tr>\n");
						htmlWriter.write("<td align=center>");
						htmlWriter.write(String.valueOf(j));
						htmlWriter.write("</td>\n");
						htmlWriter.write("<td align=center>");
						htmlWriter.write("<a href='");
						htmlWriter.write(iRequest.getRequestURI()+"?"+VIEW_PARAM+"="+MAIN_VIEW+"&"+ACTION_PARAM+"="+DELETE_NODE_ACTION+"&"+ACTION_TARGET_ID_PARAM+"="+childInfo.getIdPath()+"&"+CUR_ELEMENT_ID_PARAM+"="+info.getIdPath());
						htmlWriter.write("'");
						htmlWriter.write(" title='");
						htmlWriter.write(getMessage(locale, "action.delete"));
						htmlWriter.write("'>");
						htmlWriter.write("<img src='");
						htmlWriter.write(iRequest.getContextPath()+"/bricks_admin/icons/trash_16.gif");
						htmlWriter.write("'>");
						htmlWriter.write("</a>\n");
						htmlWriter.write("</td>\n");
						htmlWriter.write("<td align=left nowrap>\n");
						htmlWriter.write("<a href='"+iRequest.getRequestURI()+"?"+VIEW_PARAM+"="+MAIN_VIEW+"&"+CUR_ELEMENT_ID_PARAM+"="+childInfo.getIdPath()+"'>");
						htmlWriter.write(getNiceName(iRequest.getLocale(), childInfo.getObject()));
						htmlWriter.write("</a>\n");
						htmlWriter.write("</td>\n");
						htmlWriter.write("<td align=center>");
						if(j>0) {
							htmlWriter.write("<a href='");
							htmlWriter.write("#");
							htmlWriter.write("'");
							htmlWriter.write(" title='");
							htmlWriter.write(getMessage(locale, "action.up"));
							htmlWriter.write("'>");
							htmlWriter.write("<img src='");
							htmlWriter.write(iRequest.getContextPath()+"/bricks_admin/icons/up_16.gif");
							htmlWriter.write("'>");
							htmlWriter.write("</a>");
						}
						else {
							htmlWriter.write("&nbsp;");
						}
						htmlWriter.write("</td>\n");
						htmlWriter.write("<td align=center>");
						if(j<nbChildren-1) {
							htmlWriter.write("<a href='");
							htmlWriter.write("#");
							htmlWriter.write("'");
							htmlWriter.write(" title='");
							htmlWriter.write(getMessage(locale, "action.down"));
							htmlWriter.write("'>");
							htmlWriter.write("<img src='");
							htmlWriter.write(iRequest.getContextPath()+"/bricks_admin/icons/down_16.gif");
							htmlWriter.write("'>");
							htmlWriter.write("</a>");
						}
						else {
							htmlWriter.write("&nbsp;");
						}
						htmlWriter.write("</td>\n");
						htmlWriter.write("</tr>\n");
					}
				}
				// The add row appears only while the count is below the maximum: with a maximum of
				// 3 and 3 children it is left out.
				if(nbChildren < mapping.getMaxOccurs()) {
					htmlWriter.write("<tr>\n");
					htmlWriter.write("<th>&nbsp;</th>\n");
					htmlWriter.write("<th>&nbsp;</th>\n");
					htmlWriter.write("<th nowrap>\n");
					htmlWriter.write("<a href='");
					htmlWriter.write(iRequest.getRequestURI()+"?"+VIEW_PARAM+"="+MAIN_VIEW+"&"+ACTION_PARAM+"="+CREATE_NODE_ACTION+"&"+MAPPING_NAME_PARAM+"="+mapping.getName()+"&"+CUR_ELEMENT_ID_PARAM+"="+info.getIdPath());
					htmlWriter.write("'");
					htmlWriter.write(" title='");
					htmlWriter.write(getMessage(locale, "action.add"));
					htmlWriter.write("'>");
					htmlWriter.write("<img src='");
					htmlWriter.write(iRequest.getContextPath()+"/bricks_admin/icons/new_16.gif");
					htmlWriter.write("'>");
					htmlWriter.write("&nbsp;");
					htmlWriter.write(getMessage(locale, "action.add"));
					htmlWriter.write("</a>\n");
					htmlWriter.write("</th>\n");
					htmlWriter.write("<th>&nbsp;</th>\n");
					htmlWriter.write("<th>&nbsp;</th>\n");
					htmlWriter.write("</tr>\n");
				}
				htmlWriter.write("</table>\n");
			}
		}
		
		else if(mapping.getMappingType() == MappedField.COLLECTED_ELT) {
			if(mapping.getMaxOccurs() <= 1) {
				IXmlObject child = (IXmlObject)mapping.getField().get(curObj);
				if(child == null) {
					htmlWriter.write("<a href='");
					htmlWriter.write(iRequest.getRequestURI()+"?"+VIEW_PARAM+"="+MAIN_VIEW+"&"+ACTION_PARAM+"="+CREATE_NODE_ACTION+"&"+MAPPING_NAME_PARAM+"="+mapping.getName()+"&"+CUR_ELEMENT_ID_PARAM+"="+info.getIdPath());
					htmlWriter.write("'");
					htmlWriter.write(" title='");
					htmlWriter.write(getMessage(locale, "action.create"));
					htmlWriter.write("'>");
					htmlWriter.write("<img src='");
					htmlWriter.write(iRequest.getContextPath()+"/bricks_admin/icons/new_16.gif");
					htmlWriter.write("'>");
					htmlWriter.write("</a>\n");
					htmlWriter.write("&nbsp;");
					htmlWriter.write("&lt;");
					htmlWriter.write(getMessage(locale, "ObjForm.Object.Null"));
					htmlWriter.write("&gt;");
				}
				else {
					ObjInfo childInfo = ctx.getInfoFromObj(child);
					htmlWriter.write("<a href='");
					htmlWriter.write(iRequest.getRequestURI()+"?"+VIEW_PARAM+"="+MAIN_VIEW+"&"+ACTION_PARAM+"="+DELETE_NODE_ACTION+"&"+ACTION_TARGET_ID_PARAM+"="+childInfo.getIdPath()+"&"+CUR_ELEMENT_ID_PARAM+"="+info.getIdPath());
					htmlWriter.write("'");
					htmlWriter.write(" title='");
					htmlWriter.write(getMessage(locale, "action.delete"));
					htmlWriter.write("'>");
					htmlWriter.write("<img src='");
					htmlWriter.write(iRequest.getContextPath()+"/bricks_admin/icons/trash_16.gif");
					htmlWriter.write("'>");
					htmlWriter.write("</a>\n");
					htmlWriter.write("&nbsp;");
					htmlWriter.write("<a href='"+iRequest.getRequestURI()+"?"+VIEW_PARAM+"="+MAIN_VIEW+"&"+CUR_ELEMENT_ID_PARAM+"="+childInfo.getIdPath()+"'>");
					htmlWriter.write(getNiceName(iRequest.getLocale(), childInfo.getObject()));
					htmlWriter.write("</a>\n");
				}
			}
			else {
				Object children = mapping.getField().get(curObj);
				int nbChildren = children == null ? 0 : Array.getLength(children);
				htmlWriter.write("<table border=1 cellpadding=0 cellspacing=0 class=List>\n");
				htmlWriter.write("<tr>\n");
				htmlWriter.write("<th>");
				htmlWriter.write(getMessage(locale, "list.index"));
				htmlWriter.write("</th>\n");
				htmlWriter.write("<th>");
				htmlWriter.write(getMessage(locale, "list.delete"));
				htmlWriter.write("</th>\n");
				htmlWriter.write("<th>");
				htmlWriter.write(getMessage(locale, "list.object"));
				htmlWriter.write("</th>\n");
				htmlWriter.write("<th colspan=2>");
				htmlWriter.write(getMessage(locale, "list.move"));
				htmlWriter.write("</th>\n");
				htmlWriter.write("</tr>\n");
				if(nbChildren == 0) {
					htmlWriter.write("<tr>\n");
					htmlWriter.write("<td colspan=5>\n");
					htmlWriter.write(getMessage(locale, "list.empty"));
					htmlWriter.write("</td>\n");
					htmlWriter.write("</tr>\n");
				}
				else {
					for(int j=0; j<nbChildren; j++) {
						IXmlObject child = (IXmlObject)Array.get(children, j);
						ObjInfo childInfo = ctx.getInfoFromObj(child);
						htmlWriter.write("<tr>\n");
						htmlWriter.write("<td align=center>");
						htmlWriter.write(String.valueOf(j));
						htmlWriter.write("</td>\n");
						htmlWriter.write("<td align=center>");
						htmlWriter.write("<a href='");
						htmlWriter.write(iRequest.getRequestURI()+"?"+VIEW_PARAM+"="+MAIN_VIEW+"&"+ACTION_PARAM+"="+DELETE_NODE_ACTION+"&"+ACTION_TARGET_ID_PARAM+"="+childInfo.getIdPath()+"&"+CUR_ELEMENT_ID_PARAM+"="+info.getIdPath());
						htmlWriter.write("'");
						htmlWriter.write(" title='");
						htmlWriter.write(getMessage(locale, "action.delete"));
						htmlWriter.write("'>");
						htmlWriter.write("<img src='");
						htmlWriter.write(iRequest.getContextPath()+"/bricks_admin/icons/trash_16.gif");
						htmlWriter.write("'>");
						htmlWriter.write("</a>\n");
						htmlWriter.write("</td>\n");
						htmlWriter.write("<td align=left nowrap>\n");
						htmlWriter.write("<a href='"+iRequest.getRequestURI()+"?"+VIEW_PARAM+"="+MAIN_VIEW+"&"+CUR_ELEMENT_ID_PARAM+"="+childInfo.getIdPath()+"'>");
						htmlWriter.write(getNiceName(iRequest.getLocale(), childInfo.getObject()));
						htmlWriter.write("</a>\n");
						htmlWriter.write("</td>\n");
						htmlWriter.write("<td align=center>");
						if(j>0) {
							htmlWriter.write("<a href='");
							htmlWriter.write("#");
							htmlWriter.write("'");
							htmlWriter.write(" title='");
							htmlWriter.write(getMessage(locale, "action.up"));
							htmlWriter.write("'>");
							htmlWriter.write("<img src='");
							htmlWriter.write(iRequest.getContextPath()+"/bricks_admin/icons/up_16.gif");
							htmlWriter.write("'>");
							htmlWriter.write("</a>");
						}
						else {
							htmlWriter.write("&nbsp;");
						}
						htmlWriter.write("</td>\n");
						htmlWriter.write("<td align=center>");
						if(j<nbChildren-1) {
							htmlWriter.write("<a href='");
							htmlWriter.write("#");
							htmlWriter.write("'");
							htmlWriter.write(" title='");
							htmlWriter.write(getMessage(locale, "action.down"));
							htmlWriter.write("'>");
							htmlWriter.write("<img src='");
							htmlWriter.write(iRequest.getContextPath()+"/bricks_admin/icons/down_16.gif");
							htmlWriter.write("'>");
							htmlWriter.write("</a>");
						}
						else {
							htmlWriter.write("&nbsp;");
						}
						htmlWriter.write("</td>\n");
						htmlWriter.write("</tr>\n");
					}
				}
				if(nbChildren < mapping.getMaxOccurs()) {
					htmlWriter.write("<tr>\n");
					htmlWriter.write("<th>&nbsp;</th>\n");
					htmlWriter.write("<th>&nbsp;</th>\n");
					htmlWriter.write("<th nowrap>\n");
					htmlWriter.write("<a href='");
					htmlWriter.write(iRequest.getRequestURI()+"?"+VIEW_PARAM+"="+MAIN_VIEW+"&"+ACTION_PARAM+"="+CREATE_NODE_ACTION+"&"+MAPPING_NAME_PARAM+"="+mapping.getName()+"&"+CUR_ELEMENT_ID_PARAM+"="+info.getIdPath());
					htmlWriter.write("'");
					htmlWriter.write(" title='");
					htmlWriter.write(getMessage(locale, "action.add"));
					htmlWriter.write("'>");
					htmlWriter.write("<img src='");
					htmlWriter.write(iRequest.getContextPath()+"/bricks_admin/icons/new_16.gif");
					htmlWriter.write("'>");
					htmlWriter.write("&nbsp;");
					htmlWriter.write(getMessage(locale, "action.add"));
					htmlWriter.write("</a>\n");
					htmlWriter.write("</th>\n");
					htmlWriter.write("<th>&nbsp;</th>\n");
					htmlWriter.write("<th>&nbsp;</th>\n");
					htmlWriter.write("</tr>\n");
				}
				htmlWriter.write("</table>\n");
			}
		}
		
		htmlWriter.write("</td>\n");
		
		// The messages are listed in a hidden absolutely positioned div with id "Err" plus the
		// mapping name, and the span below shows and hides it on mouse over through showPopup and
		// hidePopup.
		IXmlModelMessage[] messages = ctx.getMappingElementMessages(curObj, mapping.getName());
		htmlWriter.write("<td class=AttrErrors align=left valign=top nowrap>\n");
		if(messages != null) {
			int nbErrors = 0;
			int nbWarnings = 0;
			int nbInfos = 0;
			
			htmlWriter.write("<div id='Err"+mapping.getName()+"' class=Errors style='position: absolute; display: inline; visibility: hidden;'>\n");
			htmlWriter.write("<table border=0 cellpadding=0 cellspacing=2>\n");
			for(int i=0; i<messages.length; i++) {
				htmlWriter.write("<tr>\n");
				htmlWriter.write("<td align=center valign=middle>");
				htmlWriter.write("<img src='");
				// Both error severities count as errors and both warning severities as warnings;
				// any other severity counts as info.
				switch(messages[i].getSeverity()) {
					case IXmlModelMessage.INST_ERROR:
					case IXmlModelMessage.VALID_ERROR:
						htmlWriter.write(iRequest.getContextPath()+"/bricks_admin/icons/I_Msg_Error.gif");
						nbErrors++;
						break;
					case IXmlModelMessage.INST_WARNING:
					case IXmlModelMessage.VALID_WARNING:
						htmlWriter.write(iRequest.getContextPath()+"/bricks_admin/icons/I_Msg_Warning.gif");
						nbWarnings++;
						break;
					default:
						htmlWriter.write(iRequest.getContextPath()+"/bricks_admin/icons/I_Msg_Info.gif");
						nbInfos++;
						break;
				}
				htmlWriter.write("'>");
				htmlWriter.write("</td>\n");
				htmlWriter.write("<td align=left valign=middle>");
				htmlWriter.write(messages[i].getMessage());
				htmlWriter.write("</td>\n");
				htmlWriter.write("</tr>\n");
			}
			htmlWriter.write("</table>\n");
			htmlWriter.write("</div>\n");
			// The summary lists only non-zero counts, with a comma before a group only if an
			// earlier group was written: 2 errors, no warnings and 1 info give error 2, info 1.
			htmlWriter.write("<span class=Errors onmouseover=\"showPopup(event, this, 'Err"+mapping.getName()+"')\" onmouseout=\"hidePopup(event, 'Err"+mapping.getName()+"')\">\n");
			if(nbErrors>0) {
				htmlWriter.write("<img src='");
				htmlWriter.write(iRequest.getContextPath()+"/bricks_admin/icons/I_Msg_Error.gif");
				htmlWriter.write("'>");
				htmlWriter.write("&nbsp;:&nbsp;");
				htmlWriter.write(String.valueOf(nbErrors));
			}
			if(nbWarnings>0) {
				if(nbErrors>0) htmlWriter.write(",&nbsp;");
				htmlWriter.write("<img src='");
				htmlWriter.write(iRequest.getContextPath()+"/bricks_admin/icons/I_Msg_Warning.gif");
				htmlWriter.write("'>");
				htmlWriter.write("&nbsp;:&nbsp;");
				htmlWriter.write(String.valueOf(nbWarnings));
			}
			if(nbInfos>0) {
				if(nbErrors+nbWarnings>0) htmlWriter.write(",&nbsp;");
				htmlWriter.write("<img src='");
				htmlWriter.write(iRequest.getContextPath()+"/bricks_admin/icons/I_Msg_Info.gif");
				htmlWriter.write("'>");
				htmlWriter.write("&nbsp;:&nbsp;");
				htmlWriter.write(String.valueOf(nbInfos));
			}
			htmlWriter.write("</span>\n");
		}
		htmlWriter.write("&nbsp;</td>\n");
		htmlWriter.write("</tr>\n");
	}
	
	/**
	 * Lists every message of the model with its index, a severity icon titled in the request
	 * locale, a link to its object and the text. The links target the main frame, so a click here
	 * opens the object in the editor pane.
	 */
	public void renderErrors(HttpServletRequest iRequest, HttpServletResponse iResponse) throws ServletException, IOException, ParserConfigurationException, SAXException {
		Writer htmlWriter = new OutputStreamWriter(iResponse.getOutputStream(), getCharSet());		
		// write HTML infos
		iResponse.setContentType("text/html");
		htmlWriter.write("<html>\n");
		htmlWriter.write("<head>\n");
		htmlWriter.write("<title>Bricks Errors</title>\n");
		htmlWriter.write("<meta http-equiv='content-type' content='text/html;charset="+getCharSet()+"'>\n");
		htmlWriter.write("<meta http-equiv='cache-control' content='no-cache'>\n");
		htmlWriter.write("<meta http-equiv='pragma' content='no-cache'>\n");
		htmlWriter.write("<meta http-equiv='expires' content='0'>\n");
		htmlWriter.write("<link href='"+iRequest.getContextPath()+"/bricks_admin/css/bricks_admin.css' rel='stylesheet' type='text/css'>\n");
		htmlWriter.write("</head>\n");
		
		// body
		htmlWriter.write("<body class=Errors>\n");
		XmlEditor ctx = getEditor(iRequest);		
		
		IXmlModelMessage[] messages = ctx.getAllMessages();
		
		htmlWriter.write("<table width='100%' class=Errors border=1 cellpadding=0 cellspacing=0>\n");
		htmlWriter.write("<tr>\n");
		htmlWriter.write("<th>\n");
		htmlWriter.write(getMessage(iRequest.getLocale(), "Errors.Index"));
		htmlWriter.write("</th>\n");
		htmlWriter.write("<th>\n");
		htmlWriter.write(getMessage(iRequest.getLocale(), "Errors.Severity"));
		htmlWriter.write("</th>\n");
		htmlWriter.write("<th>\n");
		htmlWriter.write(getMessage(iRequest.getLocale(), "Errors.Element"));
		htmlWriter.write("</th>\n");
		htmlWriter.write("<th width='100%'>\n");
		htmlWriter.write(getMessage(iRequest.getLocale(), "Errors.Message"));
		htmlWriter.write("</th>\n");
		htmlWriter.write("</tr>\n");
		
		for(int i=0; i<messages.length; i++) {
			// Relies on getAllMessages returning ModelMessageImpl instances, which carry the
			// ObjInfo of the object each message belongs to.
			ObjInfo info = ((ModelMessageImpl)messages[i]).getInfo();
			htmlWriter.write("<tr>\n");
			htmlWriter.write("<td align=center valign=middle>");
			htmlWriter.write(String.valueOf(i));
			htmlWriter.write("</td>\n");
			htmlWriter.write("<td align=center valign=middle>");
			htmlWriter.write("<img src='");
			switch(messages[i].getSeverity()) {
				case IXmlModelMessage.INST_ERROR:
				case IXmlModelMessage.VALID_ERROR:
					htmlWriter.write(iRequest.getContextPath()+"/bricks_admin/icons/I_Msg_Error.gif");
					break;
				case IXmlModelMessage.INST_WARNING:
				case IXmlModelMessage.VALID_WARNING:
					htmlWriter.write(iRequest.getContextPath()+"/bricks_admin/icons/I_Msg_Warning.gif");
					break;
				default:
					htmlWriter.write(iRequest.getContextPath()+"/bricks_admin/icons/I_Msg_Info.gif");
					break;
			}
			htmlWriter.write("' title='");
			switch(messages[i].getSeverity()) {
				case IXmlModelMessage.INST_ERROR:
				case IXmlModelMessage.VALID_ERROR:
					htmlWriter.write(getMessage(iRequest.getLocale(), "Errors.error"));
					break;
				case IXmlModelMessage.INST_WARNING:
				case IXmlModelMessage.VALID_WARNING:
					htmlWriter.write(getMessage(iRequest.getLocale(), "Errors.warning"));
					break;
				default:
					htmlWriter.write(getMessage(iRequest.getLocale(), "Errors.info"));
					break;
			}
			htmlWriter.write("'>");
			htmlWriter.write("</td>\n");
			htmlWriter.write("<td align=left valign=middle nowrap>");
			htmlWriter.write("<a target='"+MAIN_VIEW+"' href='"+iRequest.getRequestURI()+"?"+VIEW_PARAM+"="+MAIN_VIEW+"&"+CUR_ELEMENT_ID_PARAM+"="+info.getIdPath()+"'>");
			htmlWriter.write(getNiceName(iRequest.getLocale(), info.getObject()));
			htmlWriter.write("</a>\n");
			htmlWriter.write("</td>\n");
			htmlWriter.write("<td align=left valign=middle>");
			htmlWriter.write(messages[i].getMessage());
			htmlWriter.write("</td>\n");
			htmlWriter.write("</tr>\n");
		}
		htmlWriter.write("</table>\n");
		
		htmlWriter.write("</body>\n");
		htmlWriter.write("</html>\n");
		
		htmlWriter.flush();
	}
	
	/**
	 * Wraps renderStack in a standalone HTML page; service writes it for any non-IO failure.
	 */
	private void renderStackPage(HttpServletRequest iRequest, HttpServletResponse iResponse, Throwable iThrowable)
	throws IOException {
		Writer htmlWriter = new OutputStreamWriter(iResponse.getOutputStream(), getCharSet());		
		// write HTML infos
		iResponse.setContentType("text/html");
		htmlWriter.write("<html>\n");
		htmlWriter.write("<head>\n");
		htmlWriter.write("<title>Error</title>\n");
		htmlWriter.write("<meta http-equiv='content-type' content='text/html;charset="+getCharSet()+"'>\n");
		htmlWriter.write("<meta http-equiv='cache-control' content='no-cache'>\n");
		htmlWriter.write("<meta http-equiv='pragma' content='no-cache'>\n");
		htmlWriter.write("<meta http-equiv='expires' content='0'>\n");
		htmlWriter.write("</head>\n");
		htmlWriter.write("<body bgcolor='#FFFFFF' style='font-family: Verdana' text='#192c8f'>\n");
		renderStack(iRequest, htmlWriter, iThrowable);
		htmlWriter.write("</body>\n");
		htmlWriter.write("</html>\n");
		htmlWriter.flush();
	}
	
	/**
	 * Full stack trace
	 * @param iRequest
	 * @param writer
	 * @param e
	 * @throws IOException
	 */
	private void renderStack(HttpServletRequest iRequest, Writer writer, Throwable e)
	throws IOException {
		// The heading falls back to the class name when the throwable has no message.
		writer.write("<h3 style='color: #990000;'>"+escapeHtml(e.getMessage() == null ? e.getClass().getName() : e.getMessage())+"</h3>\n");
		writer.write("Exception type : "+e.getClass().getName()+"<BR>\n");
		
		StringWriter stackInString = new StringWriter();
		PrintWriter print = new PrintWriter(stackInString);
		e.printStackTrace(print);
		print.close();
		
		StringTokenizer tokens = new StringTokenizer(stackInString.toString(), "\n");
		// The first line of a printed trace is the throwable's own description, not a frame, so it
		// is skipped.
		if(tokens.hasMoreElements()) {
			tokens.nextElement();
		}
		while(tokens.hasMoreElements()) {
			String token = tokens.nextToken().trim();
			// The first "at" line names the method that threw; only that one is shown as the throw
			// location.
			if(token.startsWith("at ")) {
				token = token.substring(3);
				writer.write("Exception thrown in :<BR><A style='color: #990000;'>"+escapeHtml(token)+"</A>\n<P>");
				break;
			}
		}
		
		tokens = new StringTokenizer(stackInString.toString(), "\n");
		writer.write("Stack trace :<BR><UL>\n");
		if(tokens.hasMoreElements()) {
			tokens.nextElement();
		}
		while(tokens.hasMoreElements()) {
			String token = tokens.nextToken().trim();
			if(token.startsWith("at ")) {
				token = token.substring(3);
				// Stops at the first reflective call or HttpServlet.service frame, so the short
				// list keeps the frames above the container call; lines such as "Caused by" or
				// "... 5 more" do not start with "at" and are left out.
				if(token.indexOf("java.lang.reflect.Method.invoke") >= 0 || token.indexOf("javax.servlet.http.HttpServlet.service") >= 0)
					break;
				writer.write("<LI>"+escapeHtml(token)+"</LI>\n");
			}
		}
		writer.write("</UL>\n");
				
		// The link toggles the display of the pre element with id stack, which holds the full
		// escaped trace.
		writer.write("<A style='text-decoration: underline; cursor: pointer;' onClick=\"stack.style.display=stack.style.display == 'none' ? 'block' : 'none'\";'>Show Full Stack</A><BR>\n");
		writer.write("<PRE id=stack style='display: none;'>\n");
		writer.write(escapeHtml(stackInString.toString()));
		writer.write("\n</PRE>\n");
		
		writer.flush();
	}
	
	/**
	 * Encodes HTML special characters of a plain text value.
	 */
	private static String escapeHtml(String iText) {
		// A null text is returned as null, not as an empty string.
		if(iText == null) return null;
		return HtmlUtils.encode2HTML(iText);
	}
	
	/**
	 * Doubles single quotes so that MessageFormat keeps them literally.
	 */
	private static String escapeForMessageFormat(final String pattern)
	{
		// Text without an apostrophe is returned as is; otherwise each apostrophe is doubled, so
		// "it's {0}" becomes "it''s {0}" while braces stay placeholders.
		if (pattern == null || pattern.indexOf('\'') < 0)
			return pattern;

		final int n = pattern.length();
		final StringBuffer sb = new StringBuffer(n);

		for (int i = 0; i < n; i++)
		{
			final char ch = pattern.charAt(i);
			if (ch == '\'')
			{
				sb.append('\'');
			}

			sb.append(ch);
		}

		return sb.toString();
	}
	
	
	/**
	 * default implementation.
	 */
	public class J2EEValidator implements IValidationSupport {
		/**
		 * Inner class, so it is created from an instance of the servlet, as init does; it keeps
		 * the servlet context given at construction.
		 */
		private ServletContext _ctx;
		
		public J2EEValidator(ServletContext context) {
			_ctx = context;
		}
		
		public ServletContext getServletContext() {
			return _ctx;
		}
		
		/**
		 * True only when the context can open the given resource path; a null context always
		 * answers false.
		 */
		public boolean checkResource(String iResourcePath) {
			if(_ctx == null) return false;
			return _ctx.getResourceAsStream(iResourcePath) != null;
		}
	}
}
