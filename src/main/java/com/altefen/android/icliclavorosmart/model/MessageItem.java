/*
 * One message built from a SOAP object whose properties are matched to fields by position, not by
 * name. The insertion date is rewritten from the service's ISO-like form into a day/month/year
 * display string.
 */
package com.altefen.android.icliclavorosmart.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.ksoap2.serialization.SoapObject;

public class MessageItem {

	private String id;
	private String descrizione;
	private String dataInserimento;
	private String guidCV;
	private String guidOfferta;
	private String guidPercettore;
	private String idUtenteMittente;
	private String idUtenteDestinatario;
	
	public MessageItem() {
		// nothing to do here
	}
	
	public MessageItem(SoapObject soapObj) {
		// Properties are taken in order: 0 id, 1 description, 2 date, 3 CV guid, 4 offer guid, 5
		// recipient guid, 6 sender, 7 receiver. Indices past 7 are ignored, and missing ones leave
		// fields null.
		for (int i = 0; i < soapObj.getPropertyCount(); i++) {
			if (soapObj.getProperty(i) != null) {
				setValue(i, soapObj.getPropertyAsString(i));
			}
			else {
				// A null property still goes through setValue, so the date case receives null too.
				setValue(i, null);
			}
		}
	}
	
	private void setValue(int fieldIndex, String value) {
		switch (fieldIndex) {
		case 0:
			this.id = value;
			break;
		case 1:
			this.descrizione = value;
			break;
		case 2:
			// The input pattern is year-month-day, a literal T, then time. The output is
			// day/month/year, two spaces, hours:minutes, in the default locale.
			SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.UK);
			SimpleDateFormat outFormat = new SimpleDateFormat("dd/MM/yyyy  HH:mm");
			Date date = new Date();
			
			this.dataInserimento = value;
			
			// If parsing fails, null input included, date keeps the current time from new Date().
			// The field then shows "now" instead of the received value.
			try { 
				date = inFormat.parse(this.dataInserimento); 
			}
			catch (Exception e) { 
				e.printStackTrace(); 
			}
			
			this.dataInserimento = outFormat.format(date);
			break;
		case 3:
			this.guidCV = value;
			break;
		case 4:
			this.guidOfferta = value;
			break;
		case 5:
			this.guidPercettore = value;
			break;
		case 6:
			this.idUtenteMittente = value;
			break;
		case 7:
			this.idUtenteDestinatario = value;
			break;
		}
	}

	////////////////// GETTER //////////////////	
	
	public String getId() {
		return id;
	}

	public String getDescrizione() {
		return descrizione;
	}

	public String getDataInserimento() {
		return dataInserimento;
	}

	public String getGuidCV() {
		return guidCV;
	}

	public String getGuidOfferta() {
		return guidOfferta;
	}

	public String getGuidPercettore() {
		return guidPercettore;
	}

	public String getIdUtenteMittente() {
		return idUtenteMittente;
	}

	public String getIdUtenteDestinatario() {
		return idUtenteDestinatario;
	}
	
}
