/*
 * Parses an XML file named on the command line with a namespace-aware SAX parser, and prints each
 * document, element and text event to standard output with a line and column prefix. The main
 * stream is wrapped in a counting stream, and the handler reads its counters when it prints. An
 * element whose local name starts with "Import_" causes the file named by its File attribute to be
 * parsed at once with the same handler, so the imported events appear in the middle of the main
 * document's output.
 */
package com.elvabex.infra.xmlmapping;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TestSAX
{
  /**
   * URL of the main document; import paths are resolved against its directory.
   */
  private URL _mainDoc;
  
  public static void main(String[] args) throws MalformedURLException, SAXException, IOException, ParserConfigurationException
  {
    // args[0] is required; with no argument this access throws.
    File f = new File(args[0]);
    // Builds a file URL with an empty host from the absolute path.
    TestSAX.instantiate(new URL("file", "", f.getAbsolutePath()));
  }
  
  /**
   * Default instantiation - forbidden.
   */
  private TestSAX(URL iMainDocUrl)
  {
    _mainDoc = iMainDocUrl;
  }
  
  /**
   * Static method to load and parse a new document.
   * @param iXmlFileUrl the url of the XML file.
   * @return the new instance.
   */
  public static final TestSAX instantiate(URL iXmlFileUrl)
                                                                          throws SAXException,
                                                                                 IOException,
                                                                                 ParserConfigurationException
  {
    TestSAX doc = new TestSAX(iXmlFileUrl);
    // Parsing runs to completion inside instantiate, so the returned instance has already printed
    // all events.
    doc.instantiateMainDoc();
    
    // Done
    return doc;
  }

  /**
   * Load the main document.
   */
  private void instantiateMainDoc()
                                                    throws SAXException,
                                                           IOException,
                                                           ParserConfigurationException
  {
    // Instantiate the SAX parser
    SAXParserFactory parserFactory = SAXParserFactory.newInstance();
    parserFactory.setNamespaceAware(true);
    // The parser does not fetch external general or parameter entities, so only the named file and
    // its imports are read.
    parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    SAXParser parser = parserFactory.newSAXParser();
    
    // Load the main input document
    InputStream in = _mainDoc.openStream();
    TrackerInputStream tin = new TrackerInputStream(in);
    try
    {
      // The handler gets the tracker so it can print the tracker's position counters.
      parser.parse(tin, new SAXHandler(tin));
    }
    finally
    {
      // Closes the underlying stream directly; the tracker does not override close.
      in.close();
    }
  }
  
  /**
   * Counts lines and columns of the bytes the parser pulls through read(), and keeps the current
   * line's text. The counts follow what the parser has consumed, which can be ahead of the event
   * being reported.
   */
  private class TrackerInputStream extends InputStream
  {
    private InputStream in;
    private StringBuilder buffer = new StringBuilder();
    private int line = 0;
    private int col = 0;
    
    public TrackerInputStream(InputStream in)
    {
      this.in = in;
    }
    
    @Override
    public int read() throws IOException
    {
      if (line == 0 && col == 0)
        Thread.dumpStack();
      
      int c = in.read();
      switch(c)
      {
        case -1: break;
        // A byte 10 starts a new line and clears the kept text; 13 is skipped, so a CRLF pair
        // counts as one line; numbering starts at 0.
        case 10: line ++; col = 0; buffer.setLength(0); break;
        case 13: break;
        // Each byte becomes one char, so multi-byte encodings are not decoded in the kept line
        // text.
        default: col++; buffer.append((char)c); break;
      }
      return c;
    }    
    
    public int getLine()
    {
      return line;
    }
    public int getCol()
    {
      return col;
    }
    public String getCurLine()
    {
      return buffer.toString();
    }    
  }
  
  private class SAXHandler extends DefaultHandler
  {
    private TrackerInputStream in;
    private Vector infoAncestors;
    /**
     * The SAX handler. 
     */
    public SAXHandler(TrackerInputStream in)
    {
      infoAncestors = new Vector();
      this.in = in;
    }

    public void startDocument()
                        throws SAXException
    {
      // The position fields are read directly because an outer class can reach an inner class's
      // private members.
      Thread.dumpStack();
      System.out.println("[l" + this.in.line + " c" + this.in.col + "] startDocument()");
    }

      public void endDocument()
                        throws SAXException
      {
        System.out.println("[l" + this.in.line + " c" + this.in.col + "] endDocument()");
      }

    public void startElement(String    uri,
                                 String    localName, 
                                 String    name,
                                 Attributes attribs)
        throws SAXException
      {
        System.out.println("[l" + this.in.line + " c" + this.in.col + "] startElement('" + uri + "', '" + localName + "', '" + name + "')");
        // The check uses the local name, so any namespace prefix on the element is ignored.
        if (localName.startsWith("Import_"))
        {
          String file = attribs.getValue("File");
          if (file == null)
          {
            System.out.println("Attribute File expected on an Import element.");
            // An Import element without File is skipped, and the main parse continues.
            return;
          }
          
          try
          {
            // Build the document new url
            StringBuffer fileUrl = new StringBuffer();
            // Resolves against the main document even for nested imports; e.g. main "/m/main.xml"
            // and File "sub/a.xml" give "/m/sub/a.xml", and with no '/' the index is -1, so File
            // is used as is.
            int idx = TestSAX.this._mainDoc.getFile().lastIndexOf('/');
            fileUrl.append(TestSAX.this._mainDoc.getFile().substring(0, idx+1));
            fileUrl.append(file);
            URL docUrl = new URL(TestSAX.this._mainDoc.getProtocol(), TestSAX.this._mainDoc.getHost(), TestSAX.this._mainDoc.getPort(), fileUrl.toString());
            
            // Instantiate the SAX parser
            SAXParserFactory parserFactory = SAXParserFactory.newInstance();
            parserFactory.setNamespaceAware(true);
            parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            SAXParser parser = parserFactory.newSAXParser();
            
            // Parse the import doc
            InputStream in = docUrl.openStream();
            try
            {
              // Reusing this handler sends the import's events through the same callbacks, but
              // their prefixes show the main tracker's position, which stays still during this
              // nested parse.
              parser.parse(in, this);
            }
            finally
            {
              in.close();
            }
          }
          catch(Exception e)
          {
            // Any failure, whether building the URL, creating the parser, reading or parsing, is
            // printed, and the main parse continues with the next event.
            System.out.println("Error while importing document '" + file + "': " + e.getMessage());
            return;
          }
        }        
      }

      public void characters(char ch[], int start, int length)
                      throws SAXException
      {
        System.out.println("[l" + in.line + " c" + in.col + "] characters: " + new String(ch, start, length));
      }

      public void endElement(String uri, String localName, String qName)
                      throws SAXException
      {
        System.out.println("[l" + in.line + " c" + in.col + "] endElement('" + uri + "', '" + localName + "', '" + qName + "')");
      }

      
  }
}
