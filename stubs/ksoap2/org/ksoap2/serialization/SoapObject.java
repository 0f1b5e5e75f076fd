// Stand-in for the ksoap2 SOAP client (org.ksoap2.serialization.SoapObject): an element with
// named child properties, in document order.
package org.ksoap2.serialization;

import java.util.ArrayList;

/**
 * A property value is a SoapObject (child elements, or an empty element, which reads
 * "anyType{}" like in ksoap2), a SoapPrimitive (text) or null (xsi:nil="true").
 */
public class SoapObject {

	private String mNamespace;
	private String mName;
	private ArrayList<String> mPropertyNames = new ArrayList<String>();
	private ArrayList<Object> mPropertyValues = new ArrayList<Object>();

	/**
	 * No equals override, so SoapObjects compare by identity here; ksoap2's SoapObject compares
	 * name, namespace and properties.
	 */
	public SoapObject(String namespace, String name) {
		mNamespace = namespace;
		mName = name;
	}

	public String getNamespace() {
		return mNamespace;
	}

	public String getName() {
		return mName;
	}

	public SoapObject addProperty(String name, Object value) {
		mPropertyNames.add(name);
		mPropertyValues.add(value);
		return this;
	}

	public int getPropertyCount() {
		return mPropertyValues.size();
	}

	// used by the envelope to write the request
	String getPropertyName(int index) {
		return mPropertyNames.get(index);
	}

	// null for a nil element
	public Object getProperty(int index) {
		return mPropertyValues.get(index);
	}

	public String getPropertyAsString(int index) {
		return getProperty(index).toString();
	}

	public boolean hasProperty(String name) {
		return mPropertyNames.contains(name);
	}

	// throws on a missing property, like ksoap2
	public Object getProperty(String name) {
		int index = mPropertyNames.indexOf(name);
		if (index < 0) {
			throw new RuntimeException("illegal property: " + name);
		}
		return mPropertyValues.get(index);
	}

	public String getPropertyAsString(String name) {
		return getProperty(name).toString();
	}

	// a missing or nil property gives a NullSoapObject
	public Object getPropertySafely(String name) {
		Object value = hasProperty(name) ? getProperty(name) : null;
		return value != null ? value : new NullSoapObject();
	}

	// "" for a missing or nil property
	public String getPropertySafelyAsString(String name) {
		Object value = hasProperty(name) ? getProperty(name) : null;
		return value != null ? value.toString() : "";
	}

	// "" for a missing or nil property and for one that is not text (an empty element too)
	public String getPrimitivePropertySafelyAsString(String name) {
		Object value = hasProperty(name) ? getProperty(name) : null;
		return value instanceof SoapPrimitive ? value.toString() : "";
	}

	// ksoap2's form: name{prop=value; prop=value; }, so an empty element reads "anyType{}"
	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder(mName).append("{");
		for (int i = 0; i < mPropertyValues.size(); i++) {
			buf.append(mPropertyNames.get(i)).append("=").append(mPropertyValues.get(i)).append("; ");
		}
		return buf.append("}").toString();
	}

	/**
	 * What getPropertySafely gives for a missing property.
	 */
	public static class NullSoapObject {

		@Override
		public boolean equals(Object obj) {
			return obj instanceof NullSoapObject;
		}

		@Override
		public int hashCode() {
			return 0;
		}

		@Override
		public String toString() {
			// Prints as an empty string in this stub; ksoap2's NullSoapObject.toString returns
			// null.
			return "";
		}
	}
}
