// Stand-in for the ksoap2 SOAP client (org.ksoap2.serialization.SoapSerializationEnvelope):
// writes the request SoapObject and reads the reply into SoapObject / SoapPrimitive trees.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SoapSerializationEnvelope extends SoapEnvelope {

	// kept for the callers; the request is always written the .NET way (properties in the
	// method's default namespace)
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(SoapObject soapObject) {
		bodyOut = soapObject;
	}

	/**
	 * The first child of the Body's response element (e.g. XResult of XResponse), null when
	 * there is none or it is nil. A SOAP Fault is thrown.
	 */
	public Object getResponse() throws SoapFault {
		if (bodyIn instanceof SoapFault) {
			throw (SoapFault) bodyIn;
		}
		if (!(bodyIn instanceof SoapObject) || ((SoapObject) bodyIn).getPropertyCount() == 0) {
			return null;
		}
		// Only the first child is returned, even when there are several; ksoap2 returns a Vector
		// of all of them in that case.
		return ((SoapObject) bodyIn).getProperty(0);
	}

	@Override
	public String toXml() {
		SoapObject request = (SoapObject) bodyOut;
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		xml.append("<v:Envelope xmlns:i=\"").append(XSI).append("\" xmlns:v=\"").append(ENV).append("\">");
		xml.append("<v:Header /><v:Body>");
		xml.append("<").append(request.getName()).append(" xmlns=\"").append(escape(request.getNamespace())).append("\">");
		for (int i = 0; i < request.getPropertyCount(); i++) {
			String name = request.getPropertyName(i);
			Object value = request.getProperty(i);
			if (value == null) {
				xml.append("<").append(name).append(" i:nil=\"true\" />");
			} else {
				xml.append("<").append(name).append(">").append(escape(value.toString())).append("</").append(name).append(">");
			}
		}
		xml.append("</").append(request.getName()).append(">");
		xml.append("</v:Body></v:Envelope>");
		return xml.toString();
	}

	@Override
	public void parse(InputStream in) throws IOException, XmlPullParserException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(in, null);

		bodyIn = null;
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			// Everything before the Body, including the Header, is skipped here; ksoap2 reads the
			// Header into headerIn.
			if (parser.getEventType() == XmlPullParser.START_TAG && ENV.equals(parser.getNamespace())
					&& parser.getName().equals("Body")) {
				// the Body holds the response element or a Fault
				if (parser.nextTag() == XmlPullParser.START_TAG) {
					boolean isFault = ENV.equals(parser.getNamespace()) && parser.getName().equals("Fault");
					Object body = readElement(parser);
					if (isFault) {
						SoapObject fault = (SoapObject) body;
						bodyIn = new SoapFault(fault.getPropertySafelyAsString("faultcode"),
								fault.getPropertySafelyAsString("faultstring"));
					} else {
						bodyIn = body;
					}
				}
				return;
			}
		}
	}

	/**
	 * Reads the element the parser stands on, up to its end tag: null when nil, a SoapObject
	 * when it has child elements, a SoapPrimitive when it holds text, else an empty SoapObject.
	 */
	private static Object readElement(XmlPullParser parser) throws IOException, XmlPullParserException {
		String namespace = parser.getNamespace();
		String name = parser.getName();
		boolean isNil = "true".equals(parser.getAttributeValue(XSI, "nil"));
		SoapObject obj = null;
		StringBuilder text = new StringBuilder();

		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				if (obj == null) {
					obj = new SoapObject(namespace, "anyType");
				}
				String childName = parser.getName();
				obj.addProperty(childName, readElement(parser));
			} else if (parser.getEventType() == XmlPullParser.TEXT) {
				text.append(parser.getText());
			}
		}

		if (isNil) {
			return null;
		} else if (obj != null) {
			return obj;
		} else if (text.length() > 0) {
			return new SoapPrimitive(namespace, name, text.toString());
		}
		return new SoapObject(namespace, "anyType");
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
