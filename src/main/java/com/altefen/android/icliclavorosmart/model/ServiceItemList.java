/*
 * Builds the ServiceItems for one service type from the children of a SoapObject, passing the type
 * to each so that every item reads the same property set. A null reply, or the no-argument
 * constructor, gives an empty list.
 */
package com.altefen.android.icliclavorosmart.model;

import com.altefen.android.icliclavorosmart.utils.Const;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class ServiceItemList extends ArrayList<ServiceItem>{

	private static final long serialVersionUID = 1L;

	public ServiceItemList() {
		super();
	}
	
	public ServiceItemList(Const.ServiceType service, SoapObject soapObj) {
		super();
		if(soapObj != null){
			for(int i = 0; i < soapObj.getPropertyCount(); i++){
				SoapObject sObj = (SoapObject) soapObj.getProperty(i);
				this.add(new ServiceItem(service, sObj));
			}
		}
	}
}
