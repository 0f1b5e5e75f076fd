/*
 * Holds one offer entry read from a ksoap2 SoapObject. The constructor copies each named property
 * once, and the getters only return the stored values, so nothing changes after construction. The
 * description goes through Html.fromHtml and back to plain text, so markup in the reply is
 * stripped and entities are decoded before display. Each flag arrives as a string and goes through
 * Boolean.valueOf, which gives true only for "true" in any letter case and false for anything
 * else, including "1" or null.
 */
package com.altefen.android.icliclavorosmart.model;

import android.text.Html;

import org.ksoap2.serialization.SoapObject;

public class OfferTopTenItem {
	
	protected String descrizioneRisultato;
	protected String linkEsterno;
	protected String linkOriginal;
	protected String guidPubblico;
	protected Boolean isOffertaLavoro;
	protected Boolean isCandidatura;
	protected Boolean isCandidaturaStudente;
	protected Boolean interno;
	protected Boolean isPercettore;
	protected Boolean isPercettoreInterno;
	protected Boolean isOfTablePercettore;
	protected Boolean isEures;
	
	public OfferTopTenItem(SoapObject soapObj) {
		descrizioneRisultato = Html.fromHtml(soapObj.getPropertyAsString("descrizioneRisultato")).toString();
		linkEsterno = soapObj.getPropertyAsString("linkEsterno");
		linkOriginal = soapObj.getPropertyAsString("linkOriginal");
		// Property names are matched as written, and from here on they start with a capital letter
		// while the three above do not, so each name must keep the casing used in the reply.
		guidPubblico = soapObj.getPropertyAsString("GuidPubblico");
		isOffertaLavoro = Boolean.valueOf(soapObj.getPropertyAsString("IsOffertaLavoro")); 
		isCandidatura = Boolean.valueOf(soapObj.getPropertyAsString("IsCandidatura")); 
		isCandidaturaStudente = Boolean.valueOf(soapObj.getPropertyAsString("IsCandidaturaStudente"));
		interno = Boolean.valueOf(soapObj.getPropertyAsString("Interno")); 
		isPercettore = Boolean.valueOf(soapObj.getPropertyAsString("IsPercettore")); 
		isPercettoreInterno = Boolean.valueOf(soapObj.getPropertyAsString("IsPercettoreInterno")); 
		isOfTablePercettore = Boolean.valueOf(soapObj.getPropertyAsString("IsOfTablePercettore")); 
		isEures = Boolean.valueOf(soapObj.getPropertyAsString("IsEures"));
	}


	public String getDescrizioneRisultato() {
		return descrizioneRisultato;
	}


	public String getLinkEsterno() {
		return linkEsterno;
	}


	public String getLinkOriginal() {
		return linkOriginal;
	}


	public String getGuidPubblico() {
		return guidPubblico;
	}


	public Boolean getIsOffertaLavoro() {
		return isOffertaLavoro;
	}


	public Boolean getIsCandidatura() {
		return isCandidatura;
	}


	public Boolean getIsCandidaturaStudente() {
		return isCandidaturaStudente;
	}


	public Boolean getInterno() {
		return interno;
	}


	public Boolean getIsPercettore() {
		return isPercettore;
	}


	public Boolean getIsPercettoreInterno() {
		return isPercettoreInterno;
	}


	public Boolean getIsOfTablePercettore() {
		return isOfTablePercettore;
	}


	public Boolean getIsEures() {
		return isEures;
	}
}
