/*
 * Named bean source: beans are indexed by name in a lazily built map, and the three lookup methods
 * find a name there and return null when it is absent. checkThisNode builds that map first, then
 * rescans the beans on its own to log each duplicate name.
 */
package com.elvabex.infra.bricks.components.base.binding;

import com.elvabex.infra.bricks.components.interfaces.IBeanProvider;
import com.elvabex.infra.xmlmapping.interfaces.IValidityLogger;
import com.elvabex.infra.xmlmapping.interfaces.IXmlObject;

import java.lang.reflect.Type;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

public class JavaBeans implements IXmlObject, IDataSource
{
		private Bean[] _xmlcollect_1_unb_Beans; 						// <Bean> : 1..n

		/**
		 * Built once by init; when a name repeats, the later bean overwrites the earlier one, so
		 * lookups see the last bean with that name.
		 */
		private HashMap<String,Bean> _name2Bean;

		public void checkThisNode(Object validSupport, IValidityLogger errors)
		{
			init();
			if (_xmlcollect_1_unb_Beans != null)
			{
				HashMap<String,Bean> name2Bean = new HashMap<String,Bean>();
				for (int i=0; i<_xmlcollect_1_unb_Beans.length; i++)
				{
					// Null beans and beans without a name are passed over by this duplicate check.
					if ( (_xmlcollect_1_unb_Beans[i] == null) ||
						 (_xmlcollect_1_unb_Beans[i].getName() == null) )
							continue;

					// Example: names a, b, a log one error for the second a, while the lookup map
					// keeps that second a.
					if (name2Bean.get(_xmlcollect_1_unb_Beans[i].getName()) != null)
						errors.logMessage(_xmlcollect_1_unb_Beans[i], "Beans",
								IValidityLogger.ERROR, "More than one bean with name '"
								+ _xmlcollect_1_unb_Beans[i].getName()+"'.");
					else
						name2Bean.put(_xmlcollect_1_unb_Beans[i].getName(), _xmlcollect_1_unb_Beans[i]);
				}
			}
		}

		private void init()
		{
			// Guarded so repeated calls keep the first map.
			if (_name2Bean == null)
			{
				_name2Bean = new HashMap<String,Bean>();
				if (_xmlcollect_1_unb_Beans != null)
					for (int i=0; i<_xmlcollect_1_unb_Beans.length; i++)
						_name2Bean.put(_xmlcollect_1_unb_Beans[i].getName(), _xmlcollect_1_unb_Beans[i]);
			}
		}

		@Override
		public Class getBeanType(String name) throws IBeanProvider.UnresolvedBeanError
		{
			// Builds the map on first use if validation has not already done so.
			if (_name2Bean == null)
				init();

			Bean bean = _name2Bean.get(name);
			// An unknown name yields null rather than an UnresolvedBeanError.
			return bean == null ? null : bean.getType();
		}

		@Override
		public Type getBeanGenericType(String name) throws IBeanProvider.UnresolvedBeanError
		{
			if (_name2Bean == null)
				init();

			Bean bean = _name2Bean.get(name);
			return bean == null ? null : bean.getGenericType();
		}

		@Override
		public Object getBeanValue(HttpServletRequest request, String name) throws Exception
		{
			if (_name2Bean == null)
				init();

			Bean bean = _name2Bean.get(name);
			// The bean computes its value from this request.
			return bean == null ? null : bean.getObject(request);
		}
}
