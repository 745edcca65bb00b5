package com.elvabex.infra.xmlmapping.schema;

import java.io.InputStream;

import org.w3c.dom.Document;

/**
 * A XML schema.
 */
public interface ISchema
	{
		public String getName();
		public String getLocator();
		/**
		 * Key of the schema. SchemasManager assigns a class to the first schema whose root package
		 * is a string prefix of the class's package.
		 */
		public String getRootPackage();
		public ISchema[] getUsedSchemas();
		public ISchemaElement[] getAllElements();
		
		/**
		 * Build from compiled classes in classpath
		 */
		public void buildFromClassPath() throws Exception;

		/**
		 * Build from sources in the given root directory
		 */
		public void buildFromSource(String iSourceRootDir) throws Exception;
		
		/**
		 * Two ways to build from an XSD: a parsed DOM document or a raw stream.
		 */
		public void buildFromXsd(Document iDocument) throws Exception;
		public void buildFromXsd(InputStream iStream) throws Exception;

		/**
		 * @return true if successfully built
		 */
		public boolean isFullyBuilt();
		
		/**
		 * Generates an XSD into the given document.
		 */
		public void generateXSD(Document iDocument);
		
		public ISchemaElement getElement(Class iClass);
	}
