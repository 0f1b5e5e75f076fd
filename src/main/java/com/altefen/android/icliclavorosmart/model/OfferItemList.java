/*
 * Holds search results as a list of OfferItem, built in one of two ways from a SOAP response.
 */
package com.altefen.android.icliclavorosmart.model;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

/*
 *  OfferItemList object
 *  An ArrayList of OfferItem
 */

public class OfferItemList extends ArrayList<OfferItem> {

	private static final long serialVersionUID = 1L;

	public OfferItemList() {

	}
	
	/**
	 * Reads the ListaRisultatoRicercaGoogle child and builds every entry with the OfferItem
	 * constructor. A null input leaves the list empty.
	 */
	public OfferItemList(SoapObject soapObj, String qualification) {

		if (soapObj != null) {
						
			SoapObject soapList = (SoapObject) soapObj.getProperty("ListaRisultatoRicercaGoogle");
			
			for (int i = 0; i < soapList.getPropertyCount(); i++) {
				add(new OfferItem((SoapObject) soapList.getProperty(i), qualification));
			}
		}
	}
	
	/**
	 * Treats each direct property as a search result and uses the XML-first OfferItem factory,
	 * dropping entries for which it returns null. A null input returns null, not an empty list.
	 */
	public static OfferItemList instanceFromSoapObject(SoapObject soapObj, String qualification) {

		OfferItemList returnOfferItemList = null;
		OfferItem offerItem = null;

		if (soapObj == null) {
			return null;
		}

		returnOfferItemList = new OfferItemList();

		for (int i = 0; i < soapObj.getPropertyCount(); i++) {
			offerItem = OfferItem.instanceFromSoapObject((SoapObject) soapObj.getProperty(i), qualification);
			if (offerItem != null) {
				returnOfferItemList.add(offerItem);
			}
		}

		return returnOfferItemList;
	}

}
