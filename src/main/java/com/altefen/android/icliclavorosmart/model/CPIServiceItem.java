/*
 * One service of a centre: its display name and whether it is provided. Availability is parsed
 * from the strings "true", "false" or "null", and the name is taken from a fixed table by index.
 */
package com.altefen.android.icliclavorosmart.model;

import com.altefen.android.icliclavorosmart.utils.Const;

public class CPIServiceItem {
	/**
	 * The order of this array gives each index its meaning (0 to 11). An index outside that range
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private static final String[] SERVICES = new String[] {
		"Accoglienza",
		"Orientamento e consulenza",
		"Servizi alle imprese",
		"Incontro domanda-offerta placement",
		"Inserimento lavori disabili e categorie protette",
		"Servizi EURES",
		"Sportello giovani",
		"Sportello donna",
		"Servizi per extracomunitari",
		"Promozione tirocini",
		"Orientamento studio",
		"Avviamento PA"
	};
	
	private Const.ServiceAvailability serviceAvailability;
	private String serviceName;
	
	public CPIServiceItem() { }
	
	public CPIServiceItem(String serviceProvided, int serviceIndex) {
		// Any other string leaves serviceAvailability null. A null serviceProvided throws
		// NullPointerException.
		if (serviceProvided.equals("true"))
			this.serviceAvailability = Const.ServiceAvailability.PROVIDED;
		if (serviceProvided.equals("false"))
			this.serviceAvailability = Const.ServiceAvailability.NOT_PROVIDED;
		if (serviceProvided.equals("null"))
			this.serviceAvailability = Const.ServiceAvailability.UNAVAILABLE;
		this.serviceName = SERVICES[serviceIndex];
	}
	
	public Const.ServiceAvailability getServiceAvailability() {
		return serviceAvailability;
	}
	public String getServiceName() {
		return serviceName;
	}


}
