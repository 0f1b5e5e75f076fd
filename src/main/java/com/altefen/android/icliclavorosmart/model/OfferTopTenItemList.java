/*
 * Builds the offer list from a SoapObject whose children are each one offer, keeping reply order;
 * a null reply gives an empty list rather than null.
 */
package com.altefen.android.icliclavorosmart.model;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class OfferTopTenItemList extends ArrayList<OfferTopTenItem> {

	private static final long serialVersionUID = 1L;
	
	public static OfferTopTenItemList instanceFromSoapObject( SoapObject soapObj ) {
		OfferTopTenItemList obj;
		if( soapObj == null ) {
			obj = new OfferTopTenItemList();
		}
		else {			
			obj = new OfferTopTenItemList();
			for( int i = 0; i < soapObj.getPropertyCount(); i++ ) {
				// Each child is cast to SoapObject, so the reply must hold only complex children
				// here.
				SoapObject property = (SoapObject)soapObj.getProperty( i );			
				obj.add( new OfferTopTenItem( property ) );
			}
		}
		return obj;
	}
}
