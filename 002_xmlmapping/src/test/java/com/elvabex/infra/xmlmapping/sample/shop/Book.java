package com.elvabex.infra.xmlmapping.sample.shop;

public class Book extends Article {
	public int _xmlattr_opt_Pages;
	/** A type that the instantiators do not convert. */
	public double _xmlattr_opt_Weight;
}
