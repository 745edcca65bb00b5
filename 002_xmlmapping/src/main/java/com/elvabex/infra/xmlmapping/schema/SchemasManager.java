package com.elvabex.infra.xmlmapping.schema;

import com.elvabex.infra.xmlmapping.impl.SchemaImpl;

import java.lang.reflect.Modifier;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Schemas manager.
 */
public class SchemasManager
	{
		/**
		 * Declaration order matters: package lookups return the first match.
		 */
		private Vector _schemas = new Vector();
		private Hashtable _interface2Implementors = new Hashtable();
		
		/**
		 * At most one schema per package. Redeclaring the same package returns the existing schema
		 * and ignores the new name and locator.
		 */
		public ISchema declareSchema(String iName, String iLocator, String iPackage)
			{
				ISchema schema = getSchema(iPackage);
				if (schema == null)
					{
						schema = new SchemaImpl(this, iName, iLocator, iPackage);
						_schemas.addElement(schema);
					}
				return schema;
			}
		
		public ISchema getSchema(String iPackage)
			{
				for (int i = 0; i < _schemas.size(); i++)
					{
						ISchema schema = (ISchema) _schemas.elementAt(i);
						if (iPackage.equals(schema.getRootPackage()))
							{
								return schema;
							}
					}
				return null;
			}
			
		/**
		 * Stops at the first schema that throws; schemas declared after it stay unbuilt.
		 */
		public void buildAllFromSource(String iSourceRootDir) throws Exception
			{
				SchemaImpl schema;
				for (int i = 0; i < _schemas.size(); i++)
					{
						schema = (SchemaImpl)_schemas.elementAt(i);
						schema.buildFromSource(iSourceRootDir);
					}
			}
		
		public void buildAllFromClassPath()
			{
				SchemaImpl schema;
				for (int i = 0; i < _schemas.size(); i++)
					{
						schema = (SchemaImpl)_schemas.elementAt(i);
						schema.buildFromClassPath();
					}
			}
		
		public ISchema[] getAllSchemas()
			{
				ISchema[] ret = new ISchema[_schemas.size()];
				_schemas.copyInto(ret);
				return ret;
			}
		
		/**
		 * Null when no declared schema covers the class's package.
		 */
		public ISchemaElement getElement(Class iClass)
			{
				ISchema schema = getDeclaringSchema(iClass);
				if (schema == null) return null;
				return schema.getElement(iClass);
			}
			
		/**
		 * Cached per group on the first call, so schemas declared or built afterwards are not
		 * picked up. Only concrete classes assignable to the group are kept, each once: a schema
		 * also holds the classes of its subpackages, which are taken from their declaring schema.
		 */
		public ISchemaElement[] getAllImplementors(Class iSubstitutionGroup)
			{
				ISchemaElement[] implementors = (ISchemaElement[])_interface2Implementors.get(iSubstitutionGroup);
				if (implementors == null)
					{
						Vector implementorsVect = new Vector();
						for (int i = 0; i < _schemas.size(); i++)
							{
								ISchema schema = (ISchema)_schemas.elementAt(i);
								ISchemaElement[] elements = schema.getAllElements();
								for (int j = 0; j < elements.length; j++)
									{
										if (!elements[j].getMappedClass().isInterface() && (elements[j].getMappedClass().getModifiers() & Modifier.ABSTRACT) == 0 && iSubstitutionGroup.isAssignableFrom(elements[j].getMappedClass()) && getDeclaringSchema(elements[j].getMappedClass()) == schema)
											{
												implementorsVect.addElement(elements[j]);
											}
									}
							}
						implementors = new ISchemaElement[implementorsVect.size()];
						implementorsVect.copyInto(implementors);
						_interface2Implementors.put(iSubstitutionGroup, implementors);
					}
				return implementors;
			}
		
		/**
		 * Plain string prefix test, with the earliest declared match winning. A class with no
		 * package, or a primitive type, has the empty package.
		 */
		public ISchema getDeclaringSchema(Class iClass)
			{
				String classname = iClass.getName();
				int lastDotIdx = classname.lastIndexOf('.');
				String pack = lastDotIdx < 0 ? "" : classname.substring(0, lastDotIdx);
				
				if (_schemas != null)
					{
						for (int i = 0; i < _schemas.size(); i++)
							{
								ISchema schema = (ISchema) _schemas.elementAt(i);
								if (pack.startsWith(schema.getRootPackage()))
									{
										return schema;
									}
							}
					}
				return null;
			}
	}
