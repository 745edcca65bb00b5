/*
 * Checked exception carrying only a message; XmlMappings collects these per class instead of
 * letting them stop the mapping scan.
 */
package com.elvabex.infra.xmlmapping.utils;

public class XmlMappingException extends Exception {
    /** Java serialization identifier */
    private static final long serialVersionUID = 1L;

    /**
     * Constructor
     * @param iMessage
     */
    public XmlMappingException(String iMessage) {
        super(iMessage);
    }
}
