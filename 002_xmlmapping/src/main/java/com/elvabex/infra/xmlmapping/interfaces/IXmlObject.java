package com.elvabex.infra.xmlmapping.interfaces;

/**
 * To be implemented by a class that has XML mapping (optional but enable consistency checking).
 */
public interface IXmlObject
	{
		/**
		 * Checks that the node is consistent.
		 * @param iNode the node from which this object was created.
		 * @param iLogger the logger receiving validation messages.
		 */
		public void checkThisNode(Object iNode, IValidityLogger iLogger);
	}
