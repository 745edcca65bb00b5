package com.elvabex.infra.xmlmapping;

import com.elvabex.infra.xmlmapping.interfaces.IXmlObject;

import org.w3c.dom.Element;

/**
 * A MESSAGE reported by one model instance object.
 */
public interface IXmlModelMessage
{
  // Severities
  /** Severity for an instantiation error. */
  public static final int INST_ERROR     = 0;
  /** Severity for an instantiation warning. */
  public static final int INST_WARNING   = 2;
  /** Severity for an instantiation information message. */
  public static final int INST_INFO      = 4;
  /** Severity for a validation error. */
  public static final int VALID_ERROR    = 1;
  /** Severity for a validation warning. */
  public static final int VALID_WARNING  = 3;
  /** Severity for a validation information message. */
  public static final int VALID_INFO     = 5;

  /**
   * Get the message severity.
   * @return one of the possible severity codes.
   */
  public int getSeverity();

  /**
   * Get the object related to this message.
   * @return the object that has reported this message.
   */
  public IXmlObject getObject();

  /**
   * Get the name of the DOM mapping that caused this message.
   * @return the mapping name or NULL in case of global DOM element message.
   */
  public String getMappingName();

  /**
   * Get the message.
   * @return a generally user-friendly message.
   */
  public String getMessage();

  /**
   * Get the normally associated DOM element (can be NULL if not needed).
   * @return the DOM element or null.
   */
  public Element getElement();

}
