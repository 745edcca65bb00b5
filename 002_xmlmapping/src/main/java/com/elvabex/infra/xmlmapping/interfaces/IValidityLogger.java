/*
 * Receives messages by severity, with lower numbers more severe; each constant minus one marks an
 * instantiation message.
 */
package com.elvabex.infra.xmlmapping.interfaces;

public interface IValidityLogger
	{
		public static final int ERROR = 1;
		public static final int WARNING = 3;
		public static final int INFO = 5;
		
		public void logMessage(IXmlObject iFromNode, String iMappingName, int iSeverity, String iMessage);
	}
