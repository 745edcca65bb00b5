/*
 * Maps the classes of one Java package to XML Schema components, and maps an XSD back to classes.
 * getElement classifies a class by the marker interface it implements and caches the result in
 * _class2Infos. The build methods fill that cache by loading each class found in classpath
 * directories, jars, a source tree or an XSD's top-level names. generateXSD then turns the cached
 * elements into DOM nodes, and records every other schema it references so that xs:import nodes
 * can be added last. Lookups of classes in other packages go through the shared SchemasManager, so
 * a build must run before generation.
 */
package com.elvabex.infra.xmlmapping.impl;

import com.elvabex.infra.xmlmapping.interfaces.IEnumeration;
import com.elvabex.infra.xmlmapping.interfaces.IXmlImportable;
import com.elvabex.infra.xmlmapping.interfaces.IXmlObject;
import com.elvabex.infra.xmlmapping.interfaces.IXmlSubstitutionGroup;
import com.elvabex.infra.xmlmapping.schema.ISchema;
import com.elvabex.infra.xmlmapping.schema.ISchemaElement;
import com.elvabex.infra.xmlmapping.schema.SchemasManager;
import com.elvabex.infra.xmlmapping.utils.EnumHelper;
import com.elvabex.infra.xmlmapping.utils.MappedField;
import com.elvabex.infra.xmlmapping.utils.MessagesHelper;
import com.elvabex.infra.xmlmapping.utils.XmlMappings;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * This file implements the interface ISchema
 * Used to generate XSD schemas from classes, and to resolve classes from XSD schemas.
 *
 */
public class SchemaImpl implements ISchema
{
  /**
   * An element of a Schema.
   *
   */static private class SchemaElement implements ISchemaElement
  {
    /**
     * Class this element describes; the shared NO_ELT sentinel leaves it null.
     */
    private Class _class;

    // 1: enumeration, 2: substitution group interface, 4: XML element
    private int _type;

    /**
     * Class name relative to the root package, e.g. package "a.b" and class "a.b.sub.Foo" give
     * "sub.Foo".
     */
    private String _tag;

    private ISchema _schema;

    /**
     * Abstract superclasses and interfaces that resolve to schema elements, in the order
     * getElement walks the hierarchy; null when none resolve.
     */
    private ISchemaElement[] _substitutionGroups;

    /**
     * Element of the direct superclass only; null for Object, for an unmapped superclass, or when
     * inheritance is not managed.
     */
    private ISchemaElement _superType;

    /**
     * Fields are assigned directly by the enclosing class; a bare instance, as used for NO_ELT,
     * keeps all of them null or zero.
     */
    public SchemaElement()
    {
    }

    public Class getMappedClass()
    {
      return _class;
    }

    public ISchema getSchema()
    {
      return _schema;
    }

    public ISchemaElement[] getSubstitutionGroups()
    {
      return _substitutionGroups;
    }

    @Override public ISchemaElement getSuperType() { return _superType; }

    public String getTagName()
    {
      return _tag;
    }

    public int getType()
    {
      return _type;
    }

    /**
     * Any type other than ELEMENT_TYPE or ENUMERATION_TYPE is labelled INTERF; the mapped class is
     * dereferenced, so this expects an element built by getElement.
     */
    @Override public String toString()
    {
      return "SchemaElement[" +
          (_type == ELEMENT_TYPE ? "ELT" : (_type == ENUMERATION_TYPE ? "ENUM" : "INTERF")) +
          ":" + getMappedClass().getName()+"]";
    }
  }

  /**
   * Empty array handed to toArray so the result has the runtime type ISchemaElement[].
   */
  private static ISchemaElement[] ELTS_ARRAY_TYPE = new ISchemaElement[0];
  /**
   * Stored in the cache so a class already examined and rejected is told apart from one never
   * examined, which Hashtable.get reports as null.
   */
  private static SchemaElement NO_ELT = new SchemaElement(); /* Used to know that a class is not defining a schema element */

  /**
   * Resolves classes of any package to their own schema's elements, and receives schemas declared
   * by XSD imports.
   */
  private SchemasManager _manager;
  /**
   * Other schemas this one references, kept in first-use order with no duplicates and never this
   * schema; each becomes an xs:import.
   */
  private Vector         _usedSchemas   = new Vector();
  /**
   * Always true in this class; when true a superclass becomes an extension base, and the negated
   * value is passed to XmlMappings.getMappings.
   */
  private boolean        _manageInheritance = true;
  /**
   * Set only by buildFromSource; the other build methods leave it unchanged.
   */
  private boolean        _built = false;

  private String _name;
  /**
   * Returned by getLocator; generateXSD writes an imported schema's locator as the schemaLocation
   * of its xs:import.
   */
  private String _locator;
  /**
   * Root package; it filters classes in getElement and is written as both the default namespace
   * and the targetNamespace of the generated XSD.
   */
  private String _package;

  /**
   * Cache from Class to its SchemaElement, or to NO_ELT for classes examined but not mapped.
   */
  private Hashtable       _class2Infos   = new Hashtable();

  public SchemaImpl(SchemasManager iMgr, String iName, String iLocator, String iPackage)
  {
    _manager = iMgr;
    _name = iName;
    _locator = iLocator;
    _package = iPackage;
  }

  public String getName()
  {
    return _name;
  }

  public String getLocator()
  {
    return _locator;
  }

  public String getRootPackage()
  {
    return _package;
  }

  /**
   * True only after buildFromSource has succeeded.
   */
  public boolean isFullyBuilt() { return _built; }

  @Override public String toString()
  {
    return "Schema["+_name+","+_locator+","+_package+"]";
  }

  /**
   * Vector.contains compares with equals; skipping this schema keeps a schema from importing
   * itself.
   */
  private void setUsedSchema(ISchema iSchema)
  {
    if (iSchema == this) return;
    if (!_usedSchemas.contains(iSchema))
    {
      _usedSchemas.addElement(iSchema);
    }
  }

  public ISchemaElement getElement(Class iClass)
  {
    // The cache holds every class already examined, including NO_ELT results. Classes rejected
    // up front (anonymous, or outside the root package) are never cached and are re-examined on
    // each call.
    SchemaElement elt = (SchemaElement) _class2Infos.get(iClass);
    // Classification order matters: an interface is only ever a substitution group or nothing,
    // even if it also extends IEnumeration, and a class is tested for IEnumeration before
    // IXmlObject.
    if (elt == null)
    {
      if (iClass.isAnonymousClass()) return null;

      String className = iClass.getName();
      // The trailing dot keeps package "a.b" from accepting "a.bc.Foo"; for "a.b.Foo" the tag
      // becomes "Foo".
      if (!className.startsWith(_package+".")) return null;
      String tag = className.substring(_package.length()+1);

      if (iClass.isInterface())
      {
        if (IXmlSubstitutionGroup.class.isAssignableFrom(iClass))
        {
          elt = new SchemaElement();
          elt._type = ISchemaElement.SUBSTITUTION_GROUP_TYPE;
          elt._class = iClass;
          elt._tag = tag;
          elt._schema = this;
        }
        else
        {
          elt = NO_ELT;
        }
      }
      else if (IEnumeration.class.isAssignableFrom(iClass))
      {
        elt = new SchemaElement();
        elt._type = ISchemaElement.ENUMERATION_TYPE;
        elt._class = iClass;
        elt._tag = tag;
        elt._schema = this;
      }
      else if (IXmlObject.class.isAssignableFrom(iClass))
      {
        elt = new SchemaElement();
        elt._type = ISchemaElement.ELEMENT_TYPE;
        elt._class = iClass;
        elt._tag = tag;
        elt._schema = this;

        // Compute Substitution Group

        Vector substGroupElements = new Vector();
        // Walks from the class itself up to Object; the class is not tested for being abstract,
        // but the interfaces it declares are examined like those of its ancestors.
        for (Class cls = iClass; cls != Object.class && cls != null; cls = cls.getSuperclass())
        {
          // An abstract ancestor that the manager maps becomes a substitution group head for this
          // element.
          if (cls != iClass && ((cls.getModifiers() & Modifier.ABSTRACT) != 0))
          {
            ISchemaElement abstractClassElement = _manager.getElement(cls);
            if (abstractClassElement != null)
            {
              substGroupElements.addElement(abstractClassElement);
              setUsedSchema(abstractClassElement.getSchema());
            }
          }
          // getInterfaces returns only the interfaces each class declares directly, so interfaces
          // inherited through other interfaces are not examined.
          Class[] itfs = cls.getInterfaces();
          for (int i = 0; i < itfs.length; i++)
          {
            // The marker interface itself is never a substitution group.
            if (itfs[i] == IXmlObject.class) continue;
            // The manager may return null, and such interfaces are dropped; each schema that
            // resolves is recorded for import.
            ISchemaElement itfElement = _manager.getElement(itfs[i]);
            if (itfElement != null)
            {
              substGroupElements.addElement(itfElement);
              setUsedSchema(itfElement.getSchema());
            }
          }
        }
        // With no matches the field stays null, which generateXSD checks before using it.
        if (substGroupElements.size() > 0)
        {
          elt._substitutionGroups = new ISchemaElement[substGroupElements.size()];
          substGroupElements.copyInto(elt._substitutionGroups);
        }

        // Compute super type

        Class superClass = iClass.getSuperclass();

        // Only the direct superclass is considered: if it is not mapped, no super type is set even
        // when a further ancestor is.
        if (_manageInheritance && superClass != Object.class)
        {
          elt._superType = _manager.getElement(superClass);
          if (elt._superType != null)
          {
            setUsedSchema(elt._superType.getSchema());
          }
        }
      }
      else
      {
        elt = NO_ELT;
      }

      // Cached only after its superclass and interfaces have been resolved through the manager,
      // which may itself call back into this method for classes of the same package.
      _class2Infos.put(iClass, elt);
    }

    if (elt == NO_ELT)
    {
      return null;
    }
    
    return elt;
  }

  /**
   * Returns a fresh array, so callers see a snapshot of the schemas recorded so far.
   */
  public ISchema[] getUsedSchemas()
  {
    ISchema[] ret = new ISchema[_usedSchemas.size()];
    _usedSchemas.copyInto(ret);
    return ret;
  }

  /**
   * Return All elements in the schema
   * @return ISchemaElement[]
   */
  public ISchemaElement[] getAllElements()
  {
    // Holds only classes examined so far, in Hashtable enumeration order, which is unspecified and
    // therefore sets the order of the generated declarations.
    ArrayList ret = new ArrayList();
    for (Enumeration elements = _class2Infos.elements(); elements.hasMoreElements();)
    {
      ISchemaElement elt = (ISchemaElement) elements.nextElement();
      if (elt != NO_ELT)
      {
        ret.add(elt);
      }
    }
    return (ISchemaElement[]) ret.toArray(ELTS_ARRAY_TYPE);
  }

  /**
   * Add in the schema elements, all classes that are in the classpath, that are
   * derived from IXmlSubstitutionGroup or IEnumeration or IXmlObject, and found in the
   * package defining this schema.
   */
  public void buildFromClassPath()
  {
    // Resource path of the package, e.g. "a.b" becomes "a/b/".
    String     packageEntryName = _package.replace('.', '/') + "/";
    System.out.println("Building Schema for package: " + _package+"...");
    Enumeration res = null;
    try
    {
      // May return one URL for each classpath root holding the package, and each one is scanned
      // below.
      res = getClass().getClassLoader().getResources(packageEntryName);
    }
    catch (IOException e)
    {
    }
    // Stays null only when getResources threw; the exception itself is discarded.
    if (res == null)
    {
      System.out.println(" --> Directory "+packageEntryName+" not found in classpath.");
      return;
    }
    while (res.hasMoreElements())
    {
      URL url = (URL)res.nextElement();
      if (url.getProtocol().equals("file"))
      {
        // Decodes escapes such as %20 in the URL path so that File can find the directory.
        File packageDir = new File(URLDecoder.decode(url.getFile()));
        if (packageDir.isDirectory())
        {
          System.out.println(" --> Directory found: " + packageDir);
          // Recursive scan that loads .class files, subpackages included.
          int elts = buildFromFiles(packageDir, _package, true);
          System.out.println("     (" + elts + " elements)");
        }
      }
      else if (url.getProtocol().equals("jar") || url.getProtocol().equals("zip"))
      {
        // A jar URL's file part looks like "file:/x/lib.jar!/a/b/"; cutting at the last '!' leaves
        // "file:/x/lib.jar", which is opened and streamed entry by entry.
        String jarUrlStr = URLDecoder.decode(url.getFile());
        int idx = jarUrlStr.lastIndexOf('!');
        if (idx > 0)
        {
          jarUrlStr = jarUrlStr.substring(0, idx);
        }
        System.out.println(" --> Jar found: " + jarUrlStr);
        int elts = 0;
        try
        {
          URL jarUrl = new URL(jarUrlStr);
          ZipInputStream zip = new ZipInputStream(jarUrl.openStream());
          try
          {
            ZipEntry entry = null;
            while ((entry = zip.getNextEntry()) != null)
            {
              // Matches class files under the package path, subpackages included.
              if (!entry.isDirectory() && entry.getName().startsWith(packageEntryName) && entry.getName().endsWith(".class"))
              {
                // "a/b/Foo.class" becomes "a.b.Foo"; a nested class keeps its "$" name.
                String className = entry.getName().substring(0, entry.getName().length()-".class".length()).replace("/", ".");
                try
                {
                  // Catching Throwable lets a class that fails to load or link be reported without
                  // stopping the scan.
                  Class c = Class.forName(className);
                  if (getElement(c) != null)
                  {
                    elts++;
                  }
                }
                catch (Throwable e)
                {
                  System.out.println("Error while computing schema element for class '" + className + "'.");
                  e.printStackTrace();
                }
              }
              // Closes the current entry before getNextEntry moves on.
              zip.closeEntry();
            }
          }
          finally
          {
            zip.close();
          }
          System.out.println("     (" + elts + " elements)");
        }
        catch (MalformedURLException e1)
        {
          e1.printStackTrace();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }
      else
      {
        System.out.println(" --> Unsupported protocol: " + url);
      }
    }
  }

  /**
   * Prints the package's resource URLs and every system property, then scans the raw
   * java.class.path itself, reading jars through ZipFile and recursing through directories; it
   * counts nothing and reports nothing back.
   */
  public void buildFromClassPathOFF()
  {
    String     packageEntryName = _package.replace('.', '/') + "/";
    try
    {
      Enumeration res;
      res = getClass().getClassLoader().getResources(packageEntryName);
      if (res != null)
      {
      while (res.hasMoreElements())
        {
          URL url = (URL)res.nextElement();
          System.out.println(" --> "+url);
          System.out.println(" --> "+url.getProtocol());
          System.out.println(" --> "+url.getFile());
          System.out.println(" --> "+url.getRef());
        }
      }
      // A second lookup using the dotted package name rather than the path form.
      res = getClass().getClassLoader().getResources(_package);
      if (res != null)
      {
      while (res.hasMoreElements())
        {
          System.out.println(" --> "+res.nextElement());
        }
      }
    }
    catch (IOException e1)
    {
      e1.printStackTrace();
    }
    Enumeration ppties = System.getProperties().keys();
    while (ppties.hasMoreElements())
    {
      String name = (String)ppties.nextElement();
      System.out.println("["+name+"]: "+System.getProperty(name));
    }
    String  classPath = System.getProperty("java.class.path");
    // Classpath entries are separated by the platform separator, ':' or ';'.
    StringTokenizer classPathElements = new StringTokenizer(classPath, File.pathSeparator);
    while (classPathElements.hasMoreTokens())
    {
      String classPathElementName = classPathElements.nextToken();
      File classPathElement = new File(classPathElementName);
      if (classPathElement.exists())
      {
        if (classPathElement.isFile())
        {
          if (classPathElement.getName().endsWith(".zip")||classPathElement.getName().endsWith(".jar"))
          {
            try
            {
              ZipFile jar = new ZipFile(classPathElement);
              try
              {
                // A jar is scanned only if it has an explicit directory entry for the package;
                // jars built without directory entries are skipped.
                ZipEntry packageEntry = jar.getEntry(packageEntryName);
                if (packageEntry != null && packageEntry.isDirectory())
                {
                  for (Enumeration entries = jar.entries(); entries.hasMoreElements();)
                  {
                    ZipEntry entry = (ZipEntry) entries.nextElement();
                    if (!entry.isDirectory() && entry.getName().startsWith(packageEntryName) && entry.getName().endsWith(".class"))
                    {
                      String className = entry.getName().substring(0, entry.getName().length()-".class".length()).replace("/", ".");
                      try
                      {
                        Class c = Class.forName(className);
                        getElement(c);
                      }
                      catch (Throwable e)
                      {
                        System.out.println("Error while computing schema element for class '" + className + "'.");
                        e.printStackTrace();
                      }
                    }
                  }
                }            
              }
              finally
              {
                jar.close();
              }
            }
            catch (ZipException e)
            {
            }
            catch (IOException e)
            {
              // Zip format errors are swallowed silently above, while other read errors get only
              // this message.
              System.out.println("Error while reading Zip file: " + classPathElement);
            }
          }
        }
        else
        {
          // Joins the directory with the package path, e.g. "cp" and "a.b" give "cp/a/b".
          File packageDir = new File(classPathElement.getPath().replace("\\", "/")+"/"+_package.replace('.', '/'));
          if (packageDir.exists())
          {
            buildFromFiles(packageDir, _package, true);
          }
        }
      }
    }
  }

  /**
   * Add in the schema, all classes found in the file repository under the
   * iSourceDir directory. The classes should be derived from
   * - IXmlSubstitutionGroup or
   * - IEnumeration or
   * - IXmlObject and
   * found in the package defining this schema.
   * @param iSourceDir String
   * @throws Exception
   */
  public void buildFromSource(final String iSourceDir) throws Exception
  {
    // Of the build methods, only this one marks the schema as fully built. Source files are
    // mapped to class names, so the matching classes must still be loadable.
    File packageDir = new File(iSourceDir+"/"+_package.replace('.', '/'));
    // A missing package directory aborts the build with an exception, and _built stays false.
    if (!packageDir.exists())
    {
      throw new Exception("Package dir "+packageDir+" not found.");
    }
    // Source mode turns each .java file name into a class name, so the compiled classes must still
    // be loadable by Class.forName.
    buildFromFiles(packageDir, _package, false);
    _built = true;
  }

  /**
   * Retrieve all Java sources in the given directory and related sub-directories,
   * and add them is the schema.
   * @param packageDir File
   * @param iPackage String
   * @param iSearchClassFiles boolean - If true, search for class files
   *        otherwise, search for source files.
   */
  private int buildFromFiles(final File packageDir, final String iPackage, boolean iSearchClassFiles)
  {
    // A missing directory contributes zero elements instead of failing.
    if (!packageDir.exists())
    {
      return 0;
    }

    String[] names = packageDir.list();
    int      processed = 0;
    for (int i = 0; i < names.length; i++)
    {
      File f = new File(packageDir, names[i]);
      if (f.exists())
      {
        if (f.isDirectory())
        {
          // Subdirectory names extend the package, e.g. "a.b" plus "sub" gives "a.b.sub".
          processed += buildFromFiles(new File(packageDir, names[i]), iPackage+"."+names[i], iSearchClassFiles);
        }
        else if (names[i].endsWith((iSearchClassFiles ? ".class" : ".java")))
        {
          // Strips the extension chosen by the mode, e.g. "Foo.java" in "a.b" gives "a.b.Foo".
          String className = iPackage + "." + names[i].substring(0, names[i].length() - (iSearchClassFiles ? ".class" : ".java").length());
          try
          {
            Class c = Class.forName(className);
            // Counts only classes that became schema elements, never rejected or failing ones.
            if (getElement(c) != null)
            {
              processed++;
            }
          }
          catch (Throwable e)
          {
            System.out.println("Error while computing schema element for class '" + className + "'.");
            e.printStackTrace();
          }
        }
      }
    }
    return processed;
  }

  /**
   * Generate a new XSD file.
   * Note this does not work if the schema contains several packages.
   * @param iXmlDoc Document - The XSD document
   */
  public void generateXSD(final Document iXmlDoc)
  {
    // Only classes already examined by a build method or an earlier getElement call appear in the
    // output.
    ISchemaElement[] elements = getAllElements();

    // Prefixed names are created without DOM namespaces; the xs prefix is bound through an
    // ordinary attribute on the root.
    Element schemaElt = iXmlDoc.createElement("xs:schema");
    schemaElt.setAttribute("xmlns:xs", "http://www.w3.org/2001/XMLSchema");
    // Binding the default namespace to the target namespace lets unprefixed references resolve to
    // this schema's own components.
    schemaElt.setAttribute("xmlns", getRootPackage());
    schemaElt.setAttribute("targetNamespace", getRootPackage());
    iXmlDoc.appendChild(schemaElt);
    
    // To handle import of files in a generic way, define the __import type.

    Element   importTypeElt = iXmlDoc.createElement("xs:complexType");
    importTypeElt.setAttribute("name", "__import");
    
    Element importTypeAttr = iXmlDoc.createElement("xs:attribute");
    importTypeAttr.setAttribute("name", "File");
    importTypeAttr.setAttribute("type", "xs:string");
    importTypeAttr.setAttribute("use", "required");
    importTypeElt.appendChild(importTypeAttr);
    
    schemaElt.appendChild(importTypeElt);

    // 1- Generate Enumerations

    System.out.println("Declaring enumerated types...");
    // Three passes, enumerations, then substitution groups, then elements, each in getAllElements
    // order.
    for (int i = 0; i < elements.length; i++)
    {
      if (elements[i].getType() == ISchemaElement.ENUMERATION_TYPE)
      {
        // Items are fetched by index from 0 to nbElts - 1, and each one's name becomes an
        // xs:enumeration value.
        int nbElts = EnumHelper.getNbOfItems(elements[i].getMappedClass());
        System.out.println(" --> enumeration '"+elements[i].getTagName()+"': "+nbElts+" items");

        Element typeElt = iXmlDoc.createElement("xs:simpleType");
        typeElt.setAttribute("name", elements[i].getTagName());

        addComponentDoc(typeElt, elements[i]);

        Element restrictionElt = iXmlDoc.createElement("xs:restriction");
        restrictionElt.setAttribute("base", "xs:string");
        for (int j = 0; j < nbElts; j++)
        {
          Element   enumElt = iXmlDoc.createElement("xs:enumeration");
          String enumName = EnumHelper.getItemName(elements[i].getMappedClass(), j);
          enumElt.setAttribute("value", enumName);
          restrictionElt.appendChild(enumElt);

          // Item documentation is looked up by item name on the enumeration class.
          addAttributeDoc(enumElt, elements[i], enumName);
        }
        typeElt.appendChild(restrictionElt);
        schemaElt.appendChild(typeElt);
      }
    }

    // 2- Generate Substitution Groups

    System.out.println("Declaring substitution groups...");
    for (int i = 0; i < elements.length; i++)
    {
      if (elements[i].getType() == ISchemaElement.SUBSTITUTION_GROUP_TYPE)
      {
        System.out.println(" --> interface '"+elements[i].getTagName()+"'");

        // Abstract head element; concrete elements join it through their substitutionGroup
        // attribute.
        Element ifElt = iXmlDoc.createElement("xs:element");
        ifElt.setAttribute("name", elements[i].getTagName());
        ifElt.setAttribute("abstract", "true");
        
        schemaElt.appendChild(ifElt);

        addComponentDoc(ifElt, elements[i]);

        // An importable group also gets an element whose name is "Import_" plus its tag, e.g.
        // "Import_Shape", of type __import, so it may stand wherever a member of that group may.
        if (IXmlImportable.class.isAssignableFrom(elements[i].getMappedClass()))
        {
          Element importElt = iXmlDoc.createElement("xs:element");
          String importEltName = "Import_"+elements[i].getTagName();
          importElt.setAttribute("name", importEltName);
          importElt.setAttribute("substitutionGroup", elements[i].getTagName());
          importElt.setAttribute("type", "__import");

          schemaElt.appendChild(importElt);
        }
      }
    }

    // 3- Generate Elements
    
    System.out.println("Declaring elements and types...");
    for (int i = 0; i < elements.length; i++)
    {
      if (elements[i].getType() == ISchemaElement.ELEMENT_TYPE)
      {
        System.out.println(" --> element '"+elements[i].getTagName()+"' and type '_"+elements[i].getTagName()+"'");

        // Declare the type of this element, with a "_" prefix appended to the tag name
  
        boolean isAbstract = (elements[i].getMappedClass().getModifiers() & Modifier.ABSTRACT) != 0;

        // Mapping errors are printed to stderr, but the type is still generated from whatever
        // mappings were found.
        XmlMappings mappings = XmlMappings.getMappings(elements[i].getMappedClass(), !_manageInheritance);
        for (int j = 0; j < mappings.getMappingErrors().length; j++)
        {
          System.err.println(mappings.getMappingErrors()[j].getMessage());
        }
        // Binding kinds: 8 content, 2 named childs, 4 collected childs, 1 attributes
        MappedField[] contentMappings = mappings.getMappings(MappedField.CONTENT);
        MappedField[] childMappings = mappings.getMappings(MappedField.CHILD_ELT);
        MappedField[] collectedMappings = mappings.getMappings(MappedField.COLLECTED_ELT);
        MappedField[] attrMappings = mappings.getMappings(MappedField.ATTRIBUTE);

        // Text content is allowed through mixed="true", with or without child elements.
        boolean hasContentMappings = contentMappings.length > 0;

        Element typeElt = iXmlDoc.createElement("xs:complexType");
        schemaElt.appendChild(typeElt);
        typeElt.setAttribute("name", "_"+elements[i].getTagName());
        if (isAbstract)
        {
          typeElt.setAttribute("abstract", "true");
        }
        if (hasContentMappings) // In that case we set the "mixed" attribute to allow some content
        {
          typeElt.setAttribute("mixed", "true");
        }
        
        ISchemaElement superType = elements[i].getSuperType();

        // With a super type the fields go inside complexContent/extension, whose base is "_Tag",
        // or "prefix:_Tag" when the super type is in another named schema.
        if (superType != null)
        {
          Element cc = iXmlDoc.createElement("xs:complexContent");
          typeElt.appendChild(cc);
          
          Element ext = iXmlDoc.createElement("xs:extension");
          ext.setAttribute("base", getPrefixAndTag(superType, true));
          cc.appendChild(ext);
          
          typeElt = ext; // Now attribute, or elements will be added to the extension element.
        }

        // Declare childs elements of this element

        Element sequence = null;

        // Each named child becomes a wrapper element named after the field, occurring at most
        // once, that holds one reference to the target class's element; e.g. min 0 and max
        // Integer.MAX_VALUE give minOccurs="0" and maxOccurs="unbounded".
        for (int j = 0; j < childMappings.length; j++)
        {
          MappedField fieldMapping = childMappings[j];

          if (sequence == null)
          {
            sequence = iXmlDoc.createElement("xs:sequence");
            typeElt.appendChild(sequence);
          }

          Element eltNode = iXmlDoc.createElement("xs:element");
          eltNode.setAttribute("name", fieldMapping.getName());
          eltNode.setAttribute("minOccurs", (fieldMapping.isUseRequired() ? "1" : "0"));
          eltNode.setAttribute("maxOccurs", "1");
          sequence.appendChild(eltNode);
          
          addAttributeDoc(eltNode, elements[i], fieldMapping.getName());

          Element ctNode = iXmlDoc.createElement("xs:complexType");
          eltNode.appendChild(ctNode);
          
          Element seqNode = iXmlDoc.createElement("xs:sequence");
          ctNode.appendChild(seqNode);
          
          Element eltChild = iXmlDoc.createElement("xs:element");
          // The field's base class must resolve to a schema element, since ref is dereferenced at
          // once; its schema is then recorded for import.
          ISchemaElement ref = _manager.getElement(fieldMapping.getBaseClass());
          eltChild.setAttribute("ref", getPrefixAndTag(ref, false));
          setUsedSchema(ref.getSchema());
          eltChild.setAttribute("minOccurs", String.valueOf(fieldMapping.getMinOccurs()));
          eltChild.setAttribute("maxOccurs", fieldMapping.getMaxOccurs() == Integer.MAX_VALUE ? "unbounded" : String.valueOf(fieldMapping.getMaxOccurs()));
          seqNode.appendChild(eltChild);
        }

        // Declare childs elements for collections of this element

        for (int j = 0; j < collectedMappings.length; j++)
        {
          // Collected children are referenced directly with no wrapper, and they are appended
          // after the named children in the same sequence.
          MappedField fieldMapping = collectedMappings[j];

          if (sequence == null)
          {
            sequence = iXmlDoc.createElement("xs:sequence");
            typeElt.appendChild(sequence);
          }

          Element eltChild = iXmlDoc.createElement("xs:element");
          ISchemaElement ref = _manager.getElement(fieldMapping.getBaseClass());
          eltChild.setAttribute("ref", getPrefixAndTag(ref, false));
          setUsedSchema(ref.getSchema());
          eltChild.setAttribute("minOccurs", String.valueOf(fieldMapping.getMinOccurs()));
          eltChild.setAttribute("maxOccurs", fieldMapping.getMaxOccurs() == Integer.MAX_VALUE ? "unbounded" : String.valueOf(fieldMapping.getMaxOccurs()));
          sequence.appendChild(eltChild);
          
          addAttributeDoc(eltChild, elements[i], fieldMapping.getName());
        }

        // Content but no child elements gives an open sequence of xs:any, from zero to unbounded.
        if (hasContentMappings && sequence == null)
        {
          sequence = iXmlDoc.createElement("xs:sequence");
          typeElt.appendChild(sequence);
          Element any = iXmlDoc.createElement("xs:any");
          any.setAttribute("minOccurs", "0");
          any.setAttribute("maxOccurs", "unbounded");
          sequence.appendChild(any);
        }
        
        // Declare attributes of this element

        for (int j = 0; j < attrMappings.length; j++)
        {
          // Attributes are appended after any sequence, which is the order XSD requires inside a
          // complex type or extension.
          MappedField fieldMapping = attrMappings[j];

          Element attr = iXmlDoc.createElement("xs:attribute");
          attr.setAttribute("name", fieldMapping.getName());
          attr.setAttribute("use", (fieldMapping.isUseRequired() ? "required" : "optional"));
          typeElt.appendChild(attr);
          // The XSD type comes from the field's base class: String gives xs:string, int or Integer
          // gives xs:int, boolean or Boolean gives xs:boolean, and an enumeration class references
          // its simple type.
          if (String.class.isAssignableFrom(fieldMapping.getBaseClass()))
          {
            attr.setAttribute("type", "xs:string");
          }
          else if (int.class.isAssignableFrom(fieldMapping.getBaseClass()) || Integer.class.isAssignableFrom(fieldMapping.getBaseClass()))
          {
            attr.setAttribute("type", "xs:int");
          }
          else if (boolean.class.isAssignableFrom(fieldMapping.getBaseClass()) || Boolean.class.isAssignableFrom(fieldMapping.getBaseClass()))
          {
            attr.setAttribute("type", "xs:boolean");
          }
          else if (IEnumeration.class.isAssignableFrom(fieldMapping.getBaseClass()) || Boolean.class.isAssignableFrom(fieldMapping.getBaseClass()))
          {
            // The enumeration's own simple type is referenced, and its schema is recorded for
            // import when it differs from this one.
            ISchemaElement ref = _manager.getElement(fieldMapping.getBaseClass());
            attr.setAttribute("type", getPrefixAndTag(ref, false));
            setUsedSchema(ref.getSchema());
          }
          else
          {
            // Other base classes leave the attribute without a type after this message.
            System.out.println("Unsupported attribute type: '"+fieldMapping.getBaseClass()+"'");
          }
          
          addAttributeDoc(attr, elements[i], fieldMapping.getName());
        }

        // Declare the element itself.

        Element elt = iXmlDoc.createElement("xs:element");
        elt.setAttribute("name", elements[i].getTagName());
        // Each element uses the "_"-prefixed complex type declared above for it.
        elt.setAttribute("type", "_"+elements[i].getTagName());
        if (isAbstract)
        {
          elt.setAttribute("abstract", "true");
        }

        addComponentDoc(elt, elements[i]);

        // Only the first entry becomes substitutionGroup; given the walk order, that is the first
        // mapped interface the class declares, else its nearest mapped abstract ancestor or that
        // ancestor's interfaces.
        ISchemaElement[] substGroups = elements[i].getSubstitutionGroups();
        if (substGroups != null && substGroups.length > 0)
        {
          if (substGroups.length > 1)
          {
            System.out.println("Warning: class '"+elements[i].getMappedClass().getName()+"' has more than one interface. Only the first one will be declared as substitution group: "+substGroups[0].getMappedClass().getName());
          }
          elt.setAttribute("substitutionGroup", getPrefixAndTag(substGroups[0], false));
        }
        
        schemaElt.appendChild(elt);
      }
    }

    // Imports are declared last, once the references above have registered every used schema,
    // and put first, where XSD wants them.
    ISchema[] imports = getUsedSchemas();
    // Each import is inserted before the current first child, so the imports end up in reverse of
    // their recorded order, all ahead of the declarations; the xmlns binding uses the same schema
    // name as the prefixes written by getPrefixAndTag.
    for (int i = 0; i < imports.length; i++)
    {
      schemaElt.setAttribute("xmlns:"+imports[i].getName(), imports[i].getRootPackage());
      Element importNode = iXmlDoc.createElement("xs:import");
      importNode.setAttribute("schemaLocation", imports[i].getLocator());
      importNode.setAttribute("namespace", imports[i].getRootPackage());
      schemaElt.insertBefore(importNode, schemaElt.getFirstChild());
    }
  }

  /**
   * Fetches the class's documentation for the default locale; when none exists nothing is added
   * and false is returned, otherwise an annotation holding it as CDATA is appended.
   */
  private boolean addComponentDoc(Element iElement, ISchemaElement iElt)
  {
    String doc = MessagesHelper.getComponentDetails(Locale.getDefault(), iElt.getMappedClass());
    if (doc == null)
    {
      return false;
    }
    Element annotation = iElement.getOwnerDocument().createElement("xs:annotation");
    iElement.appendChild(annotation);
    Element documentation = iElement.getOwnerDocument().createElement("xs:documentation");
    annotation.appendChild(documentation);
    CDATASection cdata = iElement.getOwnerDocument().createCDATASection(doc);
    documentation.appendChild(cdata);
    return true;
  }

  /**
   * Same as addComponentDoc, but looks the text up by the class and one attribute, child or item
   * name.
   */
  private boolean addAttributeDoc(Element iElement, ISchemaElement iElt, String iAttributeName)
  {
    String doc = MessagesHelper.getAttributeDetails(Locale.getDefault(), iElt.getMappedClass(), iAttributeName);
    if (doc == null)
    {
      return false;
    }
    Element annotation = iElement.getOwnerDocument().createElement("xs:annotation");
    iElement.appendChild(annotation);
    Element documentation = iElement.getOwnerDocument().createElement("xs:documentation");
    annotation.appendChild(documentation);
    CDATASection cdata = iElement.getOwnerDocument().createCDATASection(doc);
    documentation.appendChild(cdata);
    return true;
  }

  /**
   * E.g. element "Foo" of a schema named "geo" gives "geo:_Foo" as a type and "geo:Foo" as a
   * reference; in this schema, or in one with a null name, the prefix is left out.
   */
  private String getPrefixAndTag(ISchemaElement iElt, boolean iAsType)
  {
    if (iAsType && iElt.getType() == ISchemaElement.ELEMENT_TYPE)
    {
      if (iElt.getSchema() != this && iElt.getSchema().getName() != null)
      {
        return iElt.getSchema().getName()+":_"+iElt.getTagName();
      }
      return "_"+iElt.getTagName();
    }
    if (iElt.getSchema() != this && iElt.getSchema().getName() != null)
    {
      return iElt.getSchema().getName()+":"+iElt.getTagName();
    }
    return iElt.getTagName();
  }


  /**
   * Namespace awareness is required, because buildFromXsd(Document) relies on
   * getElementsByTagNameNS and getLocalName.
   */
  public void buildFromXsd(InputStream iInput) throws Exception
  {
    Document doc = null;
    DocumentBuilderFactory parserFactory = DocumentBuilderFactory.newInstance();
    parserFactory.setNamespaceAware(true);
    // Do not resolve external entities or DTDs
    parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    parserFactory.setExpandEntityReferences(false);
    DocumentBuilder       parser;
    parser = parserFactory.newDocumentBuilder();
    doc = parser.parse(iInput);
    buildFromXsd(doc);
  }

  /**
   * Takes the file name without directories and cuts it at its first dot, e.g.
   * "xsd/geo.shapes.xsd" gives "geo".
   */
  private static String getPrefix(String iXsdFile)
  {
    String prefix = iXsdFile;
    int  idx = prefix.lastIndexOf('/');
    if (idx >= 0)
    {
      prefix = prefix.substring(idx+1);
    }
    idx = prefix.indexOf('.');
    if (idx >= 0)
    {
      prefix = prefix.substring(0,  idx);
    }
    return prefix;
  }

  /**
   * Declare the imported schemas of an XSD document, and add in the schema
   * the classes matching its top-level simple types and elements.
   * @param iDoc Document
   */
  public void buildFromXsd(Document iDoc)
  {
    Element schemaElt = iDoc.getDocumentElement();
    
    // Replaces the root package, so any later getElement call filters classes by this namespace;
    // entries already cached stay in place.
    _package = schemaElt.getAttribute("targetNamespace");

    // Matches xs:import elements at any depth, not only direct children of the schema element.
    NodeList imports = schemaElt.getElementsByTagNameNS("http://www.w3.org/2001/XMLSchema", "import");
    for (int i = 0; i < imports.getLength(); i++)
    {
      if (!(imports.item(i) instanceof Element))
      {
        continue;
      }
      Element importElt = (Element)imports.item(i);
      String importPackage = importElt.getAttribute("namespace");
      String importLocation = importElt.getAttribute("schemaLocation");
      String importPrefix = null;

      // Prefers the prefix bound to the import's namespace on the root, e.g. xmlns:geo="a.geo"
      // gives "geo"; otherwise the prefix is derived from the schemaLocation.
      NamedNodeMap attributes = schemaElt.getAttributes();
      for (int j = 0; j < attributes.getLength(); j++)
      {
        if (!(attributes.item(j) instanceof Attr))
        {
          continue;
        }
        Attr attr = (Attr)attributes.item(j);
        if ("xmlns".equals(attr.getPrefix()) && importPackage.equals(attr.getValue()))
        {
          importPrefix = attr.getLocalName();
          break;
        }
      }
      if (importPrefix == null)
      {
        importPrefix = getPrefix(importLocation);
      }

      // Each import is declared to the manager, so classes of that package can be resolved later.
      _manager.declareSchema(importPrefix, importLocation, importPackage);
    }

    NodeList children = schemaElt.getChildNodes();
    for (int i = 0; i < children.getLength(); i++)
    {
      if (!(children.item(i) instanceof Element))
      {
        continue;
      }
      Element node = (Element)children.item(i);
      // Only top-level simple types and elements are mapped back, as class root package + "." +
      // name; complex types and Import_ elements find no class, and a missing class is skipped
      // silently.
      if (node.getLocalName().equals("simpleType") || node.getLocalName().equals("element"))
      {
        try
        {
          Class c = Class.forName(_package+"."+node.getAttribute("name"));
          getElement(c);
        }
        catch (ClassNotFoundException e)
        {
        }
      }
    }
  }
}
