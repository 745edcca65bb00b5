/*
 * Treats a class's static fields of its own type as the items of an enumeration, and looks them up
 * by name, by position or by the identity of the value. Each public lookup goes through getItems.
 * On the first call for a class, getItems scans the class with reflection and caches the resulting
 * field array in a shared table. Positions therefore follow the order getDeclaredFields returned
 * on that first scan. Reflection failures are turned into null.
 */
package com.elvabex.infra.xmlmapping.utils;

import com.elvabex.infra.xmlmapping.interfaces.IEnumeration;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Hashtable;
import java.util.Vector;

public class EnumHelper
{
	// cache of the static enumeration fields per enumeration class
	private static Hashtable	_class2Fields	= new Hashtable();
	
	/**
	 * Counts the static fields whose declared type is exactly the given class, so a class with
	 * none gives 0.
	 */
	public static int getNbOfItems( Class iEnumClass )
	{
		return getItems( iEnumClass ).length;
	}
	
	public static IEnumeration getItem( Class iEnumClass, String iName )
	{
		Field[] elements = getItems( iEnumClass );
		
		// A name that matches no item falls through to null.
		for( int i = 0; i < elements.length; ++i )
		{
			if( elements[i].getName()
				.equals( iName ) )
			{
				try
				{
					// The field is static, so get is called with a null receiver.
					return (IEnumeration)elements[i].get( null );
				}
				catch( Exception e )
				{
					System.out.println( "Enum Error:" );
					e.printStackTrace();
					return null;
				}
			}
		}
		return null;
	}
	
	public static IEnumeration getItem( Class iEnumClass, int iIndex )
	{
		Field[] elements = getItems( iEnumClass );
		
		// A position past the end gives null rather than an exception.
		if( iIndex >= elements.length )
			return null;
		
		try
		{
			return (IEnumeration)elements[iIndex].get( null );
		}
		catch( Exception e )
		{
			System.out.println( "Enum Error:" );
			e.printStackTrace();
			return null;
		}
	}

	public static String getItemName( Class iEnumClass, int iIndex )
	{
		Field[] elements = getItems( iEnumClass );
		
		if( iIndex >= elements.length )
			return null;

		return elements[iIndex].getName();
	}

	public static String getItemName( Object iEnumValue )
	{
		Field[] elements = getItems( iEnumValue.getClass() );
		
		for( int i = 0; i < elements.length; ++i )
		{
			try
			{
				// Values are compared by reference, so only the instance stored in a static field
				// is found; an equal but distinct object yields null.
				if( iEnumValue == elements[i].get( null ) )
				{
					return elements[i].getName();
				}
			}
			catch( Exception e )
			{
				continue;
			}
		}
		return null;
	}

	private static Field[] getItems( Class iEnumClass )
	{
		Field[] elements = (Field[])_class2Fields.get( iEnumClass );
		if( null == elements )
		{
			// the enumeration items are the static fields of the enumeration's own type
			Vector elementFields = new Vector();
			Field[] fields = iEnumClass.getDeclaredFields();
			for( int i = 0; i < fields.length; ++i )
			{
				// The type must equal the class exactly, so a static field typed as a subclass or
				// supertype is not an item.
				if( ( fields[i].getModifiers() & Modifier.STATIC ) != 0 &&
					fields[i].getType()
					.equals( iEnumClass ) )
				{
					elementFields.addElement( fields[i] );
				}
			}
			elements = new Field[elementFields.size()];
			elementFields.copyInto( elements );
			_class2Fields.put( iEnumClass, elements );
		}
		return elements;
	}

}
