package com.elvabex.infra.xmlmapping.utils;

import com.elvabex.infra.xmlmapping.interfaces.IXmlObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class XmlMappings {

    /**
     * Cached probe result: 0 means not probed yet, 1 means declaration order, -1 means reversed
     * order.
     */
    private static int JVM_FIELD_ENUM_DIRECTION = 0;

    private static class TestClass {
        @SuppressWarnings("all")
        private Object field1;
        @SuppressWarnings("all")
        private Object field2;
    }

    /**
     * The probe uses a class whose field order is known. It assumes every class is enumerated in
     * the same direction, either declaration order or its exact reverse. Concurrent first calls
     * compute the same value.
     */
    private static boolean fieldEnumFollowsDeclaration() {
        if (JVM_FIELD_ENUM_DIRECTION == 0) {
            Field[] fields = TestClass.class.getDeclaredFields();
            JVM_FIELD_ENUM_DIRECTION = fields[0].getName().equals("field1") ? 1 : -1;
        }
        return JVM_FIELD_ENUM_DIRECTION == 1;
    }

    /**
     * Just in order to return a MappedField array
     */
    private static MappedField[] MAPPED_ARRAY_TYPE = new MappedField[0];

    /**
     * Entries are keyed by class name, with a "(full)@" prefix for the inherited variant, so both
     * variants of one class coexist.
     */
    private static Hashtable _class2Mappings = new Hashtable();

    private Constructor _defaultCS;
    private List _mappings;
    private XmlMappingException[] _mappingErrors;

    /**
     * @param mappedFields
     * @param mappingErrors
     * @param iClass
     * @param iExcludeFrom
     */
    private static void addMappings(List mappedFields, Vector mappingErrors, Class iClass, Class iExcludeFrom) {
        // Recursing before reading own fields puts superclass mappings ahead of subclass ones.
        // iExcludeFrom and its ancestors are skipped.
        if (iClass.getSuperclass() != null && iClass.getSuperclass() != iExcludeFrom) {
            addMappings(mappedFields, mappingErrors, iClass.getSuperclass(), iExcludeFrom);
        }
        Field[] fields = iClass.getDeclaredFields();
        // Of course, no guaranteed order with the SUN JRE :(
        // At least, it looks to return something consistent on the same JVM
        boolean fieldsInDeclOrder = fieldEnumFollowsDeclaration();
        for (int i = 0; i < fields.length; i++) {
            try {
                // Reading backwards on a reversing JVM keeps mappings in source order. For
                // example, with 3 fields, i=0 reads index 2.
                int idx = fieldsInDeclOrder? i: fields.length - i - 1;
                // A null result means the field is not mapped. A failing field is recorded, and
                // the remaining fields are still scanned.
                MappedField mapping = MappedField.getXmlMapping(fields[idx]);
                if (mapping != null) {
                    mappedFields.add(mapping);
                }
            } catch (XmlMappingException e) {
                mappingErrors.addElement(e);
            }
        }
    }
    /**
     * Retrieve annotation mappings informations for a given Java class
     * @param iClass the class
     * @param iGetInherited <code>true</code> if including inherited mappings
     * @return the mappings
     */
    public static XmlMappings getMappings(Class iClass, boolean iGetInherited) {
        String key = iClass.getName();
        if (iGetInherited) { key = "(full)@" + key; }
        // Hashtable calls are synchronized, but check-then-put is not atomic: two threads may
        // build the same mappings and the last put wins.
        XmlMappings mappings = (XmlMappings)_class2Mappings.get(key);
        if (mappings == null) {
            List mappedFields = new ArrayList();
            Vector mappingErrors = new Vector();
            Constructor cs = null;
            // Look up the public default constructor of concrete IXmlObject classes
            if (IXmlObject.class.isAssignableFrom(iClass) && (iClass.getModifiers() & Modifier.ABSTRACT) == 0) {
                try {
                    cs = iClass.getConstructor();
                    if (cs == null) {
                        mappingErrors.addElement(new XmlMappingException("Class '" + iClass.getName() + "' has no default constructor."));
                    }
                } catch (SecurityException e) {
                    mappingErrors.addElement(new XmlMappingException("SecurityError while retrieveing '" + iClass.getName() +
                        "' default constructor: " + e.getMessage()));
                } catch (NoSuchMethodException e) {
                    mappingErrors.addElement(new XmlMappingException("Class '" + iClass.getName() + "' has no default constructor."));
                }
            }
            // Get all mappings
            Class excludeFromClass = iGetInherited ? Object.class : iClass.getSuperclass();
            addMappings(mappedFields, mappingErrors, iClass, excludeFromClass);
            XmlMappingException[] errors = new XmlMappingException[mappingErrors.size()];
            mappingErrors.copyInto(errors);
            // Create the mapping description
            mappings = new XmlMappings(cs, mappedFields, errors);
            _class2Mappings.put(key, mappings);
        }
        return mappings;
    }

    private XmlMappings(Constructor iCS, List mappings, XmlMappingException[] mappingErrors) {
        _defaultCS = iCS;
        _mappings = mappings;
        _mappingErrors = mappingErrors;
    }
    /**
     * @return default constructor, if any
     */
    public Constructor getDefaultConstructor(){
        return _defaultCS;
    }
    /**
     * @return mapping errors
     */
    public XmlMappingException[] getMappingErrors() {
        return _mappingErrors;
    }
    /**
     * Return mappings whose type shares at least one bit with the given flags.
     * @param iTypes types filter
     * @return list of found mappings
     */
    public MappedField[] getMappings(int iTypes) {
        ArrayList ret = new ArrayList();
        for (int i = 0; i < _mappings.size(); i++) {
            MappedField mapping = (MappedField)_mappings.get(i);
            // This is a bitmask test: iTypes 5 (1|4) matches mappings of type 1 or type 4.
            if ((mapping.getMappingType() & iTypes) != 0) { ret.add(mapping); }
        }
        return (MappedField[])ret.toArray(MAPPED_ARRAY_TYPE);
    }
    /**
     * Return mappings found by a given name
     * @param iName mapping name to find
     * @param iType mapping type
     * @return found mapping or <code>null</code>
     */
    public MappedField getMappingByNameAndType(String iName, int iType) {
        for (int i = 0; i < _mappings.size(); i++) {
            MappedField mapping = (MappedField)_mappings.get(i);
            // Unlike getMappings(int), this needs exact type equality, not a shared bit.
            if (mapping.getMappingType() != iType) { continue; }
            // The first match in list order wins, so a superclass field shadows a same-named
            // subclass field.
            if (mapping.getName().equals(iName)) { return mapping; }
        }
        return null;
    }
    /**
     * Return a collected mapping compatible with a given class
     * @param iClass the class to test to find a compatible collection
     * @return found mapping or <code>null</code>
     */
    public MappedField getCollectedMapping(Class iClass) {
        for (int i = 0; i < _mappings.size(); i++) {
            MappedField mapping = (MappedField)_mappings.get(i);
            // type 4: collection mapping
            if (mapping.getMappingType() != MappedField.COLLECTED_ELT) { continue; }
            // The first compatible collection in list order wins, even when a later one has a
            // closer base class.
            if (mapping.getBaseClass().isAssignableFrom(iClass)) { return mapping; }
        }
        return null;
    }
}
