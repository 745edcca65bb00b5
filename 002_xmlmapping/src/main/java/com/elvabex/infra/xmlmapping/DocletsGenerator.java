/*
 * Creates or completes a .properties documentation file in the source tree for each class found in
 * a schema built from the classpath for a root package. main takes the source directory and the
 * package, builds the schema, then visits each element once. A missing file is written from
 * scratch. An existing file is loaded, and any absent keys are appended after its original text.
 * Enumeration classes get Name and Details keys plus a Name/Details pair per item; other classes
 * get InstName, Name and Details plus a pair per attribute, child, collected element or content
 * field.
 */
package com.elvabex.infra.xmlmapping;

import com.elvabex.infra.xmlmapping.interfaces.IEnumeration;
import com.elvabex.infra.xmlmapping.schema.ISchema;
import com.elvabex.infra.xmlmapping.schema.ISchemaElement;
import com.elvabex.infra.xmlmapping.schema.SchemasManager;
import com.elvabex.infra.xmlmapping.utils.EnumHelper;
import com.elvabex.infra.xmlmapping.utils.MappedField;
import com.elvabex.infra.xmlmapping.utils.XmlMappings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Properties;

/**
 * The doclets generator job.
 * Generate the default documentation for components and enumerations.
 */
public class DocletsGenerator
{
  /**
   * Entry point: expects the source directory and the root java package.
   */
  public static void main(String[] args)
  {
    // With fewer than two arguments the tool only prints its usage and returns normally; any
    // arguments after the second are ignored.
    if (args.length < 2)
    {
      System.out.println("usage: DocletsGenerator [src_dir] [java_package]");
      return;
    }
    
    String srcDir = args[0];
    String javaPackage = args[1];
    
    try
    {
      System.out.println("Generate Documentation from code");
      System.out.println("--------------------------------");
      System.out.println("  - source directory           : " + srcDir);
      System.out.println("  - root code package     : " + javaPackage);

      // Get schema elements
      SchemasManager schemas = new SchemasManager();
      // The root package string is passed for all three parameters.
      ISchema mainSchema = schemas.declareSchema(javaPackage, javaPackage, javaPackage);
      // The schema is filled from the classpath before its elements are read on the next line.
      mainSchema.buildFromClassPath();
      ISchemaElement[] elements = mainSchema.getAllElements();
      
      // Document them
      for (int i = 0; i < elements.length; i++)
      {
        // The file path mirrors the class name under the source directory, e.g. srcDir "src" and
        // class a.b.Foo give "src/a/b/Foo.properties"; if the parent directory does not exist,
        // opening the writer throws and the catch below ends the run.
        File pptiesFile = new File(srcDir + "/" + elements[i].getMappedClass().getName().replace('.', '/') + ".properties");
        if (! pptiesFile.exists())
        {
          System.out.println("Need to create " + pptiesFile);
          // Properties files are ISO-8859-1, as Properties.load reads them.
          PrintWriter writer = new PrintWriter(pptiesFile, "ISO-8859-1");
          
          // Enumerations are documented by their items, all other mapped classes by their mapped
          // fields.
          if (IEnumeration.class.isAssignableFrom(elements[i].getMappedClass()))
          {
            // Items are read by index from 0 to nbItems-1, so an enumeration with 3 items yields
            // the keys X.Name and X.Details for each of the 3 item names.
            int nbItems = EnumHelper.getNbOfItems(elements[i].getMappedClass());
            writer.println("# ================================================");
            writer.println("# XMLMap doclet for enumeration " + elements[i].getMappedClass().getSimpleName());
            writer.println("# ================================================");
            writer.println("Name = " + elements[i].getMappedClass().getSimpleName());
            writer.println("Details = " + elements[i].getMappedClass().getSimpleName() + " details (TODO).");
            writer.println();
            for (int j = 0; j < nbItems; j++)
            {
              String itemName = EnumHelper.getItemName(elements[i].getMappedClass(), j);
              writer.println(itemName + ".Name = " + itemName);
              writer.println(itemName + ".Details = " + itemName + " details (TODO).");
            }
          }
          else
          {
            // Only the fields whose kind is in the mask get Name/Details keys.
            XmlMappings mappings = XmlMappings.getMappings(elements[i].getMappedClass(), false);
            // Mask of mapped field kinds to document
            MappedField[] fields = mappings.getMappings(MappedField.ATTRIBUTE | MappedField.CHILD_ELT | MappedField.COLLECTED_ELT | MappedField.CONTENT);
            
            writer.println("# ================================================");
            writer.println("# XMLMap doclet for component " + elements[i].getMappedClass().getSimpleName());
            writer.println("# ================================================");
            writer.println("InstName = " + elements[i].getMappedClass().getSimpleName());
            writer.println("Name = " + elements[i].getMappedClass().getSimpleName());
            writer.println("Details = " + elements[i].getMappedClass().getSimpleName() + " details (TODO).");
            writer.println();
            // A null or empty field array leaves the file with just the header keys.
            if (fields != null && fields.length > 0)
            {
              for (int j = 0; j < fields.length; j++)
              {
                writer.println("" + fields[j].getName() + ".Name = " + fields[j].getName());
                writer.println("" + fields[j].getName() + ".Details = " + fields[j].getName() + " details (TODO).");
                writer.println();
              }
            }
          } 
          
          writer.flush();
          // Closing also flushes, and it releases the file before the next element is handled.
          writer.close();
        }
        else
        {
          // The file exists.
          // Is there any missing doclets ?
          Properties doclet = new Properties();
          InputStream in = new FileInputStream(pptiesFile);
          try
          {
            // The stream is closed in the finally block even when load fails, and the exception
            // then reaches the outer catch.
            doclet.load(in);
          }
          finally
          {
            in.close();
          }
          // Collects complete "key = value" lines in the order the checks find them missing.
          ArrayList toAdd = new ArrayList();
          
          if (IEnumeration.class.isAssignableFrom(elements[i].getMappedClass()))
          {
            int nbItems = EnumHelper.getNbOfItems(elements[i].getMappedClass());
            // getProperty returns null only for an absent key, so a key present with an empty
            // value counts as documented and is not added again.
            if (doclet.getProperty("Name") == null)
              toAdd.add("Name = " + elements[i].getMappedClass().getSimpleName());
            if (doclet.getProperty("Details") == null)
              toAdd.add("Details = " + elements[i].getMappedClass().getSimpleName() + " details (TODO).");
            for (int j = 0; j < nbItems; j++)
            {
              String itemName = EnumHelper.getItemName(elements[i].getMappedClass(), j);
              if (doclet.getProperty(itemName + ".Name") == null)
                toAdd.add(itemName + ".Name = " + itemName);
              if (doclet.getProperty(itemName + ".Details") == null)
                toAdd.add(itemName + ".Details = " + itemName + " details (TODO).");
            }
          }
          else
          {
            XmlMappings mappings = XmlMappings.getMappings(elements[i].getMappedClass(), false);
            // Mask of mapped field kinds to document
            MappedField[] fields = mappings.getMappings(MappedField.ATTRIBUTE | MappedField.CHILD_ELT | MappedField.COLLECTED_ELT | MappedField.CONTENT);
            
            // InstName is checked only for components, matching the keys written for a new
            // component file.
            if (doclet.getProperty("InstName") == null)
              toAdd.add("InstName = " + elements[i].getMappedClass().getSimpleName());
            if (doclet.getProperty("Name") == null)
              toAdd.add("Name = " + elements[i].getMappedClass().getSimpleName());
            if (doclet.getProperty("Details") == null)
              toAdd.add("Details = " + elements[i].getMappedClass().getSimpleName() + " details (TODO).");
            if (fields != null && fields.length > 0)
            {
              for (int j = 0; j < fields.length; j++)
              {
                if (doclet.getProperty("" + fields[j].getName() + ".Name") == null)
                  toAdd.add("" + fields[j].getName() + ".Name = " + fields[j].getName());
                if (doclet.getProperty("" + fields[j].getName() + ".Details") == null)
                  toAdd.add("" + fields[j].getName() + ".Details = " + fields[j].getName() + " details (TODO).");
              }
            }
          } 
          
          // Add something ?
          if (toAdd.size() > 0)
          {
            System.out.println("Need to add some keys to " + pptiesFile);
            // The file is reread as raw lines rather than rebuilt from the Properties, so
            // comments, order and layout survive the rewrite. ISO-8859-1 maps each byte to one char
            // and back, so the texts already there are written back unchanged.
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(pptiesFile), "ISO-8859-1"));
            // Lines are rejoined with '\n', so a file that used CRLF line endings is rewritten
            // with LF.
            StringBuffer originalContent = new StringBuffer();
            String l = null;
            while ( (l = reader.readLine()) != null)
            {
              originalContent.append(l);
              originalContent.append('\n');
            }
            reader.close();
            PrintWriter writer = new PrintWriter(pptiesFile, "ISO-8859-1");
            // println after the trailing '\n' leaves one blank line between the old text and the
            // appended keys.
            writer.println(originalContent.toString());
            // New keys go after everything already in the file, in discovery order.
            for (int j = 0; j < toAdd.size(); j++)
              writer.println(toAdd.get(j));
            writer.close();
          }
          
        }
      }
      
      // Printed only when every element was processed without an exception.
      System.out.println("... Done.");
    }
    catch(Exception e)
    {
      // Any exception stops processing of the remaining elements, and the tool exits with status
      // 1. Files already written stay as they are.
      e.printStackTrace();
      System.exit(1);
    }
  }
  
}
