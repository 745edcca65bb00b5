package com.elvabex.infra.xmlmapping;

/**
 * Declares a public class that has no fields, constructors or methods.
 */
public class TestJAXP
{
}
