package com.elvabex.infra.bricks.util;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ReflectionHelper 
{	
	/**
	 * Reduces a reflective Type to a Class. List<String> gives List, and String[] gives String[].
	 * Type variables and wildcards give null.
	 */
	public static Class type2Class(Type iType)
	{
		if (iType instanceof Class)
			return (Class)iType;
		
		if (iType instanceof ParameterizedType)
			return (Class)((ParameterizedType)iType).getRawType();
		
		if (iType instanceof GenericArrayType) 
		{
	      Type componentType = ((GenericArrayType)iType).getGenericComponentType();
	      Class componentClass = type2Class(componentType);
	      // An empty array is built only to obtain the array class. For example, List<String>[]
	      // gives List[].class.
	      return Array.newInstance(componentClass, 0).getClass();
	    }

	    return null;
	}

	/**
	 * Convert primitive classes to their associated object equivalent class.
	 * 
	 * @param iClass a Class. This paramter cannot be null.
	 * 
	 * @return iClass itself if it is not primitive, the associated non primitive class,
	 * or null if no equivalent is known.
	 */
	public static Class getNonPrimitiveClass(Class iClass) 
	{
		// Primitives not listed below yield null.
		if (! iClass.isPrimitive())
			return iClass;
		if (iClass == int.class)
			return Integer.class;
		if (iClass == boolean.class)
			return Boolean.class;
		if (iClass == double.class)
			return Double.class;
		if (iClass == float.class)
			return Float.class;
		if (iClass == short.class)
			return Short.class;
		if (iClass == byte.class)
			return Byte.class;
		if (iClass == long.class)
			return Long.class;
		if (iClass == char.class)
			return Character.class;
		
		return null;
	}
	/**
	 * Returns <em>true</em> if parameters iClass1 and iClass2 correspond to ineroperable classes. 
	 * i.e. iClass2 can be assigned to iClass1, or both are integer-like classes.
	 * 
	 * @param iClass1 a Class.
	 * @param iClass2 a Class.
	 * 
	 * @return <em>true</em> if iClass2 can be assigned to iClass1. <em>false</em>
	 * otherwise, or if one of the classes is null.
	 */
	public static boolean isAssignable(Class iClass1, Class iClass2) 
	{
		if ( (iClass1 == null) || (iClass2 == null) )
			return false;
	
		// Integer-like classes (int, short, long and their wrappers) match in both directions,
		// even when narrowing, such as long into Short.
		if (isIntegerLike(iClass1) && isIntegerLike(iClass2))
			return true;
	
		// Boxing is needed because Class.isAssignableFrom never relates a primitive to its
		// wrapper, for example int and Integer.
		iClass1 = getNonPrimitiveClass(iClass1);
		iClass2 = getNonPrimitiveClass(iClass2);
	
		return iClass1.isAssignableFrom(iClass2);
	}

	/**
	 * Search the most compatible super class or interface for a set of classes
	 * provided as parameter.
	 * 
	 * @param iClasses a Class array.
	 * 
	 * @return the first super class or interface that can be applied to all classes of the classe array
	 *  passed in parameter.
	 */
	public static Class getBestCompatibleClass(Class[] iClasses) 
	{
		if (iClasses == null)
			return null;

		if (iClasses.length == 0)
			return Object.class;

		// Climbs the superclass chain of the first class until it accepts every other class. For
		// example, {Integer, Long} climbs from Integer to Number. c only widens, so earlier
		// matches stay valid.
		Class c = iClasses[0];
		if (c == Object.class)
			return Object.class;
		for (int i = 1; i < iClasses.length; i++) 
		{
			while (!c.isAssignableFrom(iClasses[i])) 
			{
				c = c.getSuperclass();
				// an interface or a primitive has no superclass
				if (c == null || c == Object.class)
					return Object.class;
			}
		}
		return c;
	}

	public static Class getVectorElementClass(Type iType)
	{
		Type t = getVectorElementType(iType);
		if (t == null)
			return null;
		
		return type2Class(t);
	}
	
	public static Type getVectorElementType(Type iType)
	{
		if (iType instanceof Class)
		{
			Class c = (Class)iType;
			
			if (c.isArray())
				return c.getComponentType();
			
			// A raw List carries no element type, so Object is reported.
			if (List.class.isAssignableFrom(c))
				return Object.class;
					
			return null;
		}
		else if (iType instanceof ParameterizedType)
		{
			ParameterizedType t = (ParameterizedType)iType;
			Class c = (Class) t.getRawType();
			
			if (c.isArray())
				return c.getComponentType();
			
			// For List<X> this gives X, which may itself be a ParameterizedType or a type
			// variable.
			if (List.class.isAssignableFrom(c))
				return t.getActualTypeArguments()[0];
					
			return null;
		}
		else if (iType instanceof GenericArrayType) 
		{
	      return ((GenericArrayType)iType).getGenericComponentType();
	    }

	    return null;
	}
	
	public static boolean isVector(Type iType)
	{
		// False for List<T> with an unresolved type variable, because type2Class returns null for
		// it.
		return getVectorElementClass(iType) != null;
	}
	
	/**
	 * Convert a vector represented as an array or as a List in a List.
	 * @param iVector an object representing a vector i.e. either a List instance or an array instance.
	 * @return A list instance or null in if iVector does not support this behaviour.
	 */
	public static List obj2List(Object iVector) 
	{
		if (iVector == null)
			return null;

		// Arrays are copied into a new ArrayList, with primitives boxed by Array.get. A List is
		// returned as is, so changes to the result reach the caller's list.
		if (iVector.getClass().isArray()) 
		{
			int len = Array.getLength(iVector);
			ArrayList ret = new ArrayList(len);
			for (int i = 0; i < len; i++)
				ret.add(Array.get(iVector, i));
			return ret;
		}

		if (iVector instanceof List)
			return (List) iVector;

		return null;
	}

	/**
	 * Convert a array represented as an List in one of its possible Java
	 * implementation.
	 * 
	 * @param iList
	 *            a List instance
	 * @param iTarget
	 *            a the targeted classe to get the vector in
	 * @return An array or List instance or null in if iTarget does not support this
	 *         behaviour.
	 */
	public static Object vect2obj(List iList, Class iTarget) 
	{
		if (iList == null)
			return null;

		// iTarget must not be null. Array.set unboxes into primitive arrays and throws
		// IllegalArgumentException on an incompatible element.
		if (iTarget.isArray()) 
		{
			Object ret = Array.newInstance(iTarget.getComponentType(), iList
					.size());
			for (int i = 0; i < iList.size(); i++)
				Array.set(ret, i, iList.get(i));
			return ret;
		}

		if (List.class.isAssignableFrom(iTarget)) 
		{

			// An exact class match or plain List returns the input itself, not a copy.
			if ((iTarget == iList.getClass()) || (iTarget == List.class)) 
			{

				// list is already the correct type
				return iList;
			} 
			else 
			{

				try {
					// Other List targets are created through their no-argument constructor and
					// filled. If that fails, the stack trace is printed and null is returned.
					List ret = (List) iTarget.newInstance();
					ret.addAll(iList);
					return ret;
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
				return null;
			}

		}

		return null;
	}
	
	
	/**
	 * Convert a vector represented as an array or as a List in an array.
	 * @param iVector an object representing a vector i.e. either a List instance or an array instance.
	 * @return An array instance or null in if iVector does not support this behaviour.
	 */
	public static Object obj2Array(Object iVector) 
	{
		if (iVector == null)
			return null;

		// An array is returned unchanged, even a primitive one. A List becomes a new Object[].
		if (iVector.getClass().isArray()) 
		{
			return iVector;
		}
		
		if (iVector instanceof List)
			return ((List) iVector).toArray();
		
		return null;
	}
	

	/**
	 * Convert an array in one of its possible Java
	 * implementation.
	 * 
	 * @param iArray
	 *            an array instance
	 * @param iTarget
	 *            a the targeted classe to get the array in
	 * @return An array or List instance or null in if iTarget does not support this
	 *         behaviour.
	 */
	public static Object array2obj(Object iArray, Class iTarget) 
	{
		if (iArray == null)
			return null;

		// iArray must be an array, otherwise Array.getLength throws IllegalArgumentException.
		int l = Array.getLength(iArray);
		
		if (iTarget.isArray()) 
		{
			if (iArray.getClass() == iTarget) {

				// nothing to do... already good instance
				return iArray;
			} 
			else 
			{
				Object ret = Array.newInstance(iTarget.getComponentType(), l);
				// System.arraycopy needs compatible component types. For example, int[] to
				// Integer[] throws ArrayStoreException, as does Object[] to String[] holding a
				// non-String.
				System.arraycopy(iArray, 0, ret, 0, l);
				return ret;
			}
		}


		if (List.class.isAssignableFrom(iTarget)) 
		{
			try
			{
				List ret = (List) iTarget.newInstance();
				for (int i = 0; i < l; i++)
					ret.add(Array.get(iArray, i));
				return ret;
			}
			catch (InstantiationException e) 
			{
				e.printStackTrace();
			} catch (IllegalAccessException e) 
			{
				e.printStackTrace();
			}
			return null;
		}

		return null;
	}
	
	/**
	 * Indicates if a Class is the String Class.
	 * @param iClass a Java Class.
	 * @return true is String is the given Class, false otherwise.
	 */
	public static boolean isString(Class iClass)
	{
		return (iClass == String.class);
	}
	
	public static boolean isIntegerLike(Class iClass) 
	{
		// byte is not counted, although getNonPrimitiveClass maps it.
		return 
				( (iClass == int.class) || (iClass == Integer.class) ||
				  (iClass == short.class) || (iClass == Short.class) ||
				  (iClass == long.class) || (iClass == Long.class) );
	}

	public static boolean isBoolean(Class iClass) 
	{
		return 
				( (iClass == boolean.class) || (iClass == Boolean.class) );
	}

	public static boolean isDate(Class iClass) 
	{
		return 
				( (iClass == Date.class) || (iClass == Calendar.class)  );
	}
	
	/**
	 * A raw conversion on a String. Do not use any formatter.
	 *   
	 * @param iValue the string to be converted
	 * @param target the targeted class
	 * @return the converted object, or iValue itself if the conversion is not supported.
	 */
	public static Object parse2Type(String iValue, Class target)
	{
		if(iValue == null)
			return null;
		
		// Numeric targets throw NumberFormatException on text that does not parse, for example "
		// 12" with a leading space.
		if ((target == int.class) || (target == Integer.class))
			return new Integer(iValue);
		
		if ((target == short.class) || (target == Short.class))
			return new Short(iValue);
		
		if ((target == long.class) || (target == Long.class))
			return new Long(iValue);
					
		// Only "true", in any case, gives true. Anything else, such as "yes", gives false.
		if ((target == boolean.class) || (target == Boolean.class) )
			return "true".equalsIgnoreCase(iValue);
		
		if (target == String.class)
			return iValue;
		
		// Unsupported targets, including Date, get the string back unchanged.
		return iValue;
	}
	
	/**
	 * Convert a Date or a Calendar to a Date.
	 * 
	 * @param iValue a Date or a Calendar
	 * @return the equivalent Date or null (if iValue is not a Data nor a Calendar)
	 */
	public static Date obj2Date(Object iValue)
	{
		if(iValue == null)
			return null;
		
		if(iValue instanceof Date)
			return (Date)iValue;
		
		if(iValue instanceof Calendar)
			return ((Calendar)iValue).getTime();
		
		return null;
	}
	
	/**
	 * Convert the Date passed in parameter to an instance whose class is the one give in parameter.
	 * @param iDate the date to be converted
	 * @param iTarget a representation of a Date. It can be either java.util.Calendar or java.util.Date.
	 * @return an equivalent instance of the class passed in parameter or null if this class cannot be
	 * converted.
	 */
	public static Object date2Obj(Date iDate, Class iTarget)
	{
		if(iDate == null)
			return null;
		
		// The same Date instance is returned, not a copy.
		if(iTarget == Date.class)
			return iDate;
		
		if(iTarget == Calendar.class)
		{
			// Each call builds a fresh Calendar in the default time zone and locale.
			Calendar cal = Calendar.getInstance();
			cal.setTime(iDate);
			return cal;
		}
		
		return null;
	}
}
