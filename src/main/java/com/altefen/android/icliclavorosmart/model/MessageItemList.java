/*
 * A list of messages built from a SOAP object whose properties are each a nested message object.
 */
package com.altefen.android.icliclavorosmart.model;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class MessageItemList extends ArrayList<MessageItem> {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Instance object from SoapObject.
	 * 
	 * @param soapObj
	 * @return List
	 */
	public static MessageItemList instanceFromSoapObject(SoapObject soapObj) {
		// A null response gives null, not an empty list.
		MessageItemList list = null;
		if (soapObj != null) {
			list = new MessageItemList();
			for (int i = 0; i < soapObj.getPropertyCount(); i++) {
				// Each property is cast to SoapObject, so a property of another type throws
				// ClassCastException and stops the whole build.
				MessageItem item = new MessageItem((SoapObject)soapObj.getProperty(i));
				if (item != null) {
					list.add(item);
				}
			}
		}
		return list;
	}
	
}
