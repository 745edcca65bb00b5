package com.elvabex.infra.xmlmapping.interfaces;

/**
 * To be implemented by a class that has XML mapping (optional but enable consistency checking).
 */
public interface IXmlObject
	{
		/**
		 * Checks that the node is consistent.
		 * @param iValidSupport validation support object, as handed to checkAllNodes.
		 * @param iLogger the logger receiving validation messages.
		 */
		public void checkThisNode(Object iValidSupport, IValidityLogger iLogger);
	}
