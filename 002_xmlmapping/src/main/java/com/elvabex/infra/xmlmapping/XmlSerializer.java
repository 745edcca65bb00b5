/*
 * Turns a tree of IXmlObject instances into a DOM document by reflection. The static serialize
 * methods build a serializer, whose constructor makes an empty document, and then run the private
 * serialize. That method registers the root ObjInfo, writes the tree recursively through
 * serializeObj, and then puts namespace and schemaLocation attributes on the document element. For
 * each object, serializeObj writes an element, then its content fields as CDATA, then attributes,
 * then child elements inside a wrapper element, then collected elements appended directly. When a
 * field cannot be read, the failure is logged through ObjInfo.logMessage and that field is
 * skipped.
 */
package com.elvabex.infra.xmlmapping;

import com.elvabex.infra.xmlmapping.impl.ObjInfo;
import com.elvabex.infra.xmlmapping.interfaces.IEnumeration;
import com.elvabex.infra.xmlmapping.interfaces.IXmlObject;
import com.elvabex.infra.xmlmapping.schema.ISchema;
import com.elvabex.infra.xmlmapping.schema.ISchemaElement;
import com.elvabex.infra.xmlmapping.schema.SchemasManager;
import com.elvabex.infra.xmlmapping.utils.EnumHelper;
import com.elvabex.infra.xmlmapping.utils.MappedField;
import com.elvabex.infra.xmlmapping.utils.XmlHelper;
import com.elvabex.infra.xmlmapping.utils.XmlMappings;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Every ObjInfo created here goes to the inherited addInfo before its object is written.
 */
public class XmlSerializer extends ObjInfoHolder
{	
	/**
	 * <OUT> XML document
	 */
	private Document _doc;	
	/**
	 * <IN> Schema manager
	 */
	private SchemasManager _manager;
	/**
	 * <IN> Root object
	 */
	private IXmlObject _root;
	
	/**
	 * Gets the XML document
	 * @return the XML document
	 */
	public Document getDocument()
	{
		// This is still an empty document if only the constructor has run; the static serialize
		// methods return it filled.
		return _doc;
	}

	/**
	 * Builds and runs a serializer in one call; the result holds the document and the ObjInfo
	 * records passed to addInfo.
	 */
	public final static XmlSerializer serialize(SchemasManager iManager, IXmlObject iRoot) 
		throws ParserConfigurationException 
	{
		XmlSerializer serializer = new XmlSerializer(iManager, iRoot);
		serializer.serialize();
		return serializer;
	}
	
	/**
	 * Same as the two-argument form, then writes the document to output through
	 * XmlHelper.serializeXml; this method does not close output itself.
	 */
	public final static XmlSerializer serialize(SchemasManager iManager, IXmlObject iRoot, OutputStream output)
		throws ParserConfigurationException, TransformerFactoryConfigurationError, TransformerException, UnsupportedEncodingException 
	{
		XmlSerializer serializer = serialize(iManager, iRoot);
		XmlHelper.serializeXml(serializer.getDocument(), output);
		return serializer;
	}	
	
	
	/**
	 * Constructs the serializer
	 * @param iRoot root object
	 * @throws ParserConfigurationException
	 */
	public XmlSerializer(SchemasManager iManager, IXmlObject iRoot) throws ParserConfigurationException
	{
		// Create an empty document
		DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();		
		// The constructor only creates the empty document; iRoot is not read until serialize runs.
		_doc = docBuilder.newDocument();
		_manager = iManager;
		_root = iRoot;
	}
	
	private void serialize()
	{
		// new root info
		ObjInfo rootInfo = new ObjInfo(null, null, _manager.getElement(_root.getClass()), _root);
		// The root info has no parent and no field mapping. serializeObj adds the document element
		// only when _manager returns a schema element for the root class.
		addInfo(rootInfo);
		
		// Root
		serializeObj(_doc, rootInfo);
		
		// The document element is the root object's element, so every namespace declaration below
		// is placed on it.
		Element element = _doc.getDocumentElement();
		element.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
		
		ISchema[] imports = _manager.getAllSchemas();		
		StringBuffer schemaLocation = new StringBuffer();
		// Each declared schema gets an xmlns declaration for its name, mapped to its root package,
		// plus a package/locator pair in schemaLocation. For example, two schemas give "p1 l1 p2
		// l2 " with a trailing space.
		for (int i = 0; i < imports.length; i++)
		{
			element.setAttribute("xmlns:" + imports[i].getName(), imports[i].getRootPackage());
			schemaLocation.append(imports[i].getRootPackage());
			schemaLocation.append(" ");
			schemaLocation.append(imports[i].getLocator());
			schemaLocation.append(" ");
		}
		element.setAttribute("xsi:schemaLocation", schemaLocation.toString());
	}
		
	/**
	 * Serializes the object
	 * @param iParent parent XML node
	 * @param iObjInfo info on the object to serialize
	 */
	private void serializeObj(Node iParent, ObjInfo iObjInfo)
	{
		// A null schema element means the class belongs to no declared schema; the object and its
		// whole subtree are skipped after logging.
		ISchemaElement schemaElt = iObjInfo.getSchemaElement();
		
		if (schemaElt==null)
		{
			iObjInfo.logMessage(null, IXmlModelMessage.INST_ERROR, "Object not found in any declared schema.");
			return;
		}
		// Build node tag name
		Element element = _doc.createElement(schemaElt.getSchema().getName() + ":" + schemaElt.getTagName() );
		iParent.appendChild(element);				
		
		// Get all mapped fields
		XmlMappings mappings = XmlMappings.getMappings(iObjInfo.getObject().getClass(), true);

		// Content fields
		MappedField[] contentMappings = mappings.getMappings(MappedField.CONTENT);
		if(contentMappings.length>0)
		{
		  // Each non-null content field becomes its own CDATA section, in mapping order. A value
		  // that is not a String fails the cast inside the try and is logged.
		  for (int i=0; i<contentMappings.length; i++)
		  {
		    MappedField fieldMapping = contentMappings[i];
		    fieldMapping.getField().setAccessible(true);
		    try
		    {
			    String content = (String) fieldMapping.getField().get(iObjInfo.getObject());
			    if (content != null)
			    {		      
			      CDATASection cdata = _doc.createCDATASection(content);
			      element.appendChild(cdata);        
			    }
		    }
		    catch (Exception e)
		    {
		      iObjInfo.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_ERROR, "Content field '" + fieldMapping.getField().getName() + "' could not be retreived: " + e.getMessage());
		    }
		  }
		}
		
		// Attributes mappings
		MappedField[] attrMappings = mappings.getMappings(MappedField.ATTRIBUTE);
		for (int i=0; i<attrMappings.length; i++)
		{
			MappedField fieldMapping = attrMappings[i];
			fieldMapping.getField().setAccessible(true);
			Object val = null;
			try
			{
				val = fieldMapping.getField().get(iObjInfo.getObject());
			}
			catch (Exception e)
			{
				iObjInfo.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_ERROR, "Attribute field '" + fieldMapping.getField().getName() + "' could not be retreived: " + e.getMessage());
				continue;
			}
			
			// A null attribute is left out, and it is logged only when the mapping marks it as
			// required.
			if (val == null)
			{
				if(fieldMapping.isUseRequired()) iObjInfo.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_ERROR, "Attribute '" + fieldMapping.getName() + "' required.");
			}
			else
			{				
				// The branch depends on the mapping's base class, not on the runtime value. For
				// example, 42 is written as "42" and true as "true". A base class that matches no
				// branch writes nothing and logs nothing.
				if (String.class.isAssignableFrom(fieldMapping.getBaseClass()))
				{
					element.setAttribute(fieldMapping.getName(), (String)val);
				}
				else if (int.class.isAssignableFrom(fieldMapping.getBaseClass()) ||
								 Integer.class.isAssignableFrom(fieldMapping.getBaseClass()))
				{
					element.setAttribute(fieldMapping.getName(), String.valueOf(val));
				}
				else if (boolean.class.isAssignableFrom(fieldMapping.getBaseClass()) ||
								 Boolean.class.isAssignableFrom(fieldMapping.getBaseClass()))
				{
					element.setAttribute(fieldMapping.getName(), String.valueOf(val));
				}		
				else if (IEnumeration.class.isAssignableFrom(fieldMapping.getBaseClass()))
				{
				  // Enumeration values are written by their item name from EnumHelper, not by
				  // toString.
				  String enumValName = EnumHelper.getItemName(val);
					element.setAttribute(fieldMapping.getName(), enumValName);
				}				
			}						
		}
		
		// Child node mappings
		MappedField[] childMappings = mappings.getMappings(MappedField.CHILD_ELT);
		for (int i=0; i<childMappings.length; i++)
		{
			MappedField fieldMapping = childMappings[i];
			fieldMapping.getField().setAccessible(true);
			Object val = null;
			try
			{
				val = fieldMapping.getField().get(iObjInfo.getObject());
			}
			catch (Exception e)
			{
				iObjInfo.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_ERROR, "Child node field '" + fieldMapping.getField().getName() + "' could not be retreived: " + e.getMessage());
				continue;
			}

			if (val == null)
			{
				if(fieldMapping.isUseRequired()) iObjInfo.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_ERROR, "Child node '" + fieldMapping.getName() + "' required.");
			}
			else
			{				
				// The wrapper element takes the mapping name with no schema prefix. Each child
				// object's own prefixed element goes inside it.
				Element childNode = _doc.createElement(fieldMapping.getName());
				element.appendChild(childNode);
				
				// The array length is checked against minOccurs and maxOccurs, but a mismatch is
				// only logged. Every non-null item is still written, and null slots are skipped
				// silently. Each ObjInfo keeps its index j.
				if (fieldMapping.getField().getType().isArray())
				{
					int len = Array.getLength(val);
					// For example, with minOccurs 1 and an empty array, the "at least 1" message
					// is logged and the wrapper stays empty in the output.
					if(len<fieldMapping.getMinOccurs()) iObjInfo.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_ERROR, "Child node '" + fieldMapping.getName() + "' expects at least " + fieldMapping.getMinOccurs() + " children.");
					else if (len>fieldMapping.getMaxOccurs()) iObjInfo.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_ERROR, "Child node '" + fieldMapping.getName() + "' expects at most " + fieldMapping.getMaxOccurs() + " children.");					
					
					for (int j = 0; j < len; j++)
					{
						IXmlObject v = (IXmlObject)Array.get(val, j);
						if (v != null)
						{
							ObjInfo childInfo = new ObjInfo(iObjInfo, fieldMapping, j, _manager.getElement(v.getClass()), v);
							addInfo(childInfo);
							serializeObj(childNode, childInfo);
						}          				
					}					
				}
				else
				{
					// A non-array value must be an IXmlObject; the cast is outside the try, so any
					// other type throws instead of being logged.
					ObjInfo childInfo = new ObjInfo(iObjInfo, fieldMapping, _manager.getElement(val.getClass()), (IXmlObject)val );
					addInfo(childInfo);
					serializeObj(childNode, childInfo);
				}
			}
		}

		// Collected node mappings
		MappedField[] collectedMappings = mappings.getMappings(MappedField.COLLECTED_ELT);
		// Collected fields follow the child-field steps but have no wrapper element: each item's
		// element is appended straight under this object's element.
		for (int i=0; i<collectedMappings.length; i++)
		{
			MappedField fieldMapping = collectedMappings[i];
			fieldMapping.getField().setAccessible(true);
			Object val = null;
			try
			{
				val = fieldMapping.getField().get(iObjInfo.getObject());
			}
			catch (Exception e)
			{
				iObjInfo.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_ERROR, "Collected node '" + fieldMapping.getField().getName() + "' could not be retreived: " + e.getMessage());
				continue;
			}

			if (val == null)
			{
				if(fieldMapping.isUseRequired()) iObjInfo.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_ERROR, "Collected node '" + fieldMapping.getName() + "' required.");
			}
			else
			{								
				if (fieldMapping.getField().getType().isArray())
				{
					int len = Array.getLength(val);
					if(len<fieldMapping.getMinOccurs()) iObjInfo.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_ERROR, "Collected node '" + fieldMapping.getName() + "' expects at least " + fieldMapping.getMinOccurs() + " children.");
					else if (len>fieldMapping.getMaxOccurs()) iObjInfo.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_ERROR, "Collected node '" + fieldMapping.getName() + "' expects at most " + fieldMapping.getMaxOccurs() + " children.");					
					
					for (int j=0;j<len;j++)
					{
						IXmlObject v = (IXmlObject)Array.get(val, j);
						if (v != null)
						{
							ObjInfo childInfo = new ObjInfo(iObjInfo, fieldMapping, j, _manager.getElement(v.getClass()), v);
							addInfo(childInfo);
							serializeObj(element, childInfo);
						}
					}					
				}
				else
				{
					ObjInfo childInfo = new ObjInfo(iObjInfo, fieldMapping, _manager.getElement(val.getClass()), (IXmlObject)val );
					addInfo(childInfo);
					serializeObj(element, childInfo);
				}				
			}
		}		
	}
}
