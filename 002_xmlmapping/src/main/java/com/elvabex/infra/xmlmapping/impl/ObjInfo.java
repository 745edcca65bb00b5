/*
 * Tracks one node of a mapped object tree: the built object, its schema element, its parent node,
 * and the parent field and index that hold it. Messages logged on the node are kept as
 * ModelMessageImpl entries that can be counted, filtered by a severity threshold and printed under
 * the node's readable path. getNicePath and getIdPath walk the parent chain up to the root, so the
 * parent links must be in place before they are called. setParentMapping fills in the field and
 * index once the object has been placed in its parent.
 */
package com.elvabex.infra.xmlmapping.impl;

import com.elvabex.infra.xmlmapping.interfaces.IEnumeration;
import com.elvabex.infra.xmlmapping.interfaces.IValidityLogger;
import com.elvabex.infra.xmlmapping.interfaces.IXmlObject;
import com.elvabex.infra.xmlmapping.schema.ISchemaElement;
import com.elvabex.infra.xmlmapping.utils.EnumHelper;
import com.elvabex.infra.xmlmapping.utils.MappedField;
import com.elvabex.infra.xmlmapping.utils.XmlMappings;

import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ObjInfo implements IValidityLogger
	{
		private ObjInfo _parent;
		private MappedField _parentMapping;
		/**
		 * -1 means no index, in which case getId gives the mapping name alone or "_".
		 */
		private int _childIndex = -1;
		private IXmlObject _obj;
		private ISchemaElement _elt;
		/**
		 * Stays null until the first message is logged, so nodes with no messages hold no list.
		 */
		private List _errors;
		/**
		 * The document the node was read from, if known; getNicePath puts it in front wherever it
		 * differs from the parent's.
		 */
		private URL xmlFile;

		public ObjInfo(ObjInfo iParent, MappedField iParentMapping, ISchemaElement iSchemaElt, IXmlObject iObj)
			{
				_parent = iParent;
				_parentMapping = iParentMapping;
				_elt = iSchemaElt;
				_obj = iObj;
			}
		
		public ObjInfo(ObjInfo iParent, MappedField iParentMapping, int iChildIdx, ISchemaElement iSchemaElt, IXmlObject iObj)
			{
				_parent = iParent;
				_parentMapping = iParentMapping;
				_elt = iSchemaElt;
				_childIndex = iChildIdx;
				_obj = iObj;
			}
		
		public URL getXmlFile() { return xmlFile; }
		public void setXmlFile(URL xmlFile) { this.xmlFile = xmlFile; }
		
		public IXmlObject getObject() { return _obj; }
		public ISchemaElement getSchemaElement() { return _elt; }
		
		public ObjInfo getParent() { return _parent; }
		public MappedField getParentMapping() { return _parentMapping; }
		public int getParentChildIndex() { return _childIndex; }
		/**
		 * Set by the instantiators once the object is put in a field of its parent, which is known
		 * only after the object is built.
		 */
		public void setParentMapping(MappedField iParentMapping, int iChildIdx)
			{
				_parentMapping = iParentMapping;
				_childIndex = iChildIdx;
			}
		
		/**
		 * The source object argument is ignored, so every message is recorded against this node.
		 */
		public void logMessage(IXmlObject iFromNode, String iMappingName, int iSeverity, String iMessage)
			{
				logMessage(iMappingName, iSeverity, iMessage);
			}
		
		public void clearMessages()
			{
				if (_errors == null) return;
				_errors.clear();
			}
			
		public void logMessage(String iMappingName, int iSeverity, String iMessage)
			{
				if (_errors == null) _errors = new ArrayList(1);
				_errors.add(new ModelMessageImpl(this, iMappingName, iSeverity, iMessage));
			}
			
		public int countMessages(int treshold)
			{
				if (_errors == null) return 0;
				
				int count = 0;
				for (int i = 0; i < _errors.size(); i++)
					{
						// Lower numbers are more severe (ERROR 1, WARNING 3, INFO 5), so a message
						// counts when its severity is at or below the threshold. For example, a
						// threshold of WARNING counts errors, warnings and the instantiation
						// levels 0 and 2.
						if (((ModelMessageImpl)_errors.get(i)).getSeverity() <= treshold)
							{
								count++;
							}
					}
				return count;
			}
			
		public List getMessages(int treshold)
			{
				// Returns null rather than an empty list when nothing was ever logged; after
				// clearMessages it returns an empty list.
				if (_errors == null) return null;

				List ret = new ArrayList();
				for (int i = 0; i < _errors.size(); i++)
					{
						if (((ModelMessageImpl)_errors.get(i)).getSeverity() <= treshold)
							{
								ret.add(_errors.get(i));
							}
					}
				return ret;
			}
		
		/**
		 * Builds "schema:tag" followed by name='value' for each required attribute mapping whose
		 * value is non-null, for example s:item id='3'. Enumeration values are written by their
		 * item name.
		 */
		public String getNiceName()
			{
				if (_obj == null)
					return "Doc";
				// An object of no declared schema is named by its class.
				if (_elt == null)
					return _obj.getClass().getName();
				StringBuffer sb = new StringBuffer();
				sb.append(_elt.getSchema().getName());
				sb.append(":");
				sb.append(_elt.getTagName());
				
				XmlMappings mappings = XmlMappings.getMappings(_obj.getClass(), true);
				// attribute mappings
				MappedField[] fields = mappings.getMappings(MappedField.ATTRIBUTE);
				for (int i = 0; i < fields.length; i++)
					{
						MappedField field = fields[i];
						if (field.isUseRequired())
							{
								try
									{
										// Reads the field by reflection even when it is private;
										// if the read fails, the stack trace is printed and that
										// attribute is left out.
										field.getField().setAccessible(true);
										Object value = field.getField().get(_obj);
										if (value != null)
											{
												sb.append(" ");
												sb.append(field.getName());
												sb.append("=");
												sb.append("'");
												if (IEnumeration.class.isAssignableFrom(field.getBaseClass()))
													{
														sb.append(EnumHelper.getItemName(value));
													}
												else
													{
														sb.append(String.valueOf(value));
													}
												sb.append("'");
											}
									}
								catch (IllegalArgumentException e)
									{
										e.printStackTrace();
									}
								catch (IllegalAccessException e)
									{
										e.printStackTrace();
									}
							}
					}
				
				return sb.toString();
			}
			
		/**
		 * Joins nice names with " > " from the root down. The file URL goes in front at the root,
		 * and also at any node whose file differs from its parent's; at such a node the path
		 * starts again instead of going further up.
		 */
		public String getNicePath()
			{
				if (this._parent == null) 
					{
						if (xmlFile != null)
							return xmlFile.toExternalForm() + " > " + getNiceName();
						return getNiceName();
					}
				if (xmlFile != null && !xmlFile.equals(_parent.xmlFile))
					return xmlFile.toExternalForm() + " > " + getNiceName();
				return _parent.getNicePath() + " > " + getNiceName();
			}
			
		/**
		 * The root gives "root", whether it has no parent or the instantiators' document entry (no
		 * object) as parent. Under a collected-elements mapping, it gives the name or "name.index".
		 * Otherwise it gives the index alone, or "_" (also for an object that no field took).
		 */
		public String getId()
			{
				if (_parent == null || _parent._obj == null)
						return "root";
				// collected-elements mapping
				if (_parentMapping != null && _parentMapping.getMappingType() == MappedField.COLLECTED_ELT)
					{
						if (_childIndex < 0) return _parentMapping.getName();
						return _parentMapping.getName() + "." + _childIndex;
					}
				if (_childIndex < 0) return "_";
				return String.valueOf(_childIndex);
			}
			
		/**
		 * Examples: "/root/item.2" under a collected-elements mapping; "/root/list/0" otherwise, where the
		 * mapping name gets its own segment.
		 */
		public String getIdPath()
			{
				// Recursion stops at the root, which gives "/root"; each level below it adds its
				// own id.
				if (_parent == null || _parent._obj == null) return "/" + getId();
				// collected-elements mapping, or no mapping at all
				if (_parentMapping == null || _parentMapping.getMappingType() == MappedField.COLLECTED_ELT)
						return _parent.getIdPath() + "/" + getId();
				// Reached when a mapping is set and it is not a collected-elements mapping, so the
				// field name becomes a separate segment.
				return _parent.getIdPath() + "/" + _parentMapping.getName() + "/" + getId();
			}
			
		/**
		 * Prints nothing when the node has no message at or below the threshold. Otherwise it
		 * prints a bracketed path header, one line per message and a line holding a single space.
		 */
		public void dumpMessages(int treshold, PrintWriter iPrinter)
			{
				List errors = getMessages(treshold);
				if (errors == null || errors.size() == 0) return;
				iPrinter.println("["+getNicePath()+"]:");
				for (int i = 0; i < errors.size(); i++)
					{
						((ModelMessageImpl)errors.get(i)).dump(iPrinter);
					}
				iPrinter.println(" ");
			}
	}
