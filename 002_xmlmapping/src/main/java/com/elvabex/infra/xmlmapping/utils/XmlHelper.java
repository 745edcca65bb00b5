package com.elvabex.infra.xmlmapping.utils;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class XmlHelper {
    /**
     * Serialize a XML document into an OutputStream
     * @param iNode the document node
     * @param iOutput the output stream
     * @throws UnsupportedEncodingException
     * @throws TransformerException
     */
    static public void serializeXml(Node iNode, OutputStream iOutput) throws UnsupportedEncodingException, TransformerException {
        // The same charset names the output property and encodes the writer, so the XML
        // declaration matches the bytes written. UnsupportedEncodingException can only come from
        // the writer.
        String encoding = "utf-8";
        TransformerFactory transFactory = TransformerFactory.newInstance();
        try {
            // Try to format, but it can be a mistake on some JVMs
            transFactory.setAttribute("indent-number", new Integer(2));
        } catch (IllegalArgumentException e) {
        }
        Transformer transformer = transFactory.newTransformer();
        try {
            // Try to format, but it can be a mistake on some JVMs
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        } catch (IllegalArgumentException e) {
        }
        try {
            // Force encoding, but it can be a mistake on some JVMs
            transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
        } catch (IllegalArgumentException e) {
        }
        DOMSource source = new DOMSource(iNode);
        StreamResult result = new StreamResult(new OutputStreamWriter(iOutput, encoding));
        transformer.transform(source, result);
        // All is serialized !
    }

    /**
     * Retrieve the HTML content from a XML node
     * @param iNode the XML node
     * @return the text/HTML content
     */
    static public String getContent(Element iNode) {
        // Only the children of iNode are rendered, not its own tag. An element with no children
        // gives an empty string.
        StringBuffer sb = new StringBuffer();
        getContent(iNode, sb);
        return sb.toString();
    }

    static private void getContent(Element iNode, StringBuffer sb) {
        NodeList nodes = iNode.getChildNodes();
        int i, j;
        for (i = 0; i < nodes.getLength(); i++) {
            Node n = nodes.item(i);
            // Text is escaped back to markup. CDATA sections, which XmlSerializer writes the content
            // in, are Text nodes too, but their data is markup already and is copied as is.
            // Comments, processing instructions and other node kinds are dropped.
            if (n instanceof Text) {
                Text t = (Text)n;
                if (n instanceof CDATASection) sb.append(t.getData());
                else sb.append(t.getData().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
            } else
            if (n instanceof Element) {
                Element e = (Element)n;
                sb.append("<"); sb.append(e.getTagName());
                NamedNodeMap attrs = e.getAttributes();
                for (j = 0; j < attrs.getLength(); j++) {
                    if (attrs.item(j) instanceof Attr) {
                        Attr a = (Attr)attrs.item(j);
                        sb.append(' '); sb.append(a.getNodeName());
                        // An attribute with a null value is written as a bare name.
                        if (a.getNodeValue() != null) {
                            sb.append("=\""); sb.append(a.getNodeValue().replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;")); sb.append("\"");
                        }
                    }
                }
                // A childless element is rendered self-closing, e.g. <br/>. Any child, even empty
                // text, gives an open/close pair.
                if (! e.hasChildNodes()) {
                    sb.append("/>");
                } else {
                    sb.append(">");
                    getContent(e, sb);
                    sb.append("</"); sb.append(e.getTagName()); sb.append(">");
                }
            }
        }
    }
}
