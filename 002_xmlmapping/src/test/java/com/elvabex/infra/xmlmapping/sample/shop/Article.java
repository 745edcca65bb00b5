/*
 * Abstract base for the shop's items, carrying a name, an optional price and size, and links to
 * the enclosing node and the Shop root. Its check warns on negative prices.
 */
package com.elvabex.infra.xmlmapping.sample.shop;

import com.elvabex.infra.xmlmapping.interfaces.IValidityLogger;
import com.elvabex.infra.xmlmapping.interfaces.IXmlObject;
import com.elvabex.infra.xmlmapping.sample.common.Size;

/** Abstract base of the items. */
public abstract class Article implements IItem {
	public String _xmlattr_req_Name;
	public int _xmlattr_opt_Price;
	public Size _xmlattr_opt_Size;
	public IXmlObject _xmlparent;
	public Shop _xmlroot;
	public Shop _xmlancestor;

	public void checkThisNode(Object iNode, IValidityLogger iLogger) {
		// An unset price stays 0 and passes; a price of -1 logs a warning on Price.
		if (_xmlattr_opt_Price < 0) iLogger.logMessage(this, "Price", IValidityLogger.WARNING, "Negative price.");
	}
}
