// Stand-in for the ksoap2 SOAP client (org.ksoap2.SoapFault): a Fault in the reply's Body.
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {

	private static final long serialVersionUID = 1L;

	public String faultcode;
	public String faultstring;

	public SoapFault(String faultcode, String faultstring) {
		// The message joins code and string; ksoap2's getMessage returns faultstring alone.
		super(faultcode + ": " + faultstring);
		this.faultcode = faultcode;
		this.faultstring = faultstring;
	}
}
