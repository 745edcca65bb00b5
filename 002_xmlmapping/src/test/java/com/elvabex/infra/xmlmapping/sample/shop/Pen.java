/*
 * Pen item that adds an optional color to the article fields.
 */
package com.elvabex.infra.xmlmapping.sample.shop;

public class Pen extends Article {
	public String _xmlattr_opt_Color;
}
