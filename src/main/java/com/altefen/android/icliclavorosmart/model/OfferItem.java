/*
 * Represents one row of an offer search list. It is built from the vacancy XML in a result's
 * Ricevuta property or, when that text cannot be cut or the parser cannot start, from the flat
 * properties of the search result. The factory sets the shared static tag prefix, then parse walks
 * Vacancy, Richiesta and ProfiloRichiesto to fill the two description fields and skips every other
 * element. Items built from XML are marked as internal job offers, while the fallback constructor
 * copies all flags from SOAP properties.
 */
package com.altefen.android.icliclavorosmart.model;

import android.text.Html;
import android.util.Xml;

import com.altefen.android.icliclavorosmart.utils.Const;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/*
 *  OfferItem object
 *  Represents a generic offer on search list
 */

public class OfferItem extends XMLParser {
	
	protected String descrizioneRisultato;
	protected String descrProfessione;
	protected String mQualification;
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
	private static String mTagPrefix;
	
	/**
	 * Resets the static prefix shared by all instances. The factory therefore assigns the prefix
	 * after creating the item and before parsing.
	 */
	public OfferItem() {
		mTagPrefix = "";
	}
	
	/**
	 * Builds the item from the flat search-result properties and leaves descrProfessione null.
	 * When descrizioneRisultato equals Const.ANY_TYPE, ignoring case, the given qualification is
	 * shown instead; otherwise the HTML is converted to plain text.
	 */
	public OfferItem(SoapObject soapObj, String qualification) {
		
		mQualification = qualification;		
		descrizioneRisultato = soapObj.getPropertyAsString("descrizioneRisultato").equalsIgnoreCase(Const.ANY_TYPE) ? mQualification : Html.fromHtml(soapObj.getPropertyAsString("descrizioneRisultato")).toString();		
		linkEsterno = soapObj.getPropertyAsString("linkEsterno");
		linkOriginal = soapObj.getPropertyAsString("linkOriginal");
		guidPubblico = soapObj.getPropertyAsString("GuidPubblico");
		// Boolean.valueOf gives true only for "true" in any letter case; any other text, or null,
		// gives false.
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
	
	public String getDescrProfessione() {
		return descrProfessione;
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
	
	// Costruisce l'elemento dalla vacancy interna; se non leggibile, usa i campi del risultato di ricerca
	public static OfferItem instanceFromSoapObject(SoapObject soapObj, String qualification) {

		OfferItem item = null;

		if (soapObj == null) {
			return null;
		}

		item = new OfferItem();
		
		try {
			// GuidPubblico is required: without it no item is produced at all, not even the
			// fallback.
			item.guidPubblico = soapObj.getPropertyAsString("GuidPubblico");
		} catch (Exception ex) {
			return null;
		}
		
		try {		
			String propertyVal = soapObj.getPropertyAsString("Ricevuta");
			mTagPrefix = getTagPrefix(propertyVal, "Vacancy");
			int vacancyStart = 0;
			int vacancyEnd = propertyVal.indexOf("</"+ mTagPrefix +"Vacancy>", vacancyStart);
			propertyVal = propertyVal.substring(vacancyStart, (vacancyEnd + ("</"+ mTagPrefix +"Vacancy>").length())); 			
			item.parse(new ByteArrayInputStream(propertyVal.getBytes("UTF-8")));

		} catch (Exception ex) {
			// An exception thrown in this block, for example from cutting the text or from parser
			// set-up in parse, switches to the constructor built from the search-result fields.
			// Errors deeper in the XML walk are only printed and do not trigger this fallback.
			return new OfferItem(soapObj, qualification);
		}
		
		// Only these three flags are set for XML-built items. The other Boolean fields stay null,
		// so their getters return null rather than false.
		item.interno = true;
		item.isOffertaLavoro = true;
		item.isCandidatura = false;

		return item;
	}
	
	// Parse XML della vacancy
	
	public void parse(InputStream in) throws XmlPullParserException, IOException {
		
		// Unlike OfferDetails.parse, exceptions from creating or starting the parser propagate to
		// the caller, which is what lets the factory fall back. The stream is closed either way.
		try {
			// Instantiate the parser
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(in, null);
			parser.nextTag();
			readVacancy(parser);
		} finally {
			in.close();
		}
	}

	private void readVacancy(XmlPullParser parser) {

		try {
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				// Only Richiesta is read from the vacancy; each other child subtree is skipped.
				if (name.equals(mTagPrefix + "Richiesta")) {
					readRichiesta(parser);
				} else {
					skip(parser);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void readRichiesta(XmlPullParser parser) {

		try {
			parser.require(XmlPullParser.START_TAG, NAMESPACE, mTagPrefix +  "Richiesta");
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				if (name.equals(mTagPrefix + "ProfiloRichiesto")) {
					readProfiloRichiesto(parser);
				} else {
					skip(parser);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void readProfiloRichiesto(XmlPullParser parser) {

		try {
			parser.require(XmlPullParser.START_TAG, NAMESPACE, mTagPrefix + "ProfiloRichiesto");
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();

				if (name.equals(mTagPrefix + "descrizionericerca")) {
					
					// A matching element replaces the description. If descrizionericerca is
					// missing, descrizioneRisultato stays null on an XML-built item.
					descrizioneRisultato = readText(parser, name);
					
				} else if (name.equals(mTagPrefix + "descrprofessione")) {
					
					descrProfessione = readText(parser, name);
					
				} else {
					skip(parser);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private String readText(XmlPullParser parser, String tagName) {

		// Returns the text of a text-only element, or "n.d." when the element is empty or not
		// followed by its end tag.
		String result = "n.d.";
		try {
			parser.require(XmlPullParser.START_TAG, NAMESPACE, tagName);
			if (parser.next() == XmlPullParser.TEXT) {
				result = parser.getText();
				parser.nextTag();
			}
			parser.require(XmlPullParser.END_TAG, NAMESPACE, tagName);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {

		if (parser.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}
		// Leaves the parser on the matching end tag, so the caller's next() continues with the
		// following sibling.
		int depth = 1;
		while (depth != 0) {
			switch (parser.next()) {
			case XmlPullParser.END_TAG:
				depth--;
				break;
			case XmlPullParser.START_TAG:
				depth++;
				break;
			}
		}
	}
}
