/*
 * Renders an XML file as an HTML page that shows the markup escaped and coloured inside a pre
 * block. main checks the arguments, chooses the output path and parses the file with a
 * namespace-aware DOM parser that keeps comments. format then writes the page header, lets
 * writeElement walk the tree recursively from the root element, writes the footer and closes the
 * stream. The writer and the current indentation depth are shared through instance fields. Each
 * piece of text passes through encode2HTML before it is printed.
 */
package com.elvabex.infra.xmlmapping.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

/**
 * Simple utility to generate a colorized html resource out of an XML file.
 * 
 */
public class XML2HTML
{

	/**
	 * args[0] contains the source XML file. args[1] optionally contains the destination HTML file or directory.
	 */
	public static void main( String[] args ) throws ParserConfigurationException, IOException, SAXException
	{
		// Only the first argument is required; any argument after the second is ignored.
		if( args.length < 1 )
		{
			System.out.println( "Usage: XML2HTML <xml_file> [output file or dir]" );
			return;
		}
		File inXmlFile = new File( args[0] );
		if( !inXmlFile.exists() )
		{
			System.out.println( "File [" + args[0] + "] not found." );
			return;
		}
		if( !inXmlFile.isFile() )
		{
			System.out.println( "[" + args[0] + "] is not a file." );
			return;
		}

		File outHtmlFile = null;
		if( args.length > 1 )
		{
			outHtmlFile = new File( args[1] );
		}
		if( outHtmlFile == null )
		{
			// With no second argument the page goes next to the source file, with every dot in its
			// name replaced: "data.xml" becomes "data_xml.html".
			outHtmlFile = new File( inXmlFile.getParentFile(), inXmlFile.getName()
				.replace( '.', '_' ) + ".html" );
		}
		else if( outHtmlFile.exists() && outHtmlFile.isDirectory() )
		{
			// An existing directory receives the same derived name; any other path, existing or
			// not, is used as the output file itself.
			outHtmlFile = new File( outHtmlFile, inXmlFile.getName()
				.replace( '.', '_' ) + ".html" );
		}

		// use default parser
		Document doc = null;
		DocumentBuilderFactory parserFactory = DocumentBuilderFactory.newInstance();
		parserFactory.setNamespaceAware( true );
		parserFactory.setIgnoringComments( false );
		parserFactory.setIgnoringElementContentWhitespace( true );
		// do not resolve external entities
		parserFactory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
		parserFactory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
		DocumentBuilder parser = parserFactory.newDocumentBuilder();

		InputStream in = new FileInputStream( inXmlFile );
		doc = parser.parse( in );
		in.close();
		
		// format closes this stream through the PrintWriter that wraps it.
		new XML2HTML()
			.format( doc, new FileOutputStream( outHtmlFile ) );
	}

	private Document		doc;
	private PrintWriter		writer;
	/**
	 * Depth of the element being written; writeElement raises it around its children.
	 */
	private int				indent	= 0;

	private void format( Document doc, OutputStream output )
	{
		this.doc = doc;
		writer = new PrintWriter( output );
		openHtml();
		// Only the document element is rendered, so comments or processing instructions outside it
		// do not appear.
		writeElement( doc.getDocumentElement() );
		closeHtml();
		writer.flush();
		writer.close();
	}

	private void openHtml()
	{
		writer.println( "<html>" );
		writer.println( "<head>" );
		writer.println( "</head>" );
		writer.println( "<style type='text/css'>" );
		writer.println( "pre.XML {" );
		writer.println( "\tfont-family: courier;" );
		writer.println( "\tfont-size: 10pt;" );
		writer.println( "\tcolor: #3F7F7F;" );
		writer.println( "\tbackground-color: #FFFFFF;" );
		writer.println( "}" );
		writer.println( "span.AttrName {" );
		writer.println( "\tcolor: #7F007F;" );
		writer.println( "}" );
		writer.println( "span.AttrValue {" );
		writer.println( "\tcolor: #2A00FF;" );
		writer.println( "}" );
		writer.println( "span.Comment {" );
		writer.println( "\tcolor: #3F5FBF;" );
		writer.println( "}" );
		writer.println( "span.Text {" );
		writer.println( "\tcolor: #000000;" );
		writer.println( "}" );
		writer.println( "</style>" );
		writer.println( "<body>" );
		writer.println( "<pre class=XML>" );
	}

	private void closeHtml()
	{
		writer.println( "</pre>" );
		writer.println( "</body>" );
		writer.println( "</html>" );
	}

	private void writeIndentation()
	{
		for( int i = 0; i < indent; ++i )
		{
			// Each level prints two non-breaking spaces, so depth 3 prints six.
			writer.print( "&nbsp;&nbsp;" );
		}
	}

	private boolean isEmpty( CharacterData node )
	{
		return ( node.getData() == null || node.getData()
			.trim()
			.length() == 0 );
	}

	private boolean isMultiLine( CharacterData node )
	{
		// After trimming, a newline cannot sit at index 0, so a result above 0 means there is an
		// inner line break.
		return node.getData() != null && node.getData()
			.trim()
			.indexOf( '\n' ) > 0;
	}
	
	private void writeCData( CDATASection node )
	{
		writer.print( "&lt;![CDATA[<span class=Text>" );
		writer.print( encode2HTML( node.getData(), false ) );
		writer.print( "</span>]]&gt;" );
	}

	private void writeComment( Comment node )
	{
		writer.print( "<span class=Comment>&lt;!-- " );
		writer.print( encode2HTML( node.getData(), false ) );
		writer.print( "--&gt;</span>" );
	}

	private void writeText( Text node )
	{
		writer.print( "<span class=Text>" );
		writer.print( encode2HTML( node.getData(), false ) );
		writer.print( "</span>" );
	}

	/**
	 * Prints the start tag with its attributes, then chooses a layout. Inline layout keeps a lone
	 * short text on the tag's line, as in <a>x</a>. Block layout puts each child on its own
	 * indented line. Nodes of other types, such as processing instructions, are skipped in both
	 * passes.
	 */
	private void writeElement( Element node )
	{
		writer.print( "&lt;" );
		writer.print( node.getNodeName() );
		// write attributes
		NamedNodeMap attributes = node.getAttributes();
		if( attributes != null )
		{
			for( int i = 0; i < attributes.getLength(); ++i )
			{
				Attr attr = (Attr)attributes.item( i );
				writer.print( " " );
				writer.print( "<span class=AttrName>" );
				writer.print( attr.getName() );
				writer.print( "</span>" );
				writer.print( "=" );
				writer.print( "<span class=AttrValue>" );
				writer.print( "\"" );
				writer.print( encode2HTML( attr.getValue(), false ) );
				writer.print( "\"" );
				writer.print( "</span>" );
			}
		}

		// no close tag
		if( !node.hasChildNodes() )
		{
			// Only an element with no child nodes at all gets the self-closing form; one whose
			// only child is blank text still prints <a></a>.
			writer.print( "/&gt;" );
			return;
		}
		
		// write close first tag
		writer.print( "&gt;" );
		// at least one child, scan children
		NodeList children = node.getChildNodes();
		boolean writeChildrenInline = true;
		int countChildren = 0;
		// This first pass only classifies the children, and it stops as soon as block layout is
		// chosen. Blank text and blank CDATA do not count. A multi-line text, a second non-blank
		// one, or any element or comment forces block layout. For example, "x" alone stays inline,
		// while "x" followed by a comment goes to block.
		for( int i = 0; writeChildrenInline && i < children.getLength(); ++i )
		{
			Node child = children.item( i );
			switch( child.getNodeType() )
			{
				case Node.TEXT_NODE:
					if( isEmpty( (Text)child ) )
					{
						// skip empty text node
						break;
					}
					if( isMultiLine( (Text)child ) )
					{
						writeChildrenInline = false;
					}
					++countChildren;
					break;
				case Node.CDATA_SECTION_NODE:
					if( isEmpty( (CDATASection)child ) )
					{
						// skip empty cdata node
						break;
					}
					if( isMultiLine( (CDATASection)child ) )
					{
						writeChildrenInline = false;
					}
					++countChildren;
					break;
				case Node.COMMENT_NODE:
					writeChildrenInline = false;
					break;
				case Node.ELEMENT_NODE:
					writeChildrenInline = false;
					break;
			}
			if( countChildren > 1 )
			{
				writeChildrenInline = false;
			}
		}
		
		if( !writeChildrenInline )
		{
			// put first child on a new line
			writer.println();
		}

		// then write all children
		++indent;
		for( int i = 0; i < children.getLength(); ++i )
		{
			Node child = children.item( i );
			switch( child.getNodeType() )
			{
				case Node.ELEMENT_NODE:
					// In inline layout the children are printed back to back, with no indentation
					// or line breaks.
					if( !writeChildrenInline )
					{
						writeIndentation();
					}
					writeElement( (Element)child );
					if( !writeChildrenInline )
					{
						writer.println();
					}
					break;
				case Node.TEXT_NODE:
					if( isEmpty( (Text)child ) )
					{
						// skip empty text node
						break;
					}
					if( !writeChildrenInline )
					{
						writeIndentation();
					}
					writeText( (Text)child );
					if( !writeChildrenInline )
					{
						writer.println();
					}
					break;
				case Node.CDATA_SECTION_NODE:
					if( isEmpty( (CDATASection)child ) )
					{
						// skip empty cdata node
						break;
					}
					if( !writeChildrenInline )
					{
						writeIndentation();
					}
					writeCData( (CDATASection)child );
					if( !writeChildrenInline )
					{
						writer.println();
					}
					break;
				case Node.COMMENT_NODE:
					if( !writeChildrenInline )
					{
						writeIndentation();
					}
					writeComment( (Comment)child );
					if( !writeChildrenInline )
					{
						writer.println();
					}
					break;
			}
		}
		--indent;
		// then write close tag
		if( !writeChildrenInline )
		{
			// Only block layout indents the end tag, which then starts its own line after the last
			// child's line break.
			writeIndentation();
		}
		writer.print( "&lt;/" );
		writer.print( node.getNodeName() );
		writer.print( "&gt;" );
	}

	/**
	 * Escapes text for the pre block. With iNBSP set, spaces become &nbsp;, but every call here
	 * passes false. "a<b" gives "a&lt;b", "\r\n" gives " <br>", and a tab becomes four
	 * non-breaking spaces.
	 */
	public static String encode2HTML( String text, boolean iNBSP )
	{
		int nbChars = text.length();
		// The capacity starts at the input length and grows as entities lengthen the text.
		StringBuffer sb = new StringBuffer( nbChars );
		for( int i = 0; i < nbChars; ++i )
		{
			char c = text.charAt( i );
			if( iNBSP && c == ' ' )
			{
				sb.append( "&nbsp;" );
			}
			else
			{
				switch( c )
				{
					case '<':
						sb.append( "&lt;" );
						break;
					case '>':
						sb.append( "&gt;" );
						break;
					case '&':
						sb.append( "&amp;" );
						break;
					case '"':
						sb.append( "&quot;" );
						break;
					case '\'':
						sb.append( "&#39;" );
						break;
					case '\n':
						sb.append( "<br>" );
						break;
					case '\r':
						sb.append( " " );
						break;
					case '\t':
						sb.append( "&nbsp;&nbsp;&nbsp;&nbsp;" );
						break;
					default:
						sb.append( c );
						break;
				}
			}
		}
		return sb.toString();
	}
}
