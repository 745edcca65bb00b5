package com.elvabex.infra.xmlmapping.sample.common;

import com.elvabex.infra.xmlmapping.interfaces.IValidityLogger;
import com.elvabex.infra.xmlmapping.interfaces.IXmlObject;

/** Element with text content, in the imported package. */
public class Note implements IXmlObject {
	public String _xmlcontent;

	public void checkThisNode(Object iNode, IValidityLogger iLogger) {
	}
}
