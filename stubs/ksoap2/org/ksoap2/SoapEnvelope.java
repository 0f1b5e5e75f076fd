// Stand-in for the ksoap2 SOAP client (org.ksoap2.SoapEnvelope): only what the app calls.
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

/**
 * A SOAP 1.1 envelope: bodyOut is the request sent, bodyIn the parsed reply (or a SoapFault).
 */
public abstract class SoapEnvelope {

	public static final int VER11 = 110;

	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	public int version;
	public Object bodyOut;
	public Object bodyIn;

	public SoapEnvelope(int version) {
		// This stub stores only the version; ksoap2's constructor also sets its namespace fields
		// from it.
		this.version = version;
	}

	// the whole request envelope as XML text
	public abstract String toXml();

	// reads a reply envelope into bodyIn
	public abstract void parse(InputStream in) throws IOException, XmlPullParserException;
}
