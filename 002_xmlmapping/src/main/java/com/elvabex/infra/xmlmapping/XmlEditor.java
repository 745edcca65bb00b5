/*
 * Loads an XML document into a tree of mapped objects, lets callers edit that tree by reflection
 * on its mapped fields, and writes it back out. Every edit method first changes the object fields
 * and then calls revalidate. revalidate drops all info records and rebuilds them by walking
 * depth-first from the root in glueAndCheckObj. That walk checks each object against its mappings,
 * logging messages on its info. It also re-sets the root, parent and ancestor back-reference
 * fields, so they stay correct after objects are moved, replaced or removed. The rebuilt records
 * carry the parent field and array index that delete and changeType use to find where an object
 * hangs.
 */
package com.elvabex.infra.xmlmapping;

import com.elvabex.infra.xmlmapping.impl.ObjInfo;
import com.elvabex.infra.xmlmapping.interfaces.IEnumeration;
import com.elvabex.infra.xmlmapping.interfaces.IXmlObject;
import com.elvabex.infra.xmlmapping.schema.ISchemaElement;
import com.elvabex.infra.xmlmapping.schema.SchemasManager;
import com.elvabex.infra.xmlmapping.utils.MappedField;
import com.elvabex.infra.xmlmapping.utils.XmlMappings;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.xml.sax.SAXException;

public class XmlEditor extends ObjInfoHolder {
	/**
	 * Handed unchanged to the instantiator on load and to checkAllNodes after every rebuild.
	 */
	private Object _validSupport;
	/**
	 * Schemas of the loaded document. They give the schema element for each object class during
	 * the walk and are passed to the serializer on save.
	 */
	private SchemasManager _manager;
	/**
	 * Top of the edited tree. It is null after loading a document whose root tag maps to no class.
	 */
	private IXmlObject _root;

	public XmlEditor(Object iSupport) {
		_validSupport = iSupport;
	}

	/**
	 * Replaces the whole editor state: schemas, root and info records all come from the new
	 * instantiation.
	 */
	public void load(InputStream xmlInput) throws ParserConfigurationException, SAXException, IOException {
		XmlInstantiator model = XmlInstantiator.instantiate(xmlInput, _validSupport);
		_manager = model.getSchemas();
		_root = model.getRoot();
		// A root tag of no class gives no root: the editor then holds the instantiation's document
		// entry (the info of no object), which has its message.
		if (_root == null) {
			removeAllInfo();
			addInfo(model.getInfoFromObj(null));
			return;
		}
		// The editor's info records for the new tree are built by its own walk from the root.
		revalidate();
	}

	/**
	 * Writes whatever the tree holds now. Edits made through this class are already in the object
	 * fields, because they are applied there directly by reflection.
	 */
	public void save(OutputStream xmlOutput) throws UnsupportedEncodingException, ParserConfigurationException, TransformerFactoryConfigurationError, TransformerException {
		XmlSerializer.serialize(_manager, _root, xmlOutput);
	}

	public IXmlObject getRoot() {
		return _root;
	}

	public SchemasManager getSchemas() {
		return _manager;
	}

	/**
	 * Removal uses the position recorded in the object's info, so iObj must be an object reached
	 * by the last rebuild; an object with no info is ignored.
	 */
	public void delete(IXmlObject iObj) {
		ObjInfo info = getInfoFromObj(iObj);
		// The root has no parent field to be removed from.
		if (info == null || info.getParent() == null) return;
		setInPlace(info, null);
		revalidate();
	}

	/**
	 * Replaces iObj, in the same place, by a fresh instance of iNewType that takes over the
	 * matching field values, then rebuilds the info records.
	 */
	public void changeType(IXmlObject iObj, Class iNewType) {
		ObjInfo info = getInfoFromObj(iObj);
		if (info == null) return;
		IXmlObject newObj;
		try {
			// Needs an accessible no-argument constructor; any failure is rethrown as
			// IllegalArgumentException before the tree is touched.
			newObj = (IXmlObject) iNewType.newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot instantiate " + iNewType.getName() + ": " + e);
		}
		// The attribute, content and child values go over to the fields of the same name that the
		// new class has.
		MappedField[] oldFields = XmlMappings.getMappings(iObj.getClass(), true).getMappings(MappedField.ATTRIBUTE | MappedField.CHILD_ELT | MappedField.COLLECTED_ELT | MappedField.CONTENT);
		MappedField[] newFields = XmlMappings.getMappings(iNewType, true).getMappings(MappedField.ATTRIBUTE | MappedField.CHILD_ELT | MappedField.COLLECTED_ELT | MappedField.CONTENT);
		for (int i = 0; i < newFields.length; i++) {
			for (int j = 0; j < oldFields.length; j++) {
				if (!newFields[i].getField().getName().equals(oldFields[j].getField().getName())) continue;
				try {
					oldFields[j].getField().setAccessible(true);
					newFields[i].getField().setAccessible(true);
					// References are moved, not copied, so children of iObj become children of
					// newObj. The walk in revalidate then points their parent and ancestor fields
					// at newObj.
					newFields[i].getField().set(newObj, oldFields[j].getField().get(iObj));
				} catch (Exception e) {
					// a value of a type the new field does not take is left behind
				}
			}
		}
		// The root hangs in no parent field, so replacing it only swaps _root.
		if (info.getParent() == null) _root = newObj;
		else setInPlace(info, newObj);
		revalidate();
	}

	/**
	 * iFields and iValues are paired by index, so iValues must be at least as long as iFields. A
	 * value the field rejects is skipped and the remaining pairs are still applied.
	 */
	public void changeValues(IXmlObject iObj, MappedField[] iFields, Object[] iValues) {
		for (int i = 0; i < iFields.length; i++) {
			try {
				iFields[i].getField().setAccessible(true);
				iFields[i].getField().set(iObj, iValues[i]);
			} catch (IllegalArgumentException e) {
				// a null value cannot go into a primitive field, which keeps its value
			} catch (IllegalAccessException e) {
				// An access failure stops the loop, and no revalidate follows for the values
				// already set.
				throw new IllegalStateException(e.toString());
			}
		}
		revalidate();
	}

	/**
	 * Appends iChild. An array field is rebuilt one slot longer with the child last: length 2
	 * becomes 3 with iChild at index 2, and a null array becomes a one-slot array. A single field
	 * is simply overwritten, dropping any child it held.
	 */
	public void add(IXmlObject iParent, MappedField iMapping, IXmlObject iChild) {
		Field field = iMapping.getField();
		field.setAccessible(true);
		try {
			Object val = iChild;
			if (field.getType().isArray()) {
				Object arr = field.get(iParent);
				int len = (arr == null) ? 0 : Array.getLength(arr);
				val = Array.newInstance(field.getType().getComponentType(), len + 1);
				if (arr != null) System.arraycopy(arr, 0, val, 0, len);
				Array.set(val, len, iChild);
			}
			field.set(iParent, val);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e.toString());
		}
		revalidate();
	}

	/**
	 * Puts iNew where the object of iInfo hangs in its parent: in the single field, or at its index
	 * of the array, which is rebuilt without that slot when iNew is null.
	 */
	private void setInPlace(ObjInfo iInfo, IXmlObject iNew) {
		// Mapping, parent and index come from the info, so they describe the tree as of the last
		// revalidate.
		Field field = iInfo.getParentMapping().getField();
		Object parent = iInfo.getParent().getObject();
		field.setAccessible(true);
		try {
			Object val = iNew;
			if (field.getType().isArray()) {
				val = field.get(parent);
				// This index is the array position recorded during the walk, null slots included,
				// so it points at the real slot.
				int idx = iInfo.getParentChildIndex();
				if (iNew != null) {
					// Replacing writes into the existing array; the set below stores that same
					// array back.
					Array.set(val, idx, iNew);
				} else {
					// Removal example: len 4 and idx 1 give a length-3 array holding old slots 0,
					// 2 and 3. The first copy takes the idx elements before the slot, the second
					// the len - idx - 1 after it.
					Object arr = val;
					int len = Array.getLength(arr);
					val = Array.newInstance(field.getType().getComponentType(), len - 1);
					System.arraycopy(arr, 0, val, 0, idx);
					System.arraycopy(arr, idx + 1, val, idx, len - idx - 1);
				}
			}
			field.set(parent, val);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e.toString());
		}
	}

	/**
	 * Expects _root to be set; load skips the call when there is none. The root info has no
	 * parent, mapping or index.
	 */
	private void revalidate() {
		removeAllInfo();
		ObjInfo rootInfo = new ObjInfo(null, null, _manager.getElement(_root.getClass()), _root);
		addInfo(rootInfo);
		glueAndCheckObj(rootInfo);
		// Runs only after the whole tree is registered, so it sees every record.
		checkAllNodes(_validSupport);
	}

	/**
	 * Visits one object, then recurses depth-first into its child and collected fields. Each
	 * child's info is registered before it is visited, so records are added parent first, in field
	 * order.
	 */
	private void glueAndCheckObj(ObjInfo info) {
		IXmlObject obj = info.getObject();
		ObjInfo parent = info.getParent();
		ISchemaElement schemaElt = _manager.getElement(obj.getClass());
		// An object whose class is in no schema is flagged, and none of its fields, children
		// included, are checked or walked.
		if (schemaElt == null) {
			info.logMessage(null, IXmlModelMessage.INST_ERROR, "Object not found in any declared schema.");
			return;
		}
		XmlMappings mappings = XmlMappings.getMappings(obj.getClass(), true);
		// Back-reference fields are filled only below the root; the root's own are left as they
		// are.
		if (parent != null) {
			// fields that receive the document root
			MappedField[] rootMappings = mappings.getMappings(MappedField.ROOT);
			for (int i = 0; i < rootMappings.length; i++) {
				MappedField fieldMapping = rootMappings[i];
				// A root field of an incompatible type is an error and is not written.
				if (!fieldMapping.getField().getType().isInstance(_root)) {
					info.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_ERROR, "Root field '" + fieldMapping.getField().getName() + "' type (" + fieldMapping.getBaseClass().getName() + ") is not compatible with the root type: " + _root.getClass().getName());
				} else {
					try {
						fieldMapping.getField().setAccessible(true);
						fieldMapping.getField().set(obj, _root);
					} catch (IllegalArgumentException e) {
						info.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_ERROR, "Root field '" + fieldMapping.getField().getName() + "' type (" + fieldMapping.getBaseClass().getName() + ") is not compatible with the root type: " + _root.getClass().getName());
					} catch (IllegalAccessException e) {
						info.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_ERROR, "Root field '" + fieldMapping.getField().getName() + "' cannot be set in class '" + obj.getClass().getName() + "'.");
					}
				}
			}

			// fields that receive the direct parent
			MappedField[] parentMappings = mappings.getMappings(MappedField.PARENT);
			for (int i = 0; i < parentMappings.length; i++) {
				MappedField fieldMapping = parentMappings[i];
				// A parent field of an incompatible type is logged only as a warning and is not
				// written.
				if (!fieldMapping.getField().getType().isInstance(parent.getObject())) {
					info.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_WARNING, "Parent field '" + fieldMapping.getField().getName() + "' type (" + fieldMapping.getBaseClass().getName() + ") is not compatible with the parent type: " + parent.getObject().getClass().getName() + ". Will be null.");
				} else {
					try {
						fieldMapping.getField().setAccessible(true);
						fieldMapping.getField().set(obj, parent.getObject());
					} catch (IllegalArgumentException e) {
						info.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_WARNING, "Parent field '" + fieldMapping.getField().getName() + "' type (" + fieldMapping.getBaseClass().getName() + ") is not compatible with the parent type: " + parent.getObject().getClass().getName() + ". Will be null.");
					} catch (IllegalAccessException e) {
						info.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_ERROR, "Parent field '" + fieldMapping.getField().getName() + "' cannot be set in class '" + obj.getClass().getName() + "'.");
					}
				}
			}

			// fields that receive the nearest ancestor of a matching type
			MappedField[] ancestorMappings = mappings.getMappings(MappedField.ANCESTOR);
			for (int i = 0; i < ancestorMappings.length; i++) {
				MappedField fieldMapping = ancestorMappings[i];
				// The search starts at the parent, not the object itself, and may climb to the
				// root. For a path root > section > item, an item field typed as the root's class
				// skips section and takes root.
				ObjInfo ancestor = info.getParent();
				while (ancestor != null && !fieldMapping.getField().getType().isInstance(ancestor.getObject())) {
					ancestor = ancestor.getParent();
				}
				if (ancestor != null) {
					try {
						fieldMapping.getField().setAccessible(true);
						fieldMapping.getField().set(obj, ancestor.getObject());
					} catch (IllegalArgumentException e) {
						info.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_WARNING, "Ancestor field '" + fieldMapping.getField().getName() + "' type (" + fieldMapping.getBaseClass().getName() + ") is not compatible with the parent type: " + ancestor.getObject().getClass().getName() + ". Will be null.");
					} catch (IllegalAccessException e) {
						info.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_ERROR, "Ancestor field '" + fieldMapping.getField().getName() + "' cannot be set in class '" + obj.getClass().getName() + "'.");
					}
				} else {
					// No matching ancestor is logged only as an info message, and the field is not
					// written.
					info.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_INFO, "No matching ancestor for field '" + fieldMapping.getField().getName() + "' type (" + fieldMapping.getBaseClass().getName() + "). Will be null.");
				}
			}
		}
		// content fields
		MappedField[] contentMappings = mappings.getMappings(MappedField.CONTENT);
		// Each content value is read and cast to String; a read failure or a non-String value is
		// logged as an error.
		if (contentMappings.length > 0) {
			for (int i = 0; i < contentMappings.length; i++) {
				MappedField fieldMapping = contentMappings[i];
				fieldMapping.getField().setAccessible(true);
				try {
					String content = (String) fieldMapping.getField().get(obj);
				} catch (Exception e) {
					info.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_ERROR, "Content field '" + fieldMapping.getField().getName() + "' could not be retreived: " + e.getMessage());
				}
			}
		}

		// attribute fields
		MappedField[] attrMappings = mappings.getMappings(MappedField.ATTRIBUTE);
		// Null is an error only for required attributes. A set value is accepted only when the
		// mapped base class is String, int, Integer, boolean, Boolean or a type implementing
		// IEnumeration. The type check runs only on non-null values, so an unsupported attribute
		// with no value passes.
		for (int i = 0; i < attrMappings.length; i++) {
			MappedField fieldMapping = attrMappings[i];
			fieldMapping.getField().setAccessible(true);
			Object val = null;
			try {
				val = fieldMapping.getField().get(obj);
			} catch (Exception e) {
				info.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_ERROR, "Attribute field '" + fieldMapping.getField().getName() + "' could not be retreived: " + e.getMessage());
				continue;
			}
			if (val == null) {
				if (fieldMapping.isUseRequired()) {
					info.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_ERROR, "Attribute '" + fieldMapping.getName() + "' required.");
				}
			} else if (!String.class.isAssignableFrom(fieldMapping.getBaseClass())
					&& !int.class.isAssignableFrom(fieldMapping.getBaseClass())
					&& !Integer.class.isAssignableFrom(fieldMapping.getBaseClass())
					&& !boolean.class.isAssignableFrom(fieldMapping.getBaseClass())
					&& !Boolean.class.isAssignableFrom(fieldMapping.getBaseClass())
					&& !IEnumeration.class.isAssignableFrom(fieldMapping.getBaseClass())) {
				info.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_ERROR, "Attribute '" + fieldMapping.getName() + "' has an unsupported type: " + fieldMapping.getBaseClass() + ".");
			}
		}

		// child node fields
		MappedField[] childMappings = mappings.getMappings(MappedField.CHILD_ELT);
		for (int i = 0; i < childMappings.length; i++) {
			MappedField fieldMapping = childMappings[i];
			fieldMapping.getField().setAccessible(true);
			Object val = null;
			try {
				val = fieldMapping.getField().get(obj);
			} catch (Exception e) {
				info.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_ERROR, "Child node field '" + fieldMapping.getField().getName() + "' could not be retreived: " + e.getMessage());
				continue;
			}
			if (val == null) {
				if (fieldMapping.isUseRequired()) {
					info.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_ERROR, "Child node '" + fieldMapping.getName() + "' required.");
				}
			} else {
				if (fieldMapping.getField().getType().isArray()) {
					int len = Array.getLength(val);
					// Only one bound message is logged per field, and the lower bound is checked
					// first. With min 1 and max 3, length 0 logs "at least 1" and length 4 logs
					// "at most 3".
					if (len < fieldMapping.getMinOccurs()) {
						info.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_ERROR, "Child node '" + fieldMapping.getName() + "' expects at least " + fieldMapping.getMinOccurs() + " children.");
					} else if (len > fieldMapping.getMaxOccurs()) {
						info.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_ERROR, "Child node '" + fieldMapping.getName() + "' expects at most " + fieldMapping.getMaxOccurs() + " children.");
					}
					for (int j = 0; j < len; j++) {
						IXmlObject v = (IXmlObject) Array.get(val, j);
						// Null slots are skipped but keep their index j, so each info still names
						// its true array slot for setInPlace.
						if (v == null) continue;
						ObjInfo childInfo = new ObjInfo(info, fieldMapping, j, _manager.getElement(v.getClass()), v);
						addInfo(childInfo);
						glueAndCheckObj(childInfo);
					}
				} else {
					// A single-valued child gets an info with no index; setInPlace then writes its
					// field directly.
					ObjInfo childInfo = new ObjInfo(info, fieldMapping, _manager.getElement(val.getClass()), (IXmlObject) val);
					addInfo(childInfo);
					glueAndCheckObj(childInfo);
				}
			}
		}
		// collected node fields
		MappedField[] collectedMappings = mappings.getMappings(MappedField.COLLECTED_ELT);
		// Collected fields get the same required check, bound check and walk as child fields.
		// Their array elements are also registered with their slot index.
		for (int i = 0; i < collectedMappings.length; i++) {
			MappedField fieldMapping = collectedMappings[i];
			fieldMapping.getField().setAccessible(true);
			Object val = null;
			try {
				val = fieldMapping.getField().get(obj);
			} catch (Exception e) {
				info.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_ERROR, "Collected node '" + fieldMapping.getField().getName() + "' could not be retreived: " + e.getMessage());
				continue;
			}
			if (val == null) {
				if (fieldMapping.isUseRequired()) {
					info.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_ERROR, "Collected node '" + fieldMapping.getName() + "' required.");
				}
			} else {
				if (fieldMapping.getField().getType().isArray()) {
					int len = Array.getLength(val);
					if (len < fieldMapping.getMinOccurs()) {
						info.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_ERROR, "Collected node '" + fieldMapping.getName() + "' expects at least " + fieldMapping.getMinOccurs() + " children.");
					} else if (len > fieldMapping.getMaxOccurs()) {
						info.logMessage(fieldMapping.getName(), IXmlModelMessage.INST_ERROR, "Collected node '" + fieldMapping.getName() + "' expects at most " + fieldMapping.getMaxOccurs() + " children.");
					}
					for (int j = 0; j < len; j++) {
						IXmlObject v = (IXmlObject) Array.get(val, j);
						if (v == null) continue;
						ObjInfo childInfo = new ObjInfo(info, fieldMapping, j, _manager.getElement(v.getClass()), v);
						addInfo(childInfo);
						glueAndCheckObj(childInfo);
					}
				} else {
					ObjInfo childInfo = new ObjInfo(info, fieldMapping, _manager.getElement(val.getClass()), (IXmlObject) val);
					addInfo(childInfo);
					glueAndCheckObj(childInfo);
				}
			}
		}
	}
}
