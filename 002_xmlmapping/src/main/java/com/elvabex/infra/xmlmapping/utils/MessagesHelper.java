package com.elvabex.infra.xmlmapping.utils;

import java.util.Locale;
import java.util.ResourceBundle;

import org.w3c.dom.Element;

public class MessagesHelper
{
	/**
	 * Looks the key up in the resource bundle named after each class, from iComponentClass up to
	 * but excluding Object, so an entry in a subclass overrides its superclass. A missing bundle
	 * or key moves the search on, and iDefault is returned when no class defines the key.
	 */
	private static String getMessage( Locale iLocale, Class iComponentClass, String iKey, String iDefault )
	{
		// navigate to parent component class
		for( Class c = iComponentClass; c != null && c != Object.class; c = c.getSuperclass() )
		{
			try
			{
				ResourceBundle rb = ResourceBundle.getBundle( c.getName(), iLocale );
				String msg = rb.getString( iKey );
				if( msg == null )
					continue;
				return msg;
			}
			catch( Exception ex )
			{
				continue;
			}
		}
		return iDefault;
	}

	/**
	 * builds the display name of an element from its class "InstName" pattern,
	 * where each %attr% is replaced by the element's attribute value.
	 */
	public static String getElementName( Locale iLocale, Element iElement )
	{
		Class c = null;
		try
		{
			// The element's class name is its namespace URI followed by its local name, so
			// namespace "a.b" and element "Table" give class a.b.Table.
			c = Class.forName( iElement.getNamespaceURI() + "." + iElement.getLocalName() );
		}
		catch( ClassNotFoundException e )
		{
			// do nothing yet, c is null
		}
		String instName = ( c == null ? null : getMessage( iLocale, c, "InstName", null ) );
		if( instName != null )
		{
			StringBuffer sb = new StringBuffer();
			int curIdx = 0;
			while( true )
			{
				int idx1 = instName.indexOf( '%', curIdx );
				// Only a closed %name% pair is substituted. Text after the last pair, including a
				// lone '%', is copied as is. For example, "Table %id%" with id="T1" gives "Table
				// T1".
				int idx2 = ( idx1 < 0 ? -1 : instName.indexOf( '%', idx1 + 1 ) );
				if( idx2 < 0 )
				{
					sb.append( instName.substring( curIdx ) );
					return sb.toString();
				}
				String mappingName = instName.substring( idx1 + 1, idx2 );
				String val = iElement.getAttribute( mappingName );
				// DOM returns an empty string for a missing attribute, so an empty attribute and a
				// missing one both count as absent.
				if( val != null && val.length() == 0 )
				{
					val = null;
				}
				// One unresolvable placeholder drops the whole pattern and falls back to the
				// component name, never to a partly filled name.
				if( val == null )
					break;
				sb.append( instName.substring( curIdx, idx1 ) );
				sb.append( val );
				curIdx = idx2 + 1;
			}
		}
		// A tag with no class is named by its local name.
		if( c == null )
			return iElement.getLocalName();
		return getComponentName( iLocale, c );
	}

	/**
	 * builds the display name of an object from its class "InstName" pattern,
	 * where each %attr% is replaced by the value of the mapped attribute field.
	 */
	public static String getInstanceName( Locale iLocale, Object iObj )
	{
		String instName = getMessage( iLocale, iObj.getClass(), "InstName", null );
		if( instName != null )
		{
			XmlMappings mappings = XmlMappings.getMappings( iObj.getClass(), true );
			StringBuffer sb = new StringBuffer();
			int curIdx = 0;
			while( true )
			{
				int idx1 = instName.indexOf( '%', curIdx );
				int idx2 = ( idx1 < 0 ? -1 : instName.indexOf( '%', idx1 + 1 ) );
				if( idx2 < 0 )
				{
					sb.append( instName.substring( curIdx ) );
					return sb.toString();
				}
				String mappingName = instName.substring( idx1 + 1, idx2 );
				// A placeholder names the XML attribute of a mapped field, not the Java field
				// name.
				MappedField mapping = mappings.getMappingByNameAndType( mappingName, MappedField.ATTRIBUTE );
				if( mapping == null )
					break;
				Object val = null;
				try
				{
					val = mapping.getField()
						.get( iObj );
				}
				catch( Exception e )
				{
					// nothing to add
				}
				if( val == null )
					break;
				sb.append( instName.substring( curIdx, idx1 ) );
				sb.append( String.valueOf( val ) );
				curIdx = idx2 + 1;
			}
		}
		return getComponentName( iLocale, iObj.getClass() );
	}

	/**
	 * get the component name
	 */
	public static String getComponentName( Locale iLocale, Class iComponentClass )
	{
		String name = getMessage( iLocale, iComponentClass, "Name", null );
		if( name != null )
			return name;
		// Without a "Name" entry the unqualified class name is used, so "a.b.Table" gives "Table".
		int idx = iComponentClass.getName()
			.lastIndexOf( '.' );
		if( idx >= 0 )
		{
			return iComponentClass.getName()
				.substring( idx + 1 );
		}
		return iComponentClass.getName();
	}

	/**
	 * get the component details
	 */
	public static String getComponentDetails( Locale iLocale, Class iComponentClass )
	{
		return getMessage( iLocale, iComponentClass, "Details", null );
	}

	/**
	 * get the attribute name
	 */
	public static String getAttributeName( Locale iLocale, Class iComponentClass, String iAttribute )
	{
		return getMessage( iLocale, iComponentClass, iAttribute + ".Name", iAttribute );
	}

	/**
	 * get the attribute details
	 */
	public static String getAttributeDetails( Locale iLocale, Class iComponentClass, String iAttribute )
	{
		return getMessage( iLocale, iComponentClass, iAttribute + ".Details", null );
	}

}
