package com.elvabex.infra.xmlmapping.schema;

/**
 * An element of a XML schema, either the definition of an enumeration (attribute value) or an element (data object node).
 */
public interface ISchemaElement
	{
		/** Enumeration type identifier */
		public static final int ENUMERATION_TYPE = 1;
		/** Substitution group type identifier */
		public static final int SUBSTITUTION_GROUP_TYPE = 2;
		/** Element type identifier */
		public static final int ELEMENT_TYPE = 4;
		
		/** The type identifier: enumeration, substitution group or element */
		public int getType();
		
		/**
		 * @return the mapped class
		 */
		public Class getMappedClass();
		
		/**
		 * @return the tag name (for Elements only)
		 */
		public String getTagName();
		
		/**
		 * Its name prefixes the tag in ObjInfo nice names, as in "s:item".
		 */
		public ISchema getSchema();
		
		/**
		 * @return the substitution groups
		 */
		public ISchemaElement[] getSubstitutionGroups();
		public ISchemaElement getSuperType();
	}
