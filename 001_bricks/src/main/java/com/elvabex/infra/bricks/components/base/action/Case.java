/*
 * Pairs a required name with one action from the Action group; only the name can be read here, and
 * checkThisNode adds no validation rule.
 */
package com.elvabex.infra.bricks.components.base.action;

import com.elvabex.infra.xmlmapping.interfaces.IValidityLogger;
import com.elvabex.infra.xmlmapping.interfaces.IXmlObject;

public class Case implements IXmlObject
{										//  <Case>
	private java.lang.String _xmlattr_req_Name;							// 	 Name 				: REQ_ATTR
	protected IAction _xmlcollect_req_Action;     					//   Action : SUBS_GROUP

	public String getName() { return _xmlattr_req_Name; }

	public void checkThisNode(Object validSupport, IValidityLogger errors) {}
}
