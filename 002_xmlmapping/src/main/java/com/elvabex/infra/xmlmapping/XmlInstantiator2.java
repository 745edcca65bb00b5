/*
 * Builds a tree of Java objects from an XML document by reflection. Each element names a class
 * through its namespace URI and local name, and that class is created with its no-argument
 * constructor. Its mapped fields are then filled from attributes, text content, child elements and
 * links to root, parent or ancestor objects. The static instantiate entry parses the main
 * document, then instanciateElt recurses depth first, passing a list of ObjInfo records for the
 * ancestors; Import_ elements make instantiateImportedElt parse another document and continue the
 * recursion there. Every object gets an ObjInfo registered with the inherited holder, and element
 * problems are logged on these records rather than thrown, before checkAllNodes runs on the
 * finished tree.
 */
package com.elvabex.infra.xmlmapping;

import com.elvabex.infra.xmlmapping.impl.ObjInfo;
import com.elvabex.infra.xmlmapping.interfaces.IEnumeration;
import com.elvabex.infra.xmlmapping.interfaces.IXmlObject;
import com.elvabex.infra.xmlmapping.schema.SchemasManager;
import com.elvabex.infra.xmlmapping.utils.EnumHelper;
import com.elvabex.infra.xmlmapping.utils.MappedField;
import com.elvabex.infra.xmlmapping.utils.XmlHelper;
import com.elvabex.infra.xmlmapping.utils.XmlMappings;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The superclass supplies addInfo, getInfoFromObj and checkAllNodes, which share the registered
 * ObjInfo records. The constructor is private and instantiate calls instantiateMainDoc right after
 * it, so each instance is filled from one main document.
 */
public class XmlInstantiator2 extends ObjInfoHolder {

   /** XML main doc */
   private URL _mainDoc;

   /** An object given at construction, which is passed to all
    * 'checkUnwrapping' methods. May be null. */
   private Object _validSupport;

   /** Schemas manager */
   private SchemasManager _schemas;

   /** Root element of the document */
   private IXmlObject _root;


   /** Constructor
    */
   private XmlInstantiator2 (URL iMainDocUrl, Object iValidSupport) {
      // Nothing is parsed here; instantiateMainDoc does the work.
      _mainDoc = iMainDocUrl;
      _validSupport = iValidSupport;
      // One schemas manager serves the main document and every import, so a namespace already
      // declared while reading one document is not declared again for another.
      _schemas = new SchemasManager();
   }

   /** Getter _root */
   public IXmlObject getRoot() { return _root; }
   
   /** Getter _schemas */
   public SchemasManager getSchemas() { return _schemas; }


   /**
    * Instantiates the objects contained in a document and its imports.
    */
   private void instantiateMainDoc() throws SAXException, IOException, ParserConfigurationException {
      // Parse the main document.
      Document doc = null;
      // Namespace awareness is required: instanciateElt builds class names from getNamespaceURI
      // and getLocalName, which a parser without namespace support leaves null.
      DocumentBuilderFactory parserFactory = DocumentBuilderFactory.newInstance();
      parserFactory.setNamespaceAware(true);
      // No external entities or DTDs are resolved
      parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      DocumentBuilder parser = parserFactory.newDocumentBuilder ();
      // The stream is closed in the finally block even when parsing fails; the parse exception
      // then propagates to the caller of instantiate.
      InputStream in = _mainDoc.openStream();
      try {
         doc = parser.parse (in);
      } finally {
         in.close();
      }
      
      // Set a pseudo object to start with
      ObjInfo docInfo = new ObjInfo(null, null, null, null);
      docInfo.setXmlFile(_mainDoc);
      addInfo(docInfo);
      Vector ancestors = new Vector(); ancestors.addElement(docInfo);
      // _root stays null when the root element cannot be instantiated, for example when no class
      // matches its tag; the reason is then logged on the pseudo record.
      _root = instanciateElt (ancestors, doc.getDocumentElement(), _mainDoc);

      // Checks run only once the whole tree, imports included, has been built and linked, rather
      // than on partly filled objects.
      checkAllNodes(_validSupport);
   }

   /**
    * Instantiates the objects contained in a document according to the _schemas specified behaviours.
    * @param iXmlFileUrl URL of the main document.
    * @param iValidSupport An object given at construction, which is passed to all
    * 'checkUnwrapping' methods. May be null.
    * @return The instantiator, holding the root object of the XML document.
    */
   public static final XmlInstantiator2 instantiate(URL iXmlFileUrl, Object iValidSupport) throws SAXException, IOException, ParserConfigurationException {
      // Parsing errors in the main document escape as exceptions, whereas problems with any
      // element or import below its root are only logged on ObjInfo records.
      XmlInstantiator2 doc = new XmlInstantiator2 (iXmlFileUrl, iValidSupport);
      doc.instantiateMainDoc();
      return doc;
   }

   /**
    * Instantiates the objects of an imported document.
    * @param iRelativeFilePath Path to the imported document, relative to the current
    * (importing) XML file.
    * @return The root object of the imported document.
    */
   private IXmlObject instantiateImportedElt(URL currentXmlFile, String iRelativeFilePath,
         Vector iInfoAncestors) throws ParserConfigurationException, SAXException, IOException {
      // The import path is resolved against the directory of the current file by keeping
      // everything up to and including its last slash. Example: current file /data/a/main.xml and
      // relative path sub/b.xml give /data/a/sub/b.xml, with protocol, host and port kept from the
      // current URL.
      StringBuffer fileUrl = new StringBuffer ();
      int idx = currentXmlFile.getFile().lastIndexOf('/');
      fileUrl.append (currentXmlFile.getFile().substring(0, idx + 1));
      fileUrl.append (iRelativeFilePath);
      URL docUrl = new URL (currentXmlFile.getProtocol(), currentXmlFile.getHost(), currentXmlFile.getPort(), fileUrl.toString());
      // A document that an ancestor comes from would import itself again, without end.
      for (int i = 0; i < iInfoAncestors.size(); i++)
         if (docUrl.toExternalForm().equals(((ObjInfo) iInfoAncestors.elementAt(i)).getXmlFile().toExternalForm()))
            throw new IOException("Recursive import of '" + docUrl + "'.");

      // Parse the imported document.
      Document doc = null;
      // Same parser settings as the main document; a fresh factory and builder are made for each
      // import.
      DocumentBuilderFactory parserFactory = DocumentBuilderFactory.newInstance();
      parserFactory.setNamespaceAware(true);
      // No external entities or DTDs are resolved
      parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      DocumentBuilder parser = parserFactory.newDocumentBuilder ();
      InputStream in = docUrl.openStream();
      try {
         doc = parser.parse (in);
      } finally {
         in.close();
      }

      // The imported root is built with the importing element's ancestors, so its ObjInfo parent
      // and its root, parent and ancestor fields come from the document holding the Import
      // element, while its ObjInfo records the imported file's URL.
      return instanciateElt (iInfoAncestors, doc.getDocumentElement(), docUrl);
   }
   
   /**
    * Instanciates the elements of the XML file corresponding to an element of the
    * XSD schema.
    * @param iInfoAncestors Informations about the ancestors of the element (list of
    * ObjInfo); the element is not included; the last element describes the parent element.
    * @param iNode The DOM node corresponding to the element as known in the document.
    * @return The instantiated object.
    */
   private IXmlObject instanciateElt (Vector iInfoAncestors, Element iNode, URL xmlFile) {
      // parentInfo is the record of the enclosing element, or the pseudo document record for the
      // root; errors for a node that fails before its own record exists are logged there.
      ObjInfo parentInfo = (iInfoAncestors.size() == 0) ? null : (ObjInfo) iInfoAncestors.lastElement();

      // The qualified tag, prefix included, is used only in the class-not-found message.
      String nsAndTag = iNode.getTagName();
      // Manage specific Import tag
      if (iNode.getLocalName().startsWith("Import_")) {
         // Import a distant document
         String file = iNode.getAttribute("File");
         // An Import element is replaced by the root object of the named document, so it can stand
         // where any element could. For example, an Import_Items element with File="items.xml"
         // placed inside a wrapper yields the root of items.xml; attributes other than File and
         // any children of the Import element are not read.
         if (file == null || file.length() == 0) {
            parentInfo.logMessage("File", IXmlModelMessage.INST_ERROR,
                  "Attribute File expected on an Import element.");
            return null;
         }
         // Any failure while importing, such as a recursive import, an unreadable URL or a parse
         // error, is caught and logged on the parent record; the element then yields null, which
         // callers skip.
         try {
            return instantiateImportedElt(xmlFile, file, iInfoAncestors);
         } catch (Exception e) {
            parentInfo.logMessage("File", IXmlModelMessage.INST_ERROR,
                  "Error while importing document '" + file + "': " + e.toString());
            return null;
         }
      }

      // Search for the class corresponding to the tag
      Class elementClass;
      try {
         // The namespace URI is read as a Java package name: an element Order in namespace
         // pkg.model loads class pkg.model.Order.
         elementClass = Class.forName(iNode.getNamespaceURI() + "." + iNode.getLocalName());
      } catch (ClassNotFoundException e) {
         parentInfo.logMessage(null, IXmlModelMessage.INST_ERROR,
               "No class found for tag '" + nsAndTag + "'.");
         return null;
      }

      // Check namespace/schema
      if (_schemas.getSchema(iNode.getNamespaceURI()) == null) {
         String location = null;
         // The schemaLocation is read from the root of the node's own document, so imported
         // documents use their own declarations. Tokens, split on white space, are read as
         // namespace/location pairs; a last token with no pair is ignored. When no pair matches,
         // the schema is declared with a null location. Each namespace is declared only once, on
         // first use.
         String locations = iNode.getOwnerDocument().getDocumentElement().getAttributeNS (
               "http://www.w3.org/2001/XMLSchema-instance", "schemaLocation");
         if (locations != null) {
            StringTokenizer st = new StringTokenizer (locations);
            String ns, loc;
            while (st.countTokens() > 1) {
               ns = st.nextToken();
               loc = st.nextToken();
               if (ns.equals (iNode.getNamespaceURI())) {
                  location = loc;
                  break;
               }
            }
         }
         // The prefix recorded with the schema is that of the first element met in this namespace.
         _schemas.declareSchema (iNode.getPrefix(), location, iNode.getNamespaceURI());
      }

      // Instanciation.
      IXmlObject obj = null;
      try {
         // The class needs an accessible no-argument constructor. On each logged failure the
         // element yields null before any ObjInfo is created for it, so it has no record of its
         // own.
         Object o = elementClass.newInstance();
         if (! (o instanceof IXmlObject)) {
            parentInfo.logMessage(null, IXmlModelMessage.INST_ERROR,
                  "Instancated element is not an IXmlObject: " + elementClass);
            return null;
         }
         obj = (IXmlObject) o;
      } catch (IllegalArgumentException e) {
         parentInfo.logMessage(null, IXmlModelMessage.INST_ERROR,
               "IllegalArgumentException while invoking " + elementClass.getName() + " default constructor: " + e.getMessage());
         return null;
      } catch (InstantiationException e) {
         parentInfo.logMessage(null, IXmlModelMessage.INST_ERROR,
               "InstantiationException while invoking " + elementClass.getName() + " default constructor: " + e.getMessage());
         return null;
      } catch (IllegalAccessException e) {
         parentInfo.logMessage(null, IXmlModelMessage.INST_ERROR,
         "IllegalAccessException while invoking " + elementClass.getName() + " default constructor: " + e.getMessage());
         return null;
      }

      // The record is registered before the children are built so that their records take it as
      // parent. Each child is in turn registered by its own call, which lets this method look it
      // up later with getInfoFromObj to set its parent mapping.
      ObjInfo info = new ObjInfo (parentInfo, null, _schemas.getElement (obj.getClass()), obj);
      info.setXmlFile(xmlFile);
      addInfo(info);

      // The list is copied so that siblings all see the same ancestors; appending to the shared
      // list would leak this element into a sibling's chain.
      Vector ancestorsForChildren = (Vector) iInfoAncestors.clone();
      ancestorsForChildren.addElement(info);

      // Get mappings for the instanciated class.
      XmlMappings mappings = XmlMappings.getMappings (obj.getClass(), true);
      for (int i = 0; i < mappings.getMappingErrors().length; i++) {
         info.logMessage(null, IXmlModelMessage.INST_ERROR, mappings.getMappingErrors()[i].getMessage());
      }

      // ... Root, parent and ancestors <=> look for arguments of this object instanciation.
      if (iInfoAncestors.size() > 1) { // When size==1, the element is the document root
         // Index 1 holds the record of the top of the whole tree, since index 0 is the pseudo
         // record; this stays true inside imported documents, which reuse the importer's
         // ancestors. The root element itself skips this block, so its own root, parent and
         // ancestor fields are never set.
         ObjInfo rootInfo = (ObjInfo) iInfoAncestors.elementAt(1);
         // 32: root mappings
         MappedField[] rootMappings = mappings.getMappings(MappedField.ROOT);
         MappedField fieldMapping;
         for (int i = 0; i < rootMappings.length; i++) {
            fieldMapping = rootMappings[i];
            // The type is checked before setting, so a mismatch is logged and the field skipped
            // rather than set. For parent fields the same case is a warning instead of an error.
            if (! fieldMapping.getField().getType().isInstance(rootInfo.getObject())) {
               info.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_ERROR,
                     "Root field '" + fieldMapping.getField().getName() + "' type (" +
                     fieldMapping.getBaseClass().getName() + ") is not compatible with the root type: " +
                     rootInfo.getObject().getClass().getName());
               continue;
            }
            try {
               fieldMapping.getField().setAccessible(true);
               fieldMapping.getField().set(obj, rootInfo.getObject());
            } catch (IllegalArgumentException e) {
               info.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_ERROR,
                     "Root field '" + fieldMapping.getField().getName() + "' type (" +
                     fieldMapping.getBaseClass().getName() + ") is not compatible with the root type: " +
                     rootInfo.getObject().getClass().getName());
            } catch (IllegalAccessException e) {
               info.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_ERROR,
                     "Root field '" + fieldMapping.getField().getName() + "' cannot be set in class '" +
                     obj.getClass().getName() + "'.");
            }
         }

         // 16: parent mappings
         MappedField[] parentMappings = mappings.getMappings(MappedField.PARENT);
         for (int i = 0; i < parentMappings.length; i++) {
            fieldMapping = parentMappings[i];
            if (! fieldMapping.getField().getType().isInstance(parentInfo.getObject())) {
               info.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_WARNING,
                     "Parent field '" + fieldMapping.getField().getName() + "' type (" +
                     fieldMapping.getBaseClass().getName() + ") is not compatible with the parent type: " +
                     parentInfo.getObject().getClass().getName() + ". Will be null.");
               continue;
            }
            try {
               fieldMapping.getField().setAccessible(true);
               fieldMapping.getField().set(obj, parentInfo.getObject());
            } catch (IllegalArgumentException e) {
               info.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_WARNING,
                     "Parent field '" + fieldMapping.getField().getName() + "' type (" +
                     fieldMapping.getBaseClass().getName() + ") is not compatible with the parent type: " +
                     parentInfo.getObject().getClass().getName() + ". Will be null.");
            } catch (IllegalAccessException e) {
               info.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_ERROR,
                     "Parent field '" + fieldMapping.getField().getName() + "' cannot be set in class '" +
                     obj.getClass().getName() + "'.");
            }
         }

         // 64: ancestor mappings
         MappedField[] ancestorMappings = mappings.getMappings(MappedField.ANCESTOR);
         int j;
         for (int i = 0; i < ancestorMappings.length; i++) {
            fieldMapping = ancestorMappings[i];
            // Ancestors are searched from the nearest, the parent, outwards down to index 1, and
            // the field takes the first object whose class fits; index 0 is skipped because it
            // carries no object. If none fits, the field stays unset and nothing is logged.
            // Example: with ancestors doc, Root, Group, Section and a field of type Group, Section
            // is passed over and Group is set.
            for (j = iInfoAncestors.size() - 1; j >= 1; j--) {
               ObjInfo ancestor = (ObjInfo) iInfoAncestors.elementAt(j);
               if (! fieldMapping.getField().getType().isInstance(ancestor.getObject())) continue;
               try {
                  fieldMapping.getField().setAccessible(true);
                  fieldMapping.getField().set(obj, ancestor.getObject());
               } catch (IllegalArgumentException e) {
                  info.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_WARNING,
                        "Ancestor field '" + fieldMapping.getField().getName() + "' type (" +
                        fieldMapping.getBaseClass().getName() + ") is not compatible with the parent type: " +
                        ancestor.getObject().getClass().getName() + ". Will be null.");
               } catch (IllegalAccessException e) {
                  info.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_ERROR,
                        "Ancestor field '" + fieldMapping.getField().getName() + "' cannot be set in class '" +
                        obj.getClass().getName() + "'.");
               }
               // The search stops at the first fitting ancestor even when setting it failed, so a
               // more distant match is not tried.
               break;
            }
         }
      }

      // ... Element's content (8: content mappings)
      MappedField[] contentMappings = mappings.getMappings(MappedField.CONTENT);
      if (contentMappings.length > 0) {
         // The text is read once and the same String goes to every content field; a field whose
         // type is not String ends in the logged IllegalArgumentException.
         String content = XmlHelper.getContent(iNode);
         for (int i = 0; i < contentMappings.length; i++) {
            MappedField fieldMapping = contentMappings[i];
            try {
               fieldMapping.getField().setAccessible(true);
               fieldMapping.getField().set(obj, content);
            } catch (IllegalArgumentException e) {
               info.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_ERROR,
                     "Content field '" + fieldMapping.getField().getName() + "' is not of expected type (String): " + fieldMapping.getClass().getName());
            } catch (IllegalAccessException e) {
               info.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_ERROR,
                     "Content field '" + fieldMapping.getField().getName() + "' cannot be set in class '" +
                     obj.getClass().getName() + "'.");
            } catch (DOMException e) {
            }
         }
      }

      // ... Proper attributes.
      Vector attributes = new Vector();
      // Namespace declarations and any attribute whose local name is schemaLocation, in any
      // namespace, are dropped before matching, so they are neither mapped nor reported as
      // unknown.
      NamedNodeMap attrs = iNode.getAttributes();
      if (attrs != null) {
         for (int i = 0; i < attrs.getLength(); i++) {
            if (attrs.item(i) instanceof Attr) {
               Attr attr = (Attr) attrs.item(i);
               if (    ! "schemaLocation".equals(attr.getLocalName()) &&
                       ! attr.getName().equals("xmlns") &&
                       ! attr.getName().startsWith("xmlns:"))
                  attributes.addElement(attr);
            }
         }
      }

      Attr attr;
      int j;
      Object val;
      // 1: attribute mappings
      MappedField[] attrMappings = mappings.getMappings(MappedField.ATTRIBUTE);
      // Attributes are matched on local name alone, ignoring their namespace, and the first one
      // with that name wins. A matched attribute is removed from the list and its mapping slot
      // nulled; the later loops use both to find unknown attributes and missing required ones. The
      // slot is cleared before conversion, so a value that fails to convert is logged once as
      // invalid, not again as missing.
      for (int i = attrMappings.length - 1; i >= 0; i--) {
         MappedField fieldMapping = attrMappings[i];
         attr = null;
         for (j = 0; j < attributes.size(); j++) {
            Attr curAttr = (Attr) attributes.elementAt(j);
            if (fieldMapping.getName().equals (curAttr.getLocalName())) {
               attr = curAttr;
               break;
            }
         }
         if (attr != null) {
            attrMappings[i] = null;
            String attrValueStr = attr.getValue();
            // Get the value of the element.
            attributes.removeElement(attr);
            val = null;
            // Conversion follows the mapping's base class: String is taken as is, int or Integer
            // is parsed in decimal ("12" gives 12, "12.0" is rejected), boolean or Boolean accepts
            // only the exact texts, and an IEnumeration type takes the item EnumHelper finds for
            // the text. Any other base class leaves val null, which is what gets set. A failed
            // conversion logs an error and leaves the field untouched.
            if (String.class.isAssignableFrom (fieldMapping.getBaseClass()))
               val = attrValueStr;
            else if (int.class.isAssignableFrom (fieldMapping.getBaseClass())
                  || Integer.class.isAssignableFrom (fieldMapping.getBaseClass())) {
               try {
                  val = new Integer(Integer.parseInt(attrValueStr));
               } catch (Exception e) {
                  info.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_ERROR, "Attribute '" + fieldMapping.getName() + "' not an int.");
                  continue;
               }
            } else if (boolean.class.isAssignableFrom (fieldMapping.getBaseClass())
                  || Boolean.class.isAssignableFrom (fieldMapping.getBaseClass())) {
               // The comparison is case-sensitive, so "True" or "1" is rejected.
               if (attrValueStr.equals ("true")) val = Boolean.TRUE;
               else if (attrValueStr.equals ("false")) val = Boolean.FALSE;
               else {
                  info.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_ERROR, "Attribute '" + fieldMapping.getName() + "' not a boolean.");
                  continue;
               }
            } else if (IEnumeration.class.isAssignableFrom (fieldMapping.getBaseClass())) {
               val = EnumHelper.getItem(fieldMapping.getBaseClass(), attrValueStr);
               if (val == null) {
                  info.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_ERROR,
                        "Attribute '" + fieldMapping.getName() + "' does not correspond to any element in enumeration '" +
                        fieldMapping.getBaseClass() + "'.");
                  continue;
               }
            }
            // Set the field value
            try {
               fieldMapping.getField().setAccessible(true);
               fieldMapping.getField().set(obj, val);
            } catch (IllegalArgumentException e) {
               info.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_ERROR,
                     "Attribute '" + fieldMapping.getName() + "' was not casted to the expected type " +
                     "(expected: " + fieldMapping.getField().getType().getName() + " / cast: " + (val == null ? "null" : val.getClass().getName()) + ")");
            } catch (IllegalAccessException e) {
               info.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_ERROR,
                     "Field '" + fieldMapping.getField().getName() + "' cannot be set in class '" +
                     obj.getClass().getName() + "'.");
            }
         }
      }

      // Attributes still in the list were matched by no mapping; each is reported as an error on
      // this node.
      for (int i = 0; i < attributes.size(); i++) {
         attr = (Attr) attributes.elementAt(i);
         info.logMessage(null, IXmlModelMessage.INST_ERROR,
               "Attribute '" + attr.getName() + "' does not match to any field of the class '" + obj.getClass() + "'.");
      }

      // Slots still non-null are mappings whose attribute was absent; only those with minOccurs
      // above zero are errors, so optional fields keep whatever value the constructor gave them.
      for (int i = 0; i < attrMappings.length; i++) {
         MappedField fieldMapping = attrMappings[i];
         if (fieldMapping != null
               && fieldMapping.getMinOccurs() > 0) {
            info.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_ERROR, "Attribute '" + fieldMapping.getName() + "' required.");
         }
      }

      // Get the children.
      Vector childrenElts = new Vector();
      // Only Element nodes are kept; text and comments between children do not take part in child
      // matching and reach the object only through content mappings.
      NodeList childrenList = iNode.getChildNodes();
      if (childrenList != null) {
         for (j = 0; j < childrenList.getLength(); j++)
            if (childrenList.item(j) instanceof Element)
               childrenElts.addElement(childrenList.item(j));
      }

      // ... Proper children (2: child mappings)
      MappedField fieldMapping;
      Element elt, mappedElement;
      Class baseType;
      MappedField[] childMappings = mappings.getMappings(MappedField.CHILD_ELT);
      // Child mappings use a wrapper element named after the mapping, whose element children hold
      // the values; for a mapping items, an items element holding two Item elements gives two
      // objects. Only the first wrapper with that local name is used; a second one stays in
      // childrenElts and is later treated as a collected child.
      for (int i = childMappings.length - 1; i >= 0; i--) {
         fieldMapping = childMappings[i];
         mappedElement = null;
         for (j = 0; j < childrenElts.size(); j++) {
            elt = (Element) childrenElts.elementAt(j);
            if (fieldMapping.getName().equals (elt.getLocalName())) {
               mappedElement = elt;
               break;
            }
         }
         if (mappedElement != null) {
            childrenElts.removeElement(mappedElement);
            // Instanciate elements.
            // The element has children: these ones are the data.
            Vector arrayElements = new Vector();
            for (int k = 0; k < mappedElement.getChildNodes().getLength(); k++)
               if (mappedElement.getChildNodes().item(k) instanceof Element)
                  arrayElements.addElement(mappedElement.getChildNodes().item(k));
            childMappings[i] = null; // marks the mapping as satisfied
            // Min/Max
            if (arrayElements.size() < fieldMapping.getMinOccurs())
               info.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_ERROR,
                     "Child node '" + fieldMapping.getName() + "' expects at least " + fieldMapping.getMinOccurs() + " children.");
            else if (arrayElements.size() > fieldMapping.getMaxOccurs())
               info.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_ERROR,
                     "Child node '" + fieldMapping.getName() + "' expects at most " + fieldMapping.getMaxOccurs() + " children.");
            // Occurrence limits are only reported; the values are still instantiated when there
            // are too few or too many. An empty wrapper counts as found, so it leaves the field
            // unset and logs only the minOccurs error, not the missing-child one.
            if (arrayElements.size() > 0) {
               if (fieldMapping.getField().getType().isArray()) {
                  // Each child is built with this element's ancestors and checked against the
                  // array's component type. Children that yield null or have the wrong type are
                  // left out, so the array length is the number of accepted objects; three
                  // children with one unknown tag give an array of two.
                  baseType = fieldMapping.getField().getType().getComponentType();
                  Vector arrayObjects = new Vector();
                  Object o;
                  for (j = 0; j < arrayElements.size(); j++) {
                     elt = (Element) arrayElements.elementAt(j);
                     o= instanciateElt(ancestorsForChildren, elt, xmlFile);
                     if (o == null) continue;
                     if (! baseType.isInstance(o))
                        info.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_ERROR,
                              "Child element is not of expected type: '" + baseType.getName() + "'.");
                     else arrayObjects.add(o);
                  }
                  Object arr = Array.newInstance(baseType, arrayObjects.size());
                  for (j = 0; j < arrayObjects.size(); j++) {
                     Array.set(arr, j, arrayObjects.elementAt(j));
                     // The position recorded for each child is its index in the final array, which
                     // differs from its position in the wrapper when earlier children were
                     // dropped.
                     getInfoFromObj((IXmlObject) arrayObjects.elementAt(j)).setParentMapping(fieldMapping, j);
                  }
                  try {
                     fieldMapping.getField().setAccessible(true);
                     fieldMapping.getField().set(obj, arr);
                  } catch (IllegalArgumentException e) {
                     info.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_ERROR,
                           "Instanciated elements array '" + fieldMapping.getName() + "' is not of the expected type " +
                           "(expected: " + baseType.getName() + "[] / instanciated: " + arr.getClass().getComponentType().getName() + "[])");
                  } catch (IllegalAccessException e) {
                     info.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_ERROR,
                           "Field '" + fieldMapping.getField().getName() + "' cannot be set in class '" +
                           obj.getClass().getName() + "'.");
                  }
               } else {
                  // One element with children; the first sub-node is retained
                  if (arrayElements.size() > 1)
                     info.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_ERROR,
                           "Only one '" + fieldMapping.getName() + "' child node expected.");
                  // Extra children are neither built nor registered. A null result moves on to the
                  // next mapping and leaves the field unset.
                  elt = (Element) arrayElements.elementAt(0);
                  Object o = instanciateElt(ancestorsForChildren, elt, xmlFile);
                  if (o == null) continue;
                  if (! fieldMapping.getField().getType().isInstance(o))
                     info.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_ERROR,
                           "Child element is not of expected type: '" + fieldMapping.getField().getType().getName() + "'.");
                  else {
                     try {
                        fieldMapping.getField().setAccessible(true);
                        fieldMapping.getField().set(obj, o);
                        // -1 marks a single-valued field rather than an array position.
                        getInfoFromObj((IXmlObject) o).setParentMapping(fieldMapping, -1);
                     } catch (IllegalArgumentException e) {
                        info.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_ERROR,
                              "Instanciated element '" + fieldMapping.getName() + "' is not of the expected type " +
                              "(expected: " + fieldMapping.getField().getType().getName() + " / instanciated: " + o.getClass().getName() + ")");
                     } catch (IllegalAccessException e) {
                        info.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_ERROR,
                              "Field '" + fieldMapping.getField().getName() + "' cannot be set in class '" +
                              obj.getClass().getName() + "'.");
                     }
                  }
               }
            }
         }
      }

      // Required children that were not found
      for (int i = 0; i < childMappings.length; i++) {
         fieldMapping = childMappings[i];
         if (fieldMapping != null
               && fieldMapping.getMinOccurs() > 0)
            info.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_ERROR,
                  "Child node '" + fieldMapping.getName() + "' is required for class '" + obj.getClass() + "'.");
      }

      // ... Collected children <=> instanciate the record's children.
      Vector collectableObjs = new Vector();
      Element curElt;
      Object o;
      // Remaining children are built in reverse but inserted at the front, so collectableObjs
      // keeps document order; a child that yields null is removed from childrenElts at the same
      // index. After this loop the two vectors are parallel, index i of one matching index i of
      // the other, which the removals and the final report below rely on.
      for (int i = childrenElts.size() - 1; i>= 0; i--) {
         curElt = (Element) childrenElts.elementAt(i);
         o = instanciateElt(ancestorsForChildren, curElt, xmlFile);
         if (o == null) childrenElts.removeElementAt(i); // else we make the correspondance between elts and objects
         else collectableObjs.insertElementAt(o, 0);
      }

      Vector arrayObjects;
      // 4: collected mappings
      MappedField[] collectedMappings = mappings.getMappings(MappedField.COLLECTED_ELT);
      // Each collected mapping takes every remaining object that is an instance of its base class,
      // whatever its tag. Mappings are processed from last to first, so an object fitting several
      // base classes goes to the later mapping in the array; with mappings for Shape then Circle,
      // circles fill the Circle field and only other shapes reach Shape.
      for (int i = collectedMappings.length - 1; i >= 0; i--) {
         fieldMapping = collectedMappings[i];
         baseType = fieldMapping.getBaseClass();
         arrayObjects = new Vector();
         for (j = collectableObjs.size() - 1; j >= 0; j--) {
            o = collectableObjs.elementAt(j);
            if (baseType.isInstance(o)) {
               collectableObjs.removeElementAt(j);
               // Removing the same index from both vectors keeps them parallel.
               childrenElts.removeElementAt(j);
               arrayObjects.insertElementAt(o, 0); // keeps the order
            }
         }
         if (arrayObjects.size() < fieldMapping.getMinOccurs())
            info.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_ERROR,
                  "Child node '" + fieldMapping.getName() + "' expects at least " + fieldMapping.getMinOccurs() + " children.");
         else if (arrayObjects.size() > fieldMapping.getMaxOccurs())
            info.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_ERROR,
                  "Child node '" + fieldMapping.getName() + "' expects at most " + fieldMapping.getMaxOccurs() + " children.");
         // As for wrapped children, occurrence errors are only logged and the objects are still
         // assigned; a mapping with no match leaves its field unset and logs only when minOccurs
         // is above zero.
         if (arrayObjects.size() > 0) {
            if (fieldMapping.getField().getType().isArray()) {
               // The array's component type here is the mapping's base class; if the field's
               // declared array type does not accept it, setting fails with the logged
               // IllegalArgumentException.
               Object arr = Array.newInstance(baseType, arrayObjects.size());
               for (j = 0; j < arrayObjects.size(); j++) {
                  Array.set(arr, j, arrayObjects.elementAt(j));
                  getInfoFromObj((IXmlObject) arrayObjects.elementAt(j)).setParentMapping(fieldMapping, j);
               }
               try {
                  fieldMapping.getField().setAccessible(true);
                  fieldMapping.getField().set(obj, arr);
               } catch (IllegalArgumentException e) {
                  info.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_ERROR,
                        "Instanciated elements array '" + fieldMapping.getName() + "' is not of the expected type " +
                        "(expected: " + baseType.getName() + "[] / instanciated: " + arr.getClass().getComponentType().getName() + "[])");
               } catch (IllegalAccessException e) {
                  info.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_ERROR,
                        "Field '" + fieldMapping.getField().getName() + "' cannot be set in class '" +
                        obj.getClass().getName() + "'.");
               }
            } else {
               // One element with children; the first sub-node is retained
               if (arrayObjects.size() > 1)
                  info.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_ERROR,
                        "Only one '" + fieldMapping.getName() + "' child node expected.");
               // Only the first matching object is stored; the others were still instantiated and
               // registered, but this field does not refer to them.
               o = arrayObjects.elementAt(0);
               try {
                  fieldMapping.getField().setAccessible(true);
                  fieldMapping.getField().set(obj, o);
                  getInfoFromObj((IXmlObject) o).setParentMapping(fieldMapping, -1);
               } catch (IllegalArgumentException e) {
                  info.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_ERROR,
                        "Instanciated element '" + fieldMapping.getName() + "' is not of the expected type " +
                        "(expected: " + fieldMapping.getField().getType().getName() + " / instanciated: " + o.getClass().getName() + ")");
               } catch (IllegalAccessException e) {
                  info.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_ERROR,
                        "Field '" + fieldMapping.getField().getName() + "' cannot be set in class '" +
                        obj.getClass().getName() + "'.");
               }
            }
         }
      }

      // Children elements: error --> no field
      for (int i = 0; i < childrenElts.size(); i++) {
         // Each element left was instantiated but claimed by no mapping; it is reported with its
         // tag and the class it produced, read through the parallel index into collectableObjs.
         elt = (Element) childrenElts.elementAt(i);
         o = collectableObjs.elementAt(i);
         info.logMessage(null, IXmlModelMessage.INST_ERROR,
               "Node '" + elt.getNodeName() + "' (--> " + o.getClass() +
               ") does not match to any field of the class '" + obj.getClass() + "'.");
      }

      // The object is returned even when errors were logged for it, so callers may receive partly
      // filled objects whose problems are recorded in the ObjInfo messages.
      return obj;
   }


}
