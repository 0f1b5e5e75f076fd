/*
 * Holds one favourite entry read from a SOAP response. ID, idUtente and GuidPubblico are required;
 * if reading any of them fails, the factory returns null. Each other field is read in its own try
 * block and falls back to an empty string or false. The HTML description is turned into plain
 * text.
 */
package com.altefen.android.icliclavorosmart.model;

import android.text.Html;

import org.ksoap2.serialization.SoapObject;

public class FavoriteItem {

	private String id;
	private String stato;
	private String dataInserimento;
	private String dataEliminazione;
	private Boolean isCv;
	private String guidPubblico;
	private String idUtente;
	private Boolean isPercettore;
	private String descrizione;
	
	public String getId() {
		return id;
	}

	public String getStato() {
		return stato;
	}

	public String getDataInserimento() {
		return dataInserimento;
	}

	public String getDataEliminazione() {
		return dataEliminazione;
	}

	public Boolean getIsCv() {
		return isCv;
	}

	public String getGuidPubblico() {
		return guidPubblico;
	}

	public String getIdUtente() {
		return idUtente;
	}

	public Boolean getIsPercettore() {
		return isPercettore;
	}

	public String getDescrizione() {
		return descrizione;
	}

	/**
	 * Leaves every field null; only instanceFromSoapObject fills them.
	 */
	public FavoriteItem() {
		// nothing to do here
	}
	
	
	/**
	 * Instance object from SoapObject.
	 * 
	 * @param soapObj
	 * @return Item
	 */
	public static FavoriteItem instanceFromSoapObject(SoapObject soapObj) {
		// A null soapObj gives null, the same result as a failed required field, so callers must
		// check for null.
		FavoriteItem item = null;
		if (soapObj != null) {
			item = new FavoriteItem();
			// One try covers all three required reads, so any one failure throws away the whole
			// item.
			try {
				item.id = soapObj.getPropertyAsString("ID");
				item.idUtente = soapObj.getPropertyAsString("idUtente");
				item.guidPubblico = soapObj.getPropertyAsString("GuidPubblico");
			} catch (Exception e) {
				return null;
			}
			try {
				// Boolean.valueOf is true only for "true", ignoring case. Any other text, or a
				// failed read, gives false.
				item.isCv = Boolean.valueOf(soapObj.getPropertyAsString("isCV"));
			} catch (Exception e) {
				item.isCv = false;
			}
			try {
				item.stato = soapObj.getPropertyAsString("Stato");
			} catch (Exception e) {
				item.stato = "";
			}
			try {
				item.dataInserimento = soapObj.getPropertyAsString("dataInserimento");
			} catch (Exception e) {
				item.dataInserimento = "";
			}
			try {
				item.dataEliminazione = soapObj.getPropertyAsString("dataEliminazione");
			} catch (Exception e) {
				item.dataEliminazione = "";
			}
			try {
				String html = soapObj.getPropertyAsString("Descrizione");
				// Html.fromHtml drops the tags and decodes entities; toString keeps only the text.
				item.descrizione = Html.fromHtml(html).toString();
			} catch (Exception e) {
				item.descrizione = "";
			}
			try {
				item.isPercettore = Boolean.valueOf(soapObj.getPropertyAsString("isPercettore"));
			} catch (Exception e) {
				item.isPercettore = false;
			}
		}
		return item;
	}

}
