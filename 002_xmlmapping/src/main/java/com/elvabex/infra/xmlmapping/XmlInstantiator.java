/*
 * Turns an XML document into a tree of IXmlObject instances by mapping each element to the class
 * named by its namespace URI, a dot and its local name, created through its no-argument
 * constructor. Each object's fields are then filled from XmlMappings in a fixed order: root,
 * parent and ancestor references, text content, attributes, named child elements, and finally
 * collected children, with each child element built by a recursive call. Every object gets an
 * ObjInfo registered through addInfo, and problems are logged as messages on those infos rather
 * than thrown. A stack of ancestor infos, headed by a sentinel with no object, carries the path
 * from the document element down to the current element. Schemas are declared per namespace as
 * elements of that namespace are first met, and checkAllNodes runs once the whole tree exists.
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
 * Build a hierarchy from XML content.<br> <br> Reads an XML document and builds a matching hierarchy of objects, based on
 * the class/tag naming convention.<br> Also browses the fields of the different objects in the hierarchy, based on
 * their mappings.<br> <br> See the IXmlObject.
 *
 * @see IXmlObject
 */

@SuppressWarnings( { "rawtypes", "unchecked" })
public class XmlInstantiator extends ObjInfoHolder {
	// Filled lazily: a namespace gets its schema entry the first time an element in it is
	// instantiated.
	private SchemasManager _schemas;
	// Object built from the document element; stays null when that element cannot be mapped to an
	// IXmlObject class.
	private IXmlObject _root;

	// Only reachable through the static instantiate methods, which set the root and register the
	// infos before returning.
	private XmlInstantiator() {
		super();
		_schemas = new SchemasManager();
	}

	/**
	 * Get the root object of the hierarchy.
	 */
	public IXmlObject getRoot() {
		return _root;
	}

	/**
	 * Get the schemas manager.
	 */
	public SchemasManager getSchemas() {
		return _schemas;
	}

	/**
	 * Instantiate a XML document::instances hierarchy. The root element of the hierarchy is available through getRoot().
	 *
	 * @param iInput: Stream to read the XML file.
	 * @param iValidSupport: Context object passed to the check of all the nodes.
	 */
	public final static XmlInstantiator instantiate(InputStream iInput, Object iValidSupport)
			throws ParserConfigurationException,
					SAXException,
					IOException {
		Document doc = null;

		DocumentBuilderFactory parserFactory = DocumentBuilderFactory.newInstance();
		// Namespace awareness is needed because getNamespaceURI and getLocalName, which form the
		// class names, are not filled by a parser that ignores namespaces.
		parserFactory.setNamespaceAware(true);
		// Do not resolve external entities.
		parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		parserFactory.setExpandEntityReferences(false);
		DocumentBuilder parser = parserFactory.newDocumentBuilder();

		// Parse errors surface as SAXException or IOException to the caller, and no instantiator
		// is returned.
		doc = parser.parse(iInput);

		return instantiate(doc, iValidSupport);
	}

	/**
	 * Instantiate a XML document::instances hierarchy. The root element of the hierarchy is available through getRoot().
	 *
	 * @param iDoc: Document to instantiate.
	 * @param iValidSupport: Context object passed to the check of all the nodes.
	 */
	public final static XmlInstantiator instantiate(Document iDoc, Object iValidSupport) {
		XmlInstantiator doc = new XmlInstantiator();
		// Sentinel at index 0 of the ancestor stack, with no parent and no object; it is the
		// parent info of the document element, so failures on that element are logged here.
		ObjInfo docInfo = new ObjInfo(null, null, null, null);
		doc.addInfo(docInfo);

		Vector ancestors = new Vector();
		ancestors.addElement(docInfo);

		// A stack holding only the sentinel (size 1) marks the document element, so root, parent
		// and ancestor mappings are skipped for it.
		doc._root = doc.instanciateElt(ancestors, iDoc.getDocumentElement());
		// Runs only after the whole tree and all infos exist, passing iValidSupport through
		// unchanged.
		doc.checkAllNodes(iValidSupport);

		return doc;
	}

	// Builds the object for one element and, recursively, for its element children, returning null
	// when the element cannot become an IXmlObject. iInfoAncestors holds the infos from the
	// sentinel down to the parent: its last entry is the parent info and index 1, when present, is
	// the document element's info. Failures before the object exists are logged on the parent
	// info, later ones on the new object's own info.
	private IXmlObject instanciateElt(Vector iInfoAncestors, Element iNode) {
		// Both shown callers pass at least the sentinel, so parentInfo is set whenever a message
		// is logged on it.
		ObjInfo parentInfo = iInfoAncestors.size() == 0 ? null : (ObjInfo) iInfoAncestors.lastElement();
		String nsAndTag = iNode.getTagName();

		// Find (and instanciate) the object that matches this element.
		Class c = null;
		try {
			// The class name is the namespace URI and local name joined by a dot; namespace
			// "app.model" with tag "Order" gives "app.model.Order". Passing false defers static
			// initialisation until newInstance.
			c = Class.forName(iNode.getNamespaceURI() + "." + iNode.getLocalName(), false,
					XmlInstantiator.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			// An unknown tag drops the element together with all its children, and the caller
			// receives null.
			parentInfo.logMessage(null, IXmlModelMessage.INST_ERROR,
					"No class found for tag '" + nsAndTag + "'.");
			return null;
		}

		// Only the first element seen in each namespace triggers a schema declaration; later
		// elements of that namespace skip this block.
		if (_schemas.getSchema(iNode.getNamespaceURI()) == null) {
			String location = null;
			// schemaLocation is read from the document root and parsed as alternating namespace
			// and location tokens, split on white space; a last token with no pair is ignored. The
			// first pair whose namespace matches wins.
			String locations = iNode.getOwnerDocument().getDocumentElement().getAttributeNS(
					"http://www.w3.org/2001/XMLSchema-instance", "schemaLocation");

			// DOM returns an empty string for an absent attribute, which yields no tokens and
			// leaves location null.
			if (locations != null) {
				StringTokenizer st = new StringTokenizer(locations);
				String ns, loc;
				// Requiring two tokens guarantees a full pair; for "urnA a.xsd urnB b.xsd" and
				// namespace urnB, the first pair is skipped and location becomes b.xsd.
				while (st.countTokens() > 1) {
					ns = st.nextToken();
					loc = st.nextToken();

					if (ns.equals(iNode.getNamespaceURI())) {
						location = loc;
						break;
					}
				}
			}

			// Called even when no pair matched, in which case the location passed is null; the
			// element's prefix is recorded with the namespace.
			_schemas.declareSchema(iNode.getPrefix(), location, iNode.getNamespaceURI());
		}

		IXmlObject obj = null;
		try {
			// Checked before construction so that a class which is not an IXmlObject is never
			// instantiated.
			if (!IXmlObject.class.isAssignableFrom(c)) {
				parentInfo.logMessage(
						null,
						IXmlModelMessage.INST_ERROR,
						"Instancated element is not an IXmlObject: " + c);
				return null;
			}
			// Needs an accessible no-argument constructor; each caught failure below logs on the
			// parent info and drops the element.
			obj = (IXmlObject) c.newInstance();
		} catch (IllegalArgumentException e) {
			parentInfo.logMessage(
					null,
					IXmlModelMessage.INST_ERROR,
					"IllegalArgumentException while invoking " + c.getName()
							+ " default constructor: " + e.getMessage());
			return null;
		} catch (InstantiationException e) {
			parentInfo.logMessage(
					null,
					IXmlModelMessage.INST_ERROR,
					"InstantiationException while invoking " + c.getName()
							+ " default constructor: " + e.getMessage());
			return null;
		} catch (IllegalAccessException e) {
			parentInfo.logMessage(
					null,
					IXmlModelMessage.INST_ERROR,
					"IllegalAccessException while invoking " + c.getName()
							+ " default constructor: " + e.getMessage());
			return null;
		}

		// The new info is linked to the parent info, so the info tree follows the same shape as
		// the object tree.
		ObjInfo info = new ObjInfo(parentInfo, null, _schemas.getElement(obj.getClass()), obj);
		// Registered before the children are built; each child registers its own info during its
		// recursive call, which is why getInfoFromObj works on a returned child right away.
		addInfo(info);

		// Pre-cloning the ancestry stack before adding the new info - the
		// usual ancestry scope for the children.
		Vector ancestorsForChildren = (Vector) iInfoAncestors.clone();
		// Cloning leaves the caller's vector untouched, so every sibling of this element is built
		// against the same ancestry.
		ancestorsForChildren.addElement(info);

		// Apply the root, parent and ancestors mappings.
		XmlMappings mappings = XmlMappings.getMappings(obj.getClass(), true);

		// Report the errors detected on the mappings.
		for (int i = 0; i < mappings.getMappingErrors().length; i++)
			info.logMessage(null, IXmlModelMessage.INST_ERROR,
					mappings.getMappingErrors()[i].getMessage());

		// A size of 1 means only the sentinel is on the stack, i.e. this is the document element,
		// which has no root, parent or ancestor to link.
		if (iInfoAncestors.size() > 1) {
			// Index 1 is the document element's info; for a direct child of the root it is also
			// the parent info.
			ObjInfo rootInfo = (ObjInfo) iInfoAncestors.elementAt(1);
			MappedField[] rootMappings = mappings.getMappings(MappedField.ROOT);

			for (int i = 0; i < rootMappings.length; i++) {
				MappedField fieldMapping = rootMappings[i];
				// The type mismatch is detected up front, so the field is left unset instead of
				// failing inside set.
				if (!fieldMapping.getField().getType().isInstance(rootInfo.getObject())) {
					info.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_ERROR,
							"Root field '" + fieldMapping.getField().getName()
									+ "' type ("
									+ fieldMapping.getBaseClass().getName()
									+ ") is not compatible with the root type: "
									+ rootInfo.getObject().getClass().getName());
					continue;
				}

				try {
					// setAccessible lets private mapped fields be written; the same step precedes
					// every reflective write below.
					fieldMapping.getField().setAccessible(true);
					fieldMapping.getField().set(obj, rootInfo.getObject());
				} catch (IllegalArgumentException e) {
					info.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_ERROR,
							"Root field '" + fieldMapping.getField().getName()
									+ "' type ("
									+ fieldMapping.getBaseClass().getName()
									+ ") is not compatible with the root type: "
									+ rootInfo.getObject().getClass().getName());
				} catch (IllegalAccessException e) {
					info.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_ERROR,
							"Root field '" + fieldMapping.getField().getName()
									+ "' cannot be set in class '"
									+ obj.getClass().getName() + "'.");
				}
			}

			MappedField[] parentMappings = mappings.getMappings(MappedField.PARENT);

			for (int i = 0; i < parentMappings.length; i++) {
				MappedField fieldMapping = parentMappings[i];
				if (!fieldMapping.getField().getType().isInstance(parentInfo.getObject())) {
					// An incompatible parent is logged as a warning, while root mismatches are errors.
					info.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_WARNING,
							"Parent field '" + fieldMapping.getField().getName()
									+ "' type ("
									+ fieldMapping.getBaseClass().getName()
									+ ") is not compatible with the parent type: "
									+ parentInfo.getObject().getClass().getName()
									+ ". Will be null.");
					// The field is not written, so it keeps whatever value the constructor gave
					// it.
					continue;
				}

				try {
					fieldMapping.getField().setAccessible(true);
					fieldMapping.getField().set(obj, parentInfo.getObject());
				} catch (IllegalArgumentException e) {
					info.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_WARNING,
							"Parent field '" + fieldMapping.getField().getName()
									+ "' type ("
									+ fieldMapping.getBaseClass().getName()
									+ ") is not compatible with the parent type: "
									+ parentInfo.getObject().getClass().getName()
									+ ". Will be null.");
				} catch (IllegalAccessException e) {
					info.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_ERROR,
							"Parent field '" + fieldMapping.getField().getName()
									+ "' cannot be set in class '"
									+ obj.getClass().getName() + "'.");
				}
			}

			MappedField[] ancestorMappings = mappings.getMappings(MappedField.ANCESTOR);
			for (int i = 0; i < ancestorMappings.length; i++) {
				MappedField fieldMapping = ancestorMappings[i];

				// Search for the nearest matching ancestor.
				// Scans from the nearest ancestor (the parent, the last entry) down to index 1,
				// never the null-object sentinel. The first compatible ancestor is used even if
				// setting it fails.
				for (int j = iInfoAncestors.size() - 1; j >= 1; j--) {
					ObjInfo ancestor = (ObjInfo) iInfoAncestors.elementAt(j);
					if (!fieldMapping.getField().getType().isInstance(ancestor.getObject())) continue;

					try {
						fieldMapping.getField().setAccessible(true);
						fieldMapping.getField().set(obj, ancestor.getObject());
					} catch (IllegalArgumentException e) {
						info.logMessage(
								fieldMapping.getName(),
								IXmlModelMessage.INST_WARNING,
								"Ancestor field '" + fieldMapping.getField().getName()
										+ "' type ("
										+ fieldMapping.getBaseClass().getName()
										+ ") is not compatible with the parent type: "
										+ ancestor.getObject().getClass().getName()
										+ ". Will be null.");
					} catch (IllegalAccessException e) {
						info.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_ERROR,
								"Ancestor field '" + fieldMapping.getField().getName()
										+ "' cannot be set in class '"
										+ obj.getClass().getName() + "'.");
					}

					break; // end of the search
				}
			}
		}

		// Apply the content mappings.
		MappedField[] contentMappings = mappings.getMappings(MappedField.CONTENT);
		// Content is read only when at least one content mapping exists, and every content mapping
		// receives the same string.
		if (contentMappings.length > 0) {
			String content = XmlHelper.getContent(iNode);

			for (int i = 0; i < contentMappings.length; i++) {
				MappedField fieldMapping = contentMappings[i];

				try {
					fieldMapping.getField().setAccessible(true);
					// Only String-typed fields accept the content; other types raise
					// IllegalArgumentException, which is logged.
					fieldMapping.getField().set(obj, content);
				} catch (IllegalArgumentException e) {
					info.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_ERROR,
							"Content field '" + fieldMapping.getField().getName()
									+ "' is not of expected type (String): "
									+ fieldMapping.getField().getType().getName());
				} catch (IllegalAccessException e) {
					info.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_ERROR,
							"Content field '" + fieldMapping.getField().getName()
									+ "' cannot be set in class '"
									+ obj.getClass().getName() + "'.");
				} catch (DOMException e) {
					// ignored
				}
			}
		}

		// Collect all element attributes into a vector and remove the ones matching a mapping.
		Vector attributes = new Vector();
		NamedNodeMap attrs = iNode.getAttributes();
		if (attrs != null) {
			for (int i = 0; i < attrs.getLength(); i++) {
				if (attrs.item(i) instanceof Attr) {
					Attr attr = (Attr) attrs.item(i);

					// Any attribute whose local name is schemaLocation is skipped regardless of
					// its namespace, so it can never match a mapping or be reported as unmatched.
					if ("schemaLocation".equals(attr.getLocalName())) continue;
					// Ignore attributes declaring a namespace.
					if (attr.getName().equals("xmlns") || attr.getName().startsWith("xmlns:"))
						continue;

					// Each attribute kept here must be consumed by a mapping; leftovers are
					// reported as errors below.
					attributes.addElement(attr);
				}
			}
		}

		// Process field mappings to attributes.
		MappedField[] attrMappings = mappings.getMappings(MappedField.ATTRIBUTE);

		// Mappings run from last to first; each takes the first attribute with its local name and
		// removes it, so one attribute never feeds two mappings, and when two mappings share a
		// name the later one in the array gets the attribute.
		for (int i = attrMappings.length - 1; i >= 0; i--) {
			MappedField fieldMapping = attrMappings[i];

			// Try to match the mapped field with an existing attribute.
			Attr attr = null;
			for (int j = 0; j < attributes.size(); j++) {
				Attr curAttr = (Attr) attributes.elementAt(j);

				// Attributes are matched by local name.
				if (!fieldMapping.getName().equals(curAttr.getLocalName())) continue;

				attr = curAttr;
				break;
			}

			// An unmatched mapping stays non-null in the array and is checked against minOccurs
			// after the loop.
			if (attr == null) continue;

			// Process the found attribute and clean up.
			attrMappings[i] = null;
			// The mapping was already nulled, so a value that fails conversion below does not also
			// raise the "required" error.
			String attrValueStr = attr.getValue();
			attributes.removeElement(attr);

			// Process the attribute and cast it to its new type.
			Object val = null;
			// The field's base class picks the conversion; a base class outside String,
			// int/Integer, boolean/Boolean and IEnumeration leaves val null, and null is what gets
			// written.
			if (String.class.isAssignableFrom(fieldMapping.getBaseClass()))
				val = attrValueStr;
			else if (int.class.isAssignableFrom(fieldMapping.getBaseClass())
					|| Integer.class.isAssignableFrom(fieldMapping.getBaseClass())) {
				try {
					// For example "42" becomes 42, while "4.2" or " 42" throws
					// NumberFormatException, which is logged and the field left unset.
					val = new Integer(Integer.parseInt(attrValueStr));
				} catch (Exception e) {
					info.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_ERROR,
							"Attribute '" + fieldMapping.getName() + "' not an int.");
					continue;
				}
			} else if (boolean.class.isAssignableFrom(fieldMapping.getBaseClass())
					|| Boolean.class.isAssignableFrom(fieldMapping.getBaseClass())) {
				// Only the exact lowercase strings are accepted; "True" or "1" is logged as not a
				// boolean.
				if (attrValueStr.equals("true"))
					val = Boolean.TRUE;
				else if (attrValueStr.equals("false"))
					val = Boolean.FALSE;
				else {
					info.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_ERROR,
							"Attribute '" + fieldMapping.getName() + "' not a boolean.");
					continue;
				}
			} else if (IEnumeration.class.isAssignableFrom(fieldMapping.getBaseClass())) {
				val = EnumHelper.getItem(fieldMapping.getBaseClass(), attrValueStr);

				// A null item is treated as no enumeration entry matching the attribute text.
				if (val == null) {
					info.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_ERROR,
							"Attribute '" + fieldMapping.getName()
									+ "' does not correspond to any element in enumeration '"
									+ fieldMapping.getBaseClass() + "'.");
					continue;
				}
			}

			try {
				fieldMapping.getField().setAccessible(true);
				// Writing null into a primitive field raises IllegalArgumentException, which is
				// caught and logged below.
				fieldMapping.getField().set(obj, val);
			} catch (IllegalArgumentException e) {
				info.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_ERROR,
						"Attribute '" + fieldMapping.getName()
								+ "' was not casted to the expected type (expected: "
								+ fieldMapping.getField().getType().getName()
								+ " / cast: " + (val == null ? "null" : val.getClass().getName()) + ")");
			} catch (IllegalAccessException e) {
				info.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_ERROR,
						"Field '" + fieldMapping.getField().getName()
								+ "' cannot be set in class '"
								+ obj.getClass().getName() + "'.");
			}
		}

		// Check for remaining unmatched attributes.
		for (int i = 0; i < attributes.size(); i++) {
			// Every attribute still in the vector was consumed by no attribute mapping.
			Attr attr = (Attr) attributes.elementAt(i);
			info.logMessage(null, IXmlModelMessage.INST_ERROR,
					"Attribute '" + attr.getName()
							+ "' does not match to any field of the class '"
							+ obj.getClass() + "'.");
		}

		// Check for unmatched attribute mappings.
		for (int i = 0; i < attrMappings.length; i++) {
			MappedField fieldMapping = attrMappings[i];

			// Only mappings that never matched are still non-null, and they are reported only when
			// minOccurs is above zero.
			if (fieldMapping != null && fieldMapping.getMinOccurs() > 0)
				info.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_ERROR,
						"Attribute '" + fieldMapping.getName() + "' required.");
		}

		// Collect all element children into a vector and remove the ones matching a mapping.
		Vector childrenElts = new Vector();
		NodeList childrenList = iNode.getChildNodes();
		if (childrenList != null) {
			// Only element nodes are kept, in document order; text, comments and other node kinds
			// are skipped.
			for (int j = 0; j < childrenList.getLength(); j++)
				if (childrenList.item(j) instanceof Element) childrenElts.addElement(childrenList.item(j));
		}

		// Process field mappings to children nodes.
		MappedField[] childMappings = mappings.getMappings(MappedField.CHILD_ELT);

		// Same scheme as attributes: last mapping first, matched by local name, first match
		// consumed. A later element with the same name stays in childrenElts and goes through the
		// generic child path further down.
		for (int i = childMappings.length - 1; i >= 0; i--) {
			MappedField fieldMapping = childMappings[i];

			// Try to match the mapped field with an existing child node.
			Element mappedElement = null;
			for (int j = 0; j < childrenElts.size(); j++) {
				Element curElt = (Element) childrenElts.elementAt(j);

				// What is important here are the element names and the field names.
				if (!fieldMapping.getName().equals(curElt.getLocalName())) continue;

				mappedElement = curElt;
				break;
			}

			if (mappedElement != null) {
				childrenElts.removeElement(mappedElement);
				childMappings[i] = null;

				// A mapped child element acts as a wrapper whose own element children are the
				// items, so <items><a/><b/></items> yields two items.
				Vector arrayElements = new Vector();

				// Collect the element children of the mapped element.
				for (int k = 0; k < mappedElement.getChildNodes().getLength(); k++) {
					if (!(mappedElement.getChildNodes().item(k) instanceof Element)) continue;
					arrayElements.addElement(mappedElement.getChildNodes().item(k));
				}

				// Count violations are logged but do not stop the mapping; the items found are
				// still built.
				if (arrayElements.size() < fieldMapping.getMinOccurs())
					info.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_ERROR,
							"Child node '" + fieldMapping.getName()
									+ "' expects at least " + fieldMapping.getMinOccurs()
									+ " children.");
				else if (arrayElements.size() > fieldMapping.getMaxOccurs())
					info.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_ERROR,
							"Child node '" + fieldMapping.getName()
									+ "' expects at most " + fieldMapping.getMaxOccurs()
									+ " children.");

				// An empty wrapper leaves the field untouched.
				if (arrayElements.size() > 0) {
					// The mapped field is either an array or a single object.
					if (fieldMapping.getField().getType().isArray()) {
						Class baseType = fieldMapping.getField().getType().getComponentType();
						// Sized by the item count, so an item that fails or has the wrong type
						// leaves a null slot rather than shifting the later ones.
						Object arr = Array.newInstance(baseType, arrayElements.size());

						for (int j = 0; j < arrayElements.size(); j++) {
							Element elt = (Element) arrayElements.elementAt(j);

							// Children receive ancestorsForChildren, whose last entry is this
							// object's info.
							IXmlObject o = instanciateElt(ancestorsForChildren, elt);

							if (o != null) {
								if (!baseType.isInstance(o))
									info.logMessage(
											fieldMapping.getName(),
											IXmlModelMessage.INST_ERROR,
											"Child element is not of expected type: '"
													+ baseType.getName() + "'.");
								else {
									Array.set(arr, j, o);
									// The child's info is told which field and which array index
									// hold it.
									getInfoFromObj(o).setParentMapping(fieldMapping, j);
								}
							}
						}

						try {
							fieldMapping.getField().setAccessible(true);
							fieldMapping.getField().set(obj, arr);
						} catch (IllegalArgumentException e) {
							info.logMessage(
									fieldMapping.getName(),
									IXmlModelMessage.INST_ERROR,
									"Instanciated elements array '"
											+ fieldMapping.getName()
											+ "' is not of the expected type (expected: "
											+ baseType.getName()
											+ "[] / instanciated: "
											+ arr.getClass()
													.getComponentType()
													.getName()
											+ "[])");
						} catch (IllegalAccessException e) {
							info.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_ERROR,
									"Field '" + fieldMapping.getField().getName()
											+ "' cannot be set in class '"
											+ obj.getClass().getName() + "'.");
						}
					} else {
						// For a non-array field only the first item is built; extra items are
						// neither instantiated nor registered.
						if (arrayElements.size() > 1)
							info.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_ERROR,
									"Only one '" + fieldMapping.getName() + "' child node expected.");

						Element elt = (Element) arrayElements.elementAt(0);

						IXmlObject o = instanciateElt(ancestorsForChildren, elt);

						if (o != null) {
							if (!fieldMapping.getField().getType().isInstance(o))
								info.logMessage(
										fieldMapping.getName(),
										IXmlModelMessage.INST_ERROR,
										"Child element is not of expected type: '"
												+ fieldMapping.getField().getType().getName() + "'.");
							else {
								try {
									fieldMapping.getField().setAccessible(true);
									fieldMapping.getField().set(obj, o);
									// Index -1 marks a single-valued field rather than an array
									// slot.
									getInfoFromObj(o).setParentMapping(fieldMapping, -1);
								} catch (IllegalArgumentException e) {
									info.logMessage(
											fieldMapping.getName(),
											IXmlModelMessage.INST_ERROR,
											"Instanciated element '"
													+ fieldMapping.getName()
													+ "' is not of the expected type (expected: "
													+ fieldMapping.getField().getType().getName()
													+ " / instanciated: "
													+ o.getClass().getName() + ")");
								} catch (IllegalAccessException e) {
									info.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_ERROR,
											"Field '" + fieldMapping.getField().getName()
													+ "' cannot be set in class '"
													+ obj.getClass().getName() + "'.");
								}
							}
						}
					}
				}
			}
		}

		// Check for unmatched children mappings.
		for (int i = 0; i < childMappings.length; i++) {
			MappedField fieldMapping = childMappings[i];

			if (fieldMapping != null && fieldMapping.getMinOccurs() > 0)
				info.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_ERROR,
						"Child node '" + fieldMapping.getName()
								+ "' is required for class '" + obj.getClass() + "'.");
		}

		// Kept index-aligned with childrenElts: entry i is the object built from element i.
		Vector collectableObjs = new Vector(); // to collect the instanciated children

		// Instanciate the children elements.
		for (int i = childrenElts.size() - 1; i >= 0; i--) {
			// Walking backwards lets failed elements be removed by index without disturbing those
			// not yet visited, and inserting at 0 restores document order.
			Element curElt = (Element) childrenElts.elementAt(i);

			Object o = instanciateElt(ancestorsForChildren, curElt);

			if (o == null) {
				// Removing the element keeps the two vectors aligned; the failure was already
				// logged on this object's info by the recursive call.
				childrenElts.removeElementAt(i);
				continue;
			}

			collectableObjs.insertElementAt(o, 0);
		}

		// Process field mappings to collection of children nodes.
		MappedField[] collectedMappings = mappings.getMappings(MappedField.COLLECTED_ELT);
		// Mappings again run last to first; each takes every remaining object that is an instance
		// of its base class, so a later mapping claims shared objects before an earlier one whose
		// base class also fits.
		for (int i = collectedMappings.length - 1; i >= 0; i--) {
			MappedField fieldMapping = collectedMappings[i];

			// All children of base class are collected.
			Class baseType = fieldMapping.getBaseClass();

			Vector arrayObjects = new Vector();

			// Scanning backwards and inserting at 0 keeps document order, and removing the same
			// index from both vectors preserves their alignment.
			for (int j = collectableObjs.size() - 1; j >= 0; j--) {
				Object o = collectableObjs.elementAt(j);

				if (!baseType.isInstance(o)) continue;

				collectableObjs.removeElementAt(j);
				childrenElts.removeElementAt(j);
				arrayObjects.insertElementAt(o, 0);
			}

			// These counts cover only children that were built, since failed elements were removed
			// earlier.
			if (arrayObjects.size() < fieldMapping.getMinOccurs())
				info.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_ERROR,
						"Child node '" + fieldMapping.getName()
								+ "' expects at least " + fieldMapping.getMinOccurs()
								+ " children.");
			else if (arrayObjects.size() > fieldMapping.getMaxOccurs())
				info.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_ERROR,
						"Child node '" + fieldMapping.getName()
								+ "' expects at most " + fieldMapping.getMaxOccurs()
								+ " children.");

			if (arrayObjects.size() > 0) {
				if (fieldMapping.getField().getType().isArray()) {
					// The component type is the mapping's base class; if it differs from the
					// field's declared array type, set fails and is logged.
					Object arr = Array.newInstance(baseType, arrayObjects.size());

					for (int j = 0; j < arrayObjects.size(); j++) {
						Array.set(arr, j, arrayObjects.elementAt(j));
						getInfoFromObj((IXmlObject) arrayObjects.elementAt(j)).setParentMapping(fieldMapping, j);
					}

					try {
						fieldMapping.getField().setAccessible(true);
						fieldMapping.getField().set(obj, arr);
					} catch (IllegalArgumentException e) {
						info.logMessage(
								fieldMapping.getName(),
								IXmlModelMessage.INST_ERROR,
								"Instanciated elements array '"
										+ fieldMapping.getName()
										+ "' is not of the expected type (expected: "
										+ baseType.getName()
										+ "[] / instanciated: "
										+ arr.getClass().getComponentType().getName() + "[])");
					} catch (IllegalAccessException e) {
						info.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_ERROR,
								"Field '" + fieldMapping.getField().getName()
										+ "' cannot be set in class '"
										+ obj.getClass().getName() + "'.");
					}
				} else {
					if (arrayObjects.size() > 1)
						info.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_ERROR,
								"Only one '" + fieldMapping.getName() + "' child node expected.");

					// Only the first collected object is assigned; the others are still removed
					// from the leftovers without being assigned anywhere.
					Object o = arrayObjects.elementAt(0);

					try {
						fieldMapping.getField().setAccessible(true);
						fieldMapping.getField().set(obj, o);
						getInfoFromObj((IXmlObject) o).setParentMapping(fieldMapping, -1);
					} catch (IllegalArgumentException e) {
						info.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_ERROR,
								"Instanciated element '" + fieldMapping.getName()
										+ "' is not of the expected type (expected: "
										+ fieldMapping.getField().getType().getName()
										+ " / instanciated: " + o.getClass().getName() + ")");
					} catch (IllegalAccessException e) {
						info.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_ERROR,
								"Field '" + fieldMapping.getField().getName()
										+ "' cannot be set in class '"
										+ obj.getClass().getName() + "'.");
					}
				}
			}

		}

		// Report the children that matched no mapping.
		for (int i = 0; i < childrenElts.size(); i++) {
			// The alignment kept above lets index i pair each leftover element with the object
			// built from it.
			Element elt = (Element) childrenElts.elementAt(i);
			Object o = collectableObjs.elementAt(i);

			info.logMessage(null, IXmlModelMessage.INST_ERROR, "Node '" + elt.getNodeName() + "' (--> " + o.getClass()
					+ ") does not match to any field of the class '" + obj.getClass() + "'.");
		}

		// The object is returned even when messages were logged; only failures before construction
		// return null.
		return obj;
	}
}
