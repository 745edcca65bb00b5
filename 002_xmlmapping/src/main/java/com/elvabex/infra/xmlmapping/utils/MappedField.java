/*
 * Turns a reflected field into a mapping description by reading a naming convention in the field's
 * name. A prefix picks the mapping kind. For attributes, child nodes and collected nodes, the rest
 * of the name carries the cardinality and the XML name. getXmlMapping checks the field's type
 * against its kind, leaves the cardinality parsing to extractMinMaxInfo, and returns null for
 * fields that follow no convention. The result is read through the getters and described by
 * toString.
 */
package com.elvabex.infra.xmlmapping.utils;

import com.elvabex.infra.xmlmapping.interfaces.IXmlObject;

import java.lang.reflect.Field;

public class MappedField
{
	final static private String		CONTENT_FIELD	= "_xmlcontent";
	final static private String		PARENT_FIELD	= "_xmlparent";
	final static private String		ANCESTOR_FIELD	= "_xmlancestor";
	final static private String		ROOT_FIELD		= "_xmlroot";

	// WARNING : the following prefixes are used with a 'startsWith' predicate, 
	// so that they MUST be different of each other !!!
	final static private String		ATTR_PREFIX		= "_xmlattr_";
	final static private String		NODE_PREFIX		= "_xmlnode_";
	final static private String		COLLECT_PREFIX	= "_xmlcollect_";

	/**
	 * Each kind is a distinct power of two, from 1 to 64.
	 */
	final static public int			ATTRIBUTE		= 1;
	final static public int			CHILD_ELT		= 2;
	final static public int			COLLECTED_ELT	= 4;
	final static public int			CONTENT			= 8;
	final static public int			PARENT			= 16;
	final static public int			ROOT			= 32;
	final static public int			ANCESTOR		= 64;

	/**
	 * Set only by getXmlMapping; _name stays null for content, parent, root and ancestor mappings.
	 */
	private Field					_field;
	private int						_type;
	private String					_name;
	/**
	 * Both stay 1 for the kinds whose names carry no cardinality.
	 */
	private int						_minOccurs		= 1;
	private int						_maxOccurs		= 1;

	@Override
	public String toString()
	{
		if( _type == ATTRIBUTE )
		{
			return _field.getName() + ": " + ( _minOccurs == 0 ? "optional" : "required" ) +
				" attribute '" + _name + "' of type " + _field.getType()
				.getName();
		}
		if( _type == CONTENT )
		{
			return _field.getName() + ": HTML content";
		}
		if( _type == PARENT )
		{
			return _field.getName() + ": parent node";
		}
		if( _type == ROOT )
		{
			return _field.getName() + ": root node";
		}
		if( _type == ANCESTOR )
		{
			return _field.getName() + ": ancestor node";
		}
		// Reached only for child and collected nodes, because every other kind returned above and
		// attribute fields cannot be arrays.
		if( _field.getType()
			.isArray() )
		{
			return _field.getName() + ": " +
				( _type == CHILD_ELT ?
					"nodes in child '" + _name + "'" :
					"collected nodes" ) +
				" [" + _minOccurs + "," +
				( _maxOccurs == Integer.MAX_VALUE ? "unbounded" : String.valueOf( _maxOccurs ) ) + "] of type " +
				_field.getType()
					.getComponentType()
					.getName();
		}
		return _field.getName() + ": " + ( _minOccurs == 0 ? "optional" : "required" ) + " " +
			( _type == CHILD_ELT ?
				"node in child '" + _name + "'" :
				"collected node" ) +
			" of type " + _field.getType()
				.getName();
	}

	/**
	 * Parses the part of the name after the prefix into ret. An array field must read prefix, min,
	 * max and name: "_xmlnode_0_unb_item" gives min 0, max Integer.MAX_VALUE and name "item". Any
	 * other field reads prefix, use and name: "_xmlattr_opt_id" gives min 0, max 1 and name "id".
	 * A malformed name throws XmlMappingException, which names the class and the field.
	 */
	private static void extractMinMaxInfo( Field field, String iPrefix, MappedField ret ) throws XmlMappingException
	{
		if( field.getType()
			.isArray() )
		{
			// The search starts right after the prefix, so the prefix's own underscores are not
			// taken as separators.
			int idx1 = field.getName()
				.indexOf( '_', iPrefix.length() );
			if( idx1 < 0 )
				throw new XmlMappingException( "XmlMapping error in field '" +
					field.getDeclaringClass()
						.getName() +
					"/" + field.getName() + "': missing 'minOccurs' part." );
			int idx2 = field.getName()
				.indexOf( '_', idx1 + 1 );
			if( idx2 < 0 )
				throw new XmlMappingException( "XmlMapping error in field '" +
					field.getDeclaringClass()
						.getName() +
					"/" + field.getName() + "': missing 'maxOccurs' part." );
			// Everything after the second separator is the XML name, so the name may itself
			// contain underscores.
			ret._name = field.getName()
				.substring( idx2 + 1 );
			try
			{
				ret._minOccurs = Integer.parseInt( field.getName()
					.substring( iPrefix.length(), idx1 ) );
			}
			catch( Exception e )
			{
				throw new XmlMappingException( "XmlMapping error in field '" +
					field.getDeclaringClass()
						.getName() +
					"/" + field.getName() + "': the 'minOccurs' part is not a number." );
			}
			String max = field.getName()
				.substring( idx1 + 1, idx2 );
			// Any prefix of "unbounded" is accepted, including an empty part between two adjacent
			// underscores.
			if( "unbounded".startsWith( max ) )
			{
				ret._maxOccurs = Integer.MAX_VALUE;
			}
			else
			{
				try
				{
					ret._maxOccurs = Integer.parseInt( max );
				}
				catch( Exception e )
				{
					throw new XmlMappingException( "XmlMapping error in field '" +
						field.getDeclaringClass()
							.getName() +
						"/" + field.getName() + "': the 'maxOccurs' part is not a number, nor 'unbounded'." );
				}
			}
		}
		else
		{
			int idx = field.getName()
				.indexOf( '_', iPrefix.length() );
			if( idx < 0 )
				throw new XmlMappingException( "XmlMapping error in field '" +
					field.getDeclaringClass()
						.getName() +
					"/" + field.getName() + "': no 'use' part (required|optional)." );
			ret._name = field.getName()
				.substring( idx + 1 );
			ret._maxOccurs = 1;
			String use = field.getName()
				.substring( iPrefix.length(), idx );
			// Use parts match by prefix: "r", "req" or "required" give 1, and "opt" gives 0. An
			// empty use part matches "required", because that test comes first.
			if( "required".startsWith( use ) )
			{
				ret._minOccurs = 1;
			}
			else if( "optional".startsWith( use ) )
			{
				ret._minOccurs = 0;
			}
			else
			{
				throw new XmlMappingException( "XmlMapping error in field '" +
					field.getDeclaringClass()
						.getName() +
					"/" + field.getName() + "': 'use' part not in (required|optional)." );
			}
		}
	}

	/**
	 * Tests the three prefixes first and then the exact names, in this order; the first match
	 * wins. Throws XmlMappingException when a recognized name has a type its kind forbids, and
	 * returns null when the name matches no convention.
	 */
	protected static MappedField getXmlMapping( Field field ) throws XmlMappingException
	{
		if( field.getName()
			.startsWith( ATTR_PREFIX ) )
		{
			// Attribute fields must be scalar, so they only ever take the use-and-name branch of
			// extractMinMaxInfo.
			if( field.getType()
				.isArray() )
			{
				throw new XmlMappingException( "XmlMapping error in field '" +
					field.getDeclaringClass()
						.getName() +
					"/" + field.getName() + "': mapping to an xmlattr involves the field type is not an array." );
			}
			MappedField ret = new MappedField();
			ret._field = field;
			ret._type = ATTRIBUTE;
			extractMinMaxInfo( field, ATTR_PREFIX, ret );
			return ret;
		}
		else if( field.getName()
			.startsWith( NODE_PREFIX ) )
		{
			MappedField ret = new MappedField();
			ret._field = field;
			ret._type = CHILD_ELT;
			extractMinMaxInfo( field, NODE_PREFIX, ret );
			return ret;
		}
		else if( field.getName()
			.startsWith( COLLECT_PREFIX ) )
		{
			MappedField ret = new MappedField();
			ret._field = field;
			ret._type = COLLECTED_ELT;
			extractMinMaxInfo( field, COLLECT_PREFIX, ret );
			return ret;
		}
		else if( field.getName()
			.equals( CONTENT_FIELD ) )
		{
			if( field.getType() != String.class )
			{
				throw new XmlMappingException( "XmlMapping error in field '" +
					field.getDeclaringClass()
						.getName() +
					"/" + field.getName() + "': xmlcontent field has to be of type String." );
			}
			MappedField ret = new MappedField();
			ret._field = field;
			ret._type = CONTENT;
			return ret;
		}
		else if( field.getName()
			.startsWith( ANCESTOR_FIELD ) )
		{
			// The ancestor kind is matched by prefix, so any name beginning with "_xmlancestor"
			// maps here, and its type is not checked.
			MappedField ret = new MappedField();
			ret._field = field;
			ret._type = ANCESTOR;
			return ret;
		}
		else if( field.getName()
			.equals( PARENT_FIELD ) )
		{
			// Parent and root fields must be typed as IXmlObject or a subtype of it.
			if( !IXmlObject.class.isAssignableFrom( field.getType() ) )
			{
				throw new XmlMappingException( "XmlMapping error in field '" +
					field.getDeclaringClass()
						.getName() +
					"/" + field.getName() + "': xmlparent field should necessarily be a subclass of IXmlObject." );
			}
			MappedField ret = new MappedField();
			ret._field = field;
			ret._type = PARENT;
			return ret;
		}
		else if( field.getName()
			.equals( ROOT_FIELD ) )
		{
			if( !IXmlObject.class.isAssignableFrom( field.getType() ) )
			{
				throw new XmlMappingException( "XmlMapping error in field '" +
					field.getDeclaringClass()
						.getName() +
					"/" + field.getName() + "': xmlroot field should necessarily be a subclass of IXmlObject." );
			}
			MappedField ret = new MappedField();
			ret._field = field;
			ret._type = ROOT;
			return ret;
		}
		else
		{
			return null;
		}
	}

	public int getMappingType()
	{
		return _type;
	}

	public String getName()
	{
		return _name;
	}

	public Field getField()
	{
		return _field;
	}

	/**
	 * For an array field this is the element type, e.g. String for a String[] field.
	 */
	public Class getBaseClass()
	{
		return _field.getType()
			.isArray() ? _field.getType()
				.getComponentType() : _field.getType();
	}

	/**
	 * True for required scalars and for arrays whose minimum is 1 or more.
	 */
	public boolean isUseRequired()
	{
		return _minOccurs > 0;
	}

	public int getMinOccurs()
	{
		return _minOccurs;
	}

	public int getMaxOccurs()
	{
		return _maxOccurs;
	}

}
