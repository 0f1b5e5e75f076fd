/*
 * Part of the stand-in for the portal's SOAP web service and news feed: small XML helpers to
 * write the replies and to read the requests and the XML documents (CVs) the data holds.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class Xml {

	private static final String TAG = "icliclavoro Xml";

	private Xml() {
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// null gives a nil element, "" an empty one
	static String el(String name, String text) {
		if (text == null)
			return "<" + name + " xsi:nil=\"true\" />";
		if (text.isEmpty())
			return "<" + name + " />";
		return "<" + name + ">" + esc(text) + "</" + name + ">";
	}

	static String el(String name, boolean value) {
		return el(name, String.valueOf(value));
	}

	/**
	 * A JSON value as an element: objects give child elements in data order, arrays one child
	 * per item (named like the list without "Lista", e.g. ListaCpiOrari -> CpiOrari).
	 */
	static String json(String name, JsonElement e) {
		if (e == null || e.isJsonNull())
			return el(name, null);
		if (e.isJsonPrimitive())
			return el(name, e.getAsString());
		StringBuilder sb = new StringBuilder("<" + name + ">");
		if (e.isJsonObject()) {
			for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet())
				sb.append(json(entry.getKey(), entry.getValue()));
		} else {
			String item = name.startsWith("Lista") ? name.substring(5) : name;
			for (JsonElement x : e.getAsJsonArray())
				sb.append(json(item, x));
		}
		return sb.append("</" + name + ">").toString();
	}

	// root element of the document, null when it does not parse (prefixes are kept in the names)
	static Element parse(String xml) {
		return parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	static Element parse(InputStream in) {
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			// errors come back as exceptions only
			builder.setErrorHandler(null);
			return builder.parse(in).getDocumentElement();
		} catch (Exception e) {
			System.err.println(TAG + ": " + e);
			return null;
		}
	}

	static String localName(Node n) {
		String name = n.getNodeName();
		return name.substring(name.indexOf(':') + 1);
	}

	static List<Element> children(Element e) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				list.add((Element) n);
		return list;
	}

	static boolean isNil(Element e) {
		for (int i = 0; i < e.getAttributes().getLength(); i++) {
			Node a = e.getAttributes().item(i);
			if (localName(a).equals("nil") && a.getNodeValue().equals("true"))
				return true;
		}
		return false;
	}

	// first descendant with that local name, null when none
	static Element find(Element e, String name) {
		for (Element c : children(e)) {
			if (localName(c).equals(name))
				return c;
			Element d = find(c, name);
			if (d != null)
				return d;
		}
		return null;
	}

	// text of the element found along the path of descendants, "" when missing
	static String text(Element e, String... path) {
		for (String name : path) {
			if (e == null)
				return "";
			e = find(e, name);
		}
		return e == null ? "" : e.getTextContent().trim();
	}

	// every text of the document, space separated (for the search)
	static String allText(Node n) {
		if (n == null)
			return "";
		if (n.getNodeType() == Node.TEXT_NODE)
			return n.getNodeValue() + " ";
		StringBuilder sb = new StringBuilder();
		for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
			sb.append(allText(c));
		return sb.toString();
	}

	// a field of a data object as text ("" when missing; an array of lines is joined)
	static String s(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		if (e == null || e.isJsonNull())
			return "";
		if (!e.isJsonArray())
			return e.getAsString();
		StringBuilder sb = new StringBuilder();
		for (JsonElement line : e.getAsJsonArray())
			sb.append(line.getAsString());
		return sb.toString();
	}
}
