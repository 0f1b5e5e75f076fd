package com.altefen.android.icliclavorosmart.model;

/**
 * Shared constants and helpers for XML parsing. A null NAMESPACE means tags are matched without
 * any namespace.
 */
public class XMLParser {
	
	protected static final String NAMESPACE = null; // No XML namespace
	
	protected static final String LEGACY_XML_TAG_PREFIX_CLICLAVORO = "cliclavoro:";
	protected static final String LEGACY_XML_TAG_PREFIX_BCNL = "bcnl:";
	
	/**
	 * Returns the prefix used in the Vacancy tags of the XML document
	 * 
	 * @param xml
	 *            the full XML document
	 * @param tagName
	 *            not used
	 * 
	 * @return one of the following values:
	 *         <ul>
	 *         <li>{@link #LEGACY_XML_TAG_PREFIX_CLICLAVORO}</li>
	 *         <li>{@link #LEGACY_XML_TAG_PREFIX_BCNL}</li>
	 *         <li>an empty string if neither is found</li>
	 *         </ul>
	 */
	protected static String getTagPrefix(String xml, String tagName)
	{
		// xml must not be null. The cliclavoro prefix is checked first and wins when both
		// closing tags are present. Only the closing Vacancy tag is searched for.
		if(xml.indexOf("</" + LEGACY_XML_TAG_PREFIX_CLICLAVORO + "Vacancy>", 0) != -1)
		{
			return LEGACY_XML_TAG_PREFIX_CLICLAVORO;
		}
		else if(xml.indexOf("</" + LEGACY_XML_TAG_PREFIX_BCNL + "Vacancy>", 0) != -1)
		{
			return LEGACY_XML_TAG_PREFIX_BCNL;
		}
		return "";
	}
}
