// Stand-in for the ksoap2 SOAP client (org.ksoap2.serialization.SoapPrimitive): an element holding text.
package org.ksoap2.serialization;

public class SoapPrimitive {

	private String mNamespace;
	private String mName;
	private String mValue;

	/**
	 * No equals override here; ksoap2's SoapPrimitive compares name, namespace and value.
	 */
	public SoapPrimitive(String namespace, String name, String value) {
		mNamespace = namespace;
		mName = name;
		mValue = value;
	}

	public String getNamespace() {
		return mNamespace;
	}

	public String getName() {
		return mName;
	}

	// the element's text
	@Override
	public String toString() {
		return mValue;
	}
}
