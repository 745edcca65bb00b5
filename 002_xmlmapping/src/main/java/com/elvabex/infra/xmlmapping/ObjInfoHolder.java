package com.elvabex.infra.xmlmapping;

import com.elvabex.infra.xmlmapping.impl.ObjInfo;
import com.elvabex.infra.xmlmapping.interfaces.IXmlObject;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Super class for all object structure holder that need to cache the users information about generic model element.
 */
public class ObjInfoHolder
{
  // The parts
  private Vector/*ObjInfo*/ _elements = new Vector();
  
  /**
   * Get the information structure for an object.
   * This is store during the model instantiation process. Use the global model information holder to
   * browse the result model and get some informations, and implement easily some model specific
   * algorithms. This is not automatically synchronised in case of addition or removal of model element.
   * @param iObj the object to get the information object from.
   * @return the information holder structure for this model object or null if not already loaded like that.
   */
  public ObjInfo getInfoFromObj(IXmlObject iObj)
  {
    // Lookup is linear and compares by reference identity, not equals. If an object was added
    // twice, the first entry wins.
    for (int i = 0; i < _elements.size(); i++)
    {
      if (iObj == ((ObjInfo)_elements.elementAt(i)).getObject())
        return(ObjInfo)_elements.elementAt(i);
    }
    
    return null;
  }

  /**
   * Get the information structure for an object id path.
   * This is store during the model instantiation process. Use the global model information holder to
   * browse the result model and get some informations, and implement easily some model specific
   * algorithms. This is not automatically synchronised in case of addition or removal of model element.
   * @param iPathId the id path to get the information object for.
   * @return the information holder structure for this object id path or null if not already loaded like that.
   */
  public ObjInfo getInfoFromId(String iPathId)
  {
    for (int i = 0; i < _elements.size(); i++)
    {
      // The instantiators' document entry holds no object and is skipped: its path is the root's.
      if (((ObjInfo)_elements.elementAt(i)).getObject() == null) continue;
      // Compared with equals on the stored id path. A null iPathId matches nothing.
      if (((ObjInfo)_elements.elementAt(i)).getIdPath().equals(iPathId))
        return(ObjInfo)_elements.elementAt(i);
    }
    
    return null;
  }

  /**
   * Add some information from the model instantiation process.
   * @param info the information object to add.
   */
  protected void addInfo(ObjInfo info)
  {
    // There is no duplicate check, so the same info or object can be added more than once.
    _elements.addElement(info);
  }

  /**
   * Remove all information from the model instantiation process.
   */
  protected void removeAllInfo()
  {
    // After this call, every lookup returns null until info is added again.
    _elements.clear();
  }

  /**
   * Count how many messages are in the caches.
   * @param treshold the message treshold (inclusive).
   * @return the corresponding number of messages or 0 if nothing found.
   */
  private int countMessages(int treshold)
  {
    // Sums the per-object counts. The threshold is passed through unchanged to each ObjInfo.
    int nbErrs = 0;
    for (int i = 0; i < _elements.size(); i++)
    {
      ObjInfo oi = ((ObjInfo)_elements.elementAt(i));
      nbErrs += oi.countMessages(treshold);
    }
    
    // Done
    return nbErrs;
  }
  
  /**
   * Dump (to STDOUT or other) the error messages of a given severity (and higher).
   * @param treshold the message treshold (inclusive).
   * @param iPrinter the printer where to dump the messages.
   */
  public void dumpMessages(int treshold, PrintWriter iPrinter)
  {
    for (int i = 0; i < _elements.size(); i++)
    {
      ((ObjInfo)_elements.elementAt(i)).dumpMessages(treshold, iPrinter);
    }
    // Flushed once after all objects are dumped, so buffered output is not left pending.
    iPrinter.flush();
  }

  /**
   * Test if there is some validation messages in the caches.
   * @param treshold the message treshold (inclusive).
   * @return true if there is some messages, false otherwise.
   */
  public boolean hasMessages(int treshold)
  {
    return(countMessages(treshold) > 0);
  }

  /**
   * Get the list of all validation messages (global + mapping messages).
   * @return the list of all found messages, empty if nothing found.
   */
  public IXmlModelMessage[] getAllMessages()
  {
    // Add all elements
    List retList = new ArrayList();
    for (int i = 0; i < _elements.size(); i++)
    {
      ObjInfo oi = ((ObjInfo)_elements.elementAt(i));
      // VALID_INFO is 5, the largest severity code, and is used here as the threshold for the full
      // list.
      List msgs= oi.getMessages(IXmlModelMessage.VALID_INFO);
      // Objects with no messages are skipped, so the result is an empty array, never null.
      if (msgs != null)
        retList.addAll(msgs);
    }
    
    // Done
    IXmlModelMessage[] ret = new IXmlModelMessage[retList.size()];
    retList.toArray(ret);
    return ret;
  }

  /**
   * Get the list of all validation messages (global + mapping messages) for a given object.
   * @param iXmlElement the object to get the messages for.
   * @return the list of all found messages or null if nothing found.
   */
  public IXmlModelMessage[] getAllElementMessages(IXmlObject iXmlElement)
  {
    // Get the object information
    ObjInfo oi = this.getInfoFromObj(iXmlElement);
    // An unknown object and an object with no messages both give null here, unlike getAllMessages.
    if (oi == null)
      return null;
    
    // Add all elements
    List msgs= oi.getMessages(IXmlModelMessage.VALID_INFO);
    if (msgs == null)
      return null;
    IXmlModelMessage[] ret = new IXmlModelMessage[msgs.size()];
    msgs.toArray(ret);
    
    // Done
    return ret;
  }

  /**
   * Get the list of all global messages for a given object.
   * @param iXmlElement the object to get the messages for.
   * @return the list of global messages or null if nothing found.
   */
  public IXmlModelMessage[] getGlobalElementMessages(IXmlObject iXmlElement)
  {
    // Get the object information
    ObjInfo oi = this.getInfoFromObj(iXmlElement);
    if (oi == null)
      return null;
    
    // Add all elements
    List msgs = oi.getMessages(IXmlModelMessage.VALID_INFO);
    if (msgs == null)
      return null;
    
    // Add all global messages
    List retList = new ArrayList();
    for (int i = 0; i < msgs.size(); i++)
    {
      IXmlModelMessage msg = (IXmlModelMessage)msgs.get(i);
      // Global messages are the ones with no mapping name.
      if (msg.getMappingName() == null)
        retList.add(msg);
    }
    // An empty filter result becomes null, matching the other per-object getters.
    if (retList.isEmpty())
      return null;
    
    // Done
    IXmlModelMessage[] ret = new IXmlModelMessage[retList.size()];
    retList.toArray(ret);
    return ret;
  }

  /**
   * Get the list of all messages for a given object generated by a mapping.
   * @param iXmlElement the object to get the messages for.
   * @param iMappingName the mapping to get the messages for (null for the content mapping, which has no name).
   * @return the list of messages for this mapping or null if nothing found.
   */
  public IXmlModelMessage[] getMappingElementMessages(IXmlObject iXmlElement, String iMappingName)
  {
    // Get the object information
    ObjInfo oi = this.getInfoFromObj(iXmlElement);
    if (oi == null)
      return null;
    
    // Add all elements
    List msgs = oi.getMessages(IXmlModelMessage.VALID_INFO);
    if (msgs == null)
      return null;
    
    // Add all messages of this mapping
    List retList = new ArrayList();
    for (int i = 0; i < msgs.size(); i++)
    {
      IXmlModelMessage msg = (IXmlModelMessage)msgs.get(i);
      // A null iMappingName matches the messages with no mapping name.
      if (iMappingName == null ? msg.getMappingName() == null : iMappingName.equals(msg.getMappingName()))
        retList.add(msg);
    }
    if (retList.isEmpty())
      return null;
    
    // Done
    IXmlModelMessage[] ret = new IXmlModelMessage[retList.size()];
    retList.toArray(ret);
    return ret;
  }

  /**
   * Check all nodes - owner object must call this function on all registered nodes.
   * @param iValidSupport validation support object.
   */
  protected void checkAllNodes(Object iValidSupport)
  {
    // Check all nodes
    for (int i = 0; i < _elements.size(); i++)
    {
      ObjInfo info = (ObjInfo)_elements.elementAt(i);
      // Entries that hold no object are skipped.
      if (info.getObject() != null)
      {
        // A failing check is logged on that node as a global VALID_ERROR carrying the stack trace
        // text, and the loop goes on to the other nodes.
        try
        {
          info.getObject().checkThisNode(iValidSupport, info);
        }
        catch(Throwable t)
        {
          StringWriter w = new StringWriter();
          t.printStackTrace(new PrintWriter(w));
          info.logMessage(null, IXmlModelMessage.VALID_ERROR, w.toString());
        }
      }
    }
  }

}
