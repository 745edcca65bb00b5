/*
 * Root element holding the shop's name, an open flag, items of any IItem kind, an optional motto
 * and a note collection. Its own node check logs nothing.
 */
package com.elvabex.infra.xmlmapping.sample.shop;

import com.elvabex.infra.xmlmapping.interfaces.IValidityLogger;
import com.elvabex.infra.xmlmapping.interfaces.IXmlObject;
import com.elvabex.infra.xmlmapping.sample.common.Note;

/** Root of the sample model. */
public class Shop implements IXmlObject {
	public String _xmlattr_req_Name;
	public boolean _xmlattr_opt_Open;
	public IItem[] _xmlnode_0_unb_Items;
	public Note _xmlnode_opt_Motto;
	public Note[] _xmlcollect_0_unb_Notes;

	public void checkThisNode(Object iNode, IValidityLogger iLogger) {
	}
}
