/*
 * Parses a whole string into a DOM Document and reads element text by tag name. parse wraps every
 * parser failure in an unchecked IllegalArgumentException rather than returning null.
 */
package com.belbezo.worldwideradio;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads the small XML records that Station stores in the preferences.
 */
public class XmlHelper
{
	public Document parse(String xml)
	{
		try
		{
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml)));
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException("Not a readable XML record", e);
		}
	}

	/**
	 * The text of the first child element named tag, or "" when there is none.
	 */
	public String getValue(Element element, String tag)
	{
		return getValueOrDefault(element, tag, "");
	}

	public String getValueOrDefault(Element element, String tag, String defaultValue)
	{
		// getElementsByTagName searches all descendants in document order, not only direct
		// children, so a nested element with the same tag can match first.
		NodeList nodes = element.getElementsByTagName(tag);

		// An element that exists but is empty gives "" rather than defaultValue.
		if (nodes.getLength() == 0)
			return defaultValue;

		// getTextContent joins the text of every descendant of the matched element.
		return nodes.item(0).getTextContent();
	}
}
