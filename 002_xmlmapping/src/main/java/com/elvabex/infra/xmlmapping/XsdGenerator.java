/*
 * Command-line tool that writes an XSD for the classes of a Java package. main declares the output
 * schema and each import schema in one SchemasManager, and the main schema scans the class path.
 * The schema is then generated into a new DOM document, which is saved to the output file.
 * getPrefix derives each schema's prefix from its file name.
 */
package com.elvabex.infra.xmlmapping;

import com.elvabex.infra.xmlmapping.schema.ISchema;
import com.elvabex.infra.xmlmapping.schema.SchemasManager;
import com.elvabex.infra.xmlmapping.utils.XmlHelper;

import java.io.FileOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * <b>Utility class for generating XSD schemas from code.</b>
 * 
 */
public class XsdGenerator
{
	/**
	 * Main method. Cf. usage.
	 * @param args arguments
	 */
	public static void main(String[] args)
	{
		// Output file and package are required; any further arguments are read as (xsd file,
		// package) pairs.
		if (args.length < 2)
		{
			System.out.println("usage: GenXSD [output_xsd_file] [java_package] ( [import_xsd_file] [import_package] )*");
			return;
		}
		String xsdFile = args[0];
		String javaPackage = args[1];
		
		try
		{
			System.out.println("Generate XSD schema from code");
			System.out.println("-----------------------------");
			System.out.println("  - output file           : " + xsdFile);
			System.out.println("  - root code package     : " + javaPackage);
			
			SchemasManager schemas = new SchemasManager();
			// The main prefix comes from the output file name; for example, "out/foo.xsd" gives
			// "foo".
			ISchema mainSchema = schemas.declareSchema(getPrefix(xsdFile), xsdFile, javaPackage);
			// Steps by two. An odd trailing argument makes args[i+1] go out of range, and the
			// catch below reports it.
			for (int i=2;i<args.length;i=i+2)
			{
				String importXsd = args[i];
				String importPrefix = getPrefix(importXsd);
				String importPack = args[i+1];
				System.out.println("  --> import file : " + importXsd + ", prefix : " + importPrefix + ", Java package: " + importPack);
				schemas.declareSchema(importPrefix, importXsd, importPack);
			}
			System.out.println("");
			
			// All schemas, including imports, are declared in the manager before the main schema
			// is built.
			mainSchema.buildFromClassPath();
			
			// Create an empty document
			DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();		
			Document xmlDoc = docBuilder.newDocument();
			
			
			mainSchema.generateXSD(xmlDoc);
			XmlHelper.serializeXml(xmlDoc, new FileOutputStream(xsdFile));
			
			System.out.println("... Done.");
		}
		catch (Exception e)
		{
			// Any failure is printed, and the tool exits with status 1.
			e.printStackTrace();
			System.exit(1);
		}
	}
	
	/**
	 * Gets the XSD file prefix
	 * @param iXsdFile name of the XSD file
	 * @return a prefix
	 */
	private static String getPrefix(String iXsdFile)
	{
		String prefix = iXsdFile;
		// Everything up to the last '/' is dropped, then the name is cut at its first '.'. For
		// example, "xsd/my.types.xsd" gives "my"; a name with neither character is returned
		// unchanged.
		int idx = prefix.lastIndexOf('/');
		if (idx >= 0)
			prefix = prefix.substring(idx + 1);
		idx = prefix.indexOf('.');
		if (idx >= 0)
			prefix = prefix.substring(0, idx); 
		return prefix;
	}
}
