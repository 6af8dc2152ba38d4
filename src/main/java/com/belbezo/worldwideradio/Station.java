/*
 * Holds one radio station's fields and converts them to and from a small XML item document. The
 * string constructor parses an item element through a shared XmlHelper and keeps the source text.
 * The field constructor leaves xml empty, so toXml builds it with an XmlSerializer on its first
 * call and caches the result for every later call.
 */
package com.belbezo.worldwideradio;

import android.util.Log;
import android.util.Xml;

import java.io.StringWriter;

import org.w3c.dom.Element;
import org.xmlpull.v1.XmlSerializer;

public class Station
{
	/**
	 * A single static XmlHelper is shared by every Station instance.
	 */
	private static final XmlHelper xmlHelper = new XmlHelper();

	private String id = "";
	private String name = "";
	private String url = "";
	private String country = "";
	/**
	 * These initial values remain when the string constructor returns early on null or empty
	 * input.
	 */
	private String status = "0";
	private String bitrate = "";
	private String xml = "";
	private boolean user = false;

	public Station(String xml)
	{
		if (xml == null || xml.equals(""))
			return;

		Element itemElem = xmlHelper.parse(xml).getDocumentElement();

		this.id = xmlHelper.getValue(itemElem, "id");
		this.name = xmlHelper.getValue(itemElem, "name");
		this.url = xmlHelper.getValue(itemElem, "url");
		this.country = xmlHelper.getValue(itemElem, "country");
		this.status = xmlHelper.getValue(itemElem, "status");
		this.bitrate = xmlHelper.getValue(itemElem, "bitrate");
		// A missing user element falls back to "false". Boolean.valueOf gives true only for
		// "true", ignoring case.
		this.user = Boolean.valueOf(xmlHelper.getValueOrDefault(itemElem, "user", String.valueOf(false)));
		
		// A bare "kbps" value, with no number in front of it, is replaced by a readable label.
		if(this.bitrate.equals("kbps"))
			this.bitrate = "Unknown bitrate";

		// Keeping the input text lets toXml return it unchanged instead of serializing the fields
		// again.
		this.xml = xml;
	}

	/**
	 * Leaves bitrate and xml empty, so toXml will later serialize an empty bitrate element.
	 */
	public Station(String id, String name, String url, String country, String status, boolean user)
	{
		this.id = id;
		this.name = name;
		this.url = url;
		this.country = country;
		this.status = status;
		this.user = user;
	}

	public String getUrl()
	{
		return url;
	}

	public String getId()
	{
		return id;
	}
	
	public String getCountry()
	{
		return country;
	}

	public String getName()
	{
		return name;
	}

	public String toXml()
	{
		// The empty-string check works as a not-yet-built flag. The serialized text is stored in
		// xml, so serialization happens at most once per object.
		if (this.xml.equals(""))
		{

			XmlSerializer serializer = Xml.newSerializer();
			StringWriter writer = new StringWriter();
			try
			{
				serializer.setOutput(writer);
				// Writes a UTF-8, standalone XML declaration, then the item's children in this
				// order: id, name, url, country, bitrate, status, user.
				serializer.startDocument("UTF-8", true);
				serializer.startTag(null, "item");
				serializer.startTag(null, "id");
				serializer.text(this.id);
				serializer.endTag(null, "id");

				serializer.startTag(null, "name");
				serializer.text(this.name);
				serializer.endTag(null, "name");

				serializer.startTag(null, "url");
				serializer.text(this.url);
				serializer.endTag(null, "url");
				
				serializer.startTag(null, "country");
				serializer.text(this.country);
				serializer.endTag(null, "country");
				
				serializer.startTag(null, "bitrate");
				serializer.text(this.bitrate);
				serializer.endTag(null, "bitrate");

				serializer.startTag(null, "status");
				serializer.text(this.status);
				serializer.endTag(null, "status");

				serializer.startTag(null, "user");
				serializer.text(String.valueOf(this.user));
				serializer.endTag(null, "user");

				serializer.endTag(null, "item");
				serializer.endDocument();
				serializer.flush();
			}
			catch (Exception e)
			{
				// After an exception, whatever the writer holds at that point is still stored in
				// xml and returned.
				Log.e("Exception", "Exception occured in writing XML");
			}

			this.xml = writer.toString();
		}

		return this.xml;
	}
}
