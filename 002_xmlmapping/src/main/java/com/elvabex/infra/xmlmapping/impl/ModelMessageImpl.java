/*
 * Holds one message logged against an object node: the ObjInfo it was logged on, the mapping name,
 * a severity and the text. ObjInfo creates these when a message is logged, filters them by
 * severity and calls dump to print each one as a single line labelled by its kind.
 */
package com.elvabex.infra.xmlmapping.impl;

import com.elvabex.infra.xmlmapping.IXmlModelMessage;
import com.elvabex.infra.xmlmapping.interfaces.IValidityLogger;
import com.elvabex.infra.xmlmapping.interfaces.IXmlObject;

import java.io.PrintWriter;

import org.w3c.dom.Element;

public class ModelMessageImpl implements IXmlModelMessage
	{
		private ObjInfo _oi;
		private String _mapping;
		private int _severity;
		private String _msg;
		
		public ModelMessageImpl(ObjInfo iObjInfo, String iMappingName, int iSeverity, String iMsg)
			{
				_oi = iObjInfo;
				_mapping = iMappingName;
				_severity = iSeverity;
				_msg = iMsg;
			}
			
		public Element getElement() { return null; }
		/**
		 * Reads the object through the owning ObjInfo when called, so it needs the ObjInfo given
		 * to the constructor to be non-null.
		 */
		public IXmlObject getObject() { return _oi.getObject(); }
		public ObjInfo getInfo() { return _oi; }
		public String getMappingName() { return _mapping; }
		public String getMessage() { return _msg; }
		public int getSeverity() { return _severity; }
		
		public void dump(PrintWriter iPrinter)
			{
				// A severity one below ERROR, WARNING or INFO (0, 2 or 4, with the constants at 1,
				// 3 and 5) is printed as an instantiation message, and the constant itself as a
				// validation message; any other value prints nothing.
				switch(_severity)
					{
						case IValidityLogger.ERROR-1:
							iPrinter.println("+ Instanciation Error: "+_msg);
							break;
						case IValidityLogger.ERROR:
							iPrinter.println("+ Validation Error: "+_msg);
							break;
						case IValidityLogger.WARNING-1:
							iPrinter.println("+ Instanciation Warning: "+_msg);
							break;
						case IValidityLogger.WARNING:
							iPrinter.println("+ Validation Warning: "+_msg);
							break;
						case IValidityLogger.INFO-1:
							iPrinter.println("+ Instanciation Info: "+_msg);
							break;
						case IValidityLogger.INFO:
							iPrinter.println("+ Validation Info: "+_msg);
							break;
						default:
					}
			}
	}
