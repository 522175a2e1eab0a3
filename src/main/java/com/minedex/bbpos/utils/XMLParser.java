/*
 * Declares an empty class whose only member is a no-argument constructor.
 */
package com.minedex.bbpos.utils;

public class XMLParser
{
	public XMLParser()
	{
	}
}
