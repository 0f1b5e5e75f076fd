/*
 * Builds the detail view of one job offer from a SOAP response. The factories read plain
 * properties from the SOAP object, cut the vacancy XML out of a string property, and walk that XML
 * with a pull parser. A factory must set the shared static tag prefix before parse runs, because
 * every reader compares qualified element names against the prefix plus the local name. Each
 * reader consumes its element up to its own end tag, skips unknown children and stores text in
 * fields that otherwise keep their defaults. Two list methods then turn the fields into label and
 * value rows for display.
 */
package com.altefen.android.icliclavorosmart.model;

import android.util.Log;
import android.util.Xml;

import com.altefen.android.icliclavorosmart.IClicLavoroApplication;
import com.altefen.android.icliclavorosmart.R;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class OfferDetails extends XMLParser {

	private static final String TAG = "icliclavoro OfferDetails";
	
	// Soap object nodes
	private String mId;
	private String mGuidPubblico;
	private String mIdUtenteInserimento;
	/**
	 * instanceFromSoapObject overwrites these four display fields with the matching SOAP property,
	 * or with an empty string when reading it throws. The "n.d." default therefore survives only
	 * on instances built by instanceFromSoapPrimitive.
	 */
	private String mNumLavoratori = "n.d.";
	private String mQualifica = "n.d.";
	private String mSedeLavoro = "n.d.";
	private String mPosizioneRicercata = "n.d.";
	// Vacancy details nodes
	private String denominazione = "n.d.";
	/**
	 * These vacancy fields, with denominazione above, are set only by the XML readers below. Each
	 * stays "n.d." when its element is missing, and readText also yields "n.d." for an empty
	 * element.
	 */
	private String settore = "n.d.";
	private String telefono = "n.d.";
	private String email = "n.d.";
	private String numerolavoratori = "n.d.";
	private String idcomune = "n.d.";
	private String idtipologiacontratto = "n.d.";
	private String datapubblicazione = "n.d.";
	private String datascadenza = "n.d.";

	/**
	 * This field is static, so it is shared by every instance and holds whatever the most recent
	 * factory call computed. With namespace processing off, the parser reports prefixed names such
	 * as "bcnl:Vacancy", so the readers match mTagPrefix plus the local name.
	 */
	private static String mTagPrefix = "";
	
	public String getId() {
		return mId;
	}
	
	public String getGuidPubblico() {
		return mGuidPubblico;
	}
	
	public String getIdUtenteInserimento() {
		return mIdUtenteInserimento;
	}
	
	public String getNumLavoratori() {
		return mNumLavoratori;
	}

	public String getQualifica() {
		return mQualifica;
	}
	
	public String getSedeLavoro() {
		return mSedeLavoro;
	}
	
	public String getPosizioneRicercata() {
		return mPosizioneRicercata;
	}
	
	public String getDenominazione() {
		return denominazione;
	}

	public String getSettore() {
		return settore;
	}
	
	public String getTelefono() {
		return telefono;
	}
	
	public String getEmail() {
		return email;
	}
	
	public String getNumerolavoratori() {
		return numerolavoratori;
	}
	
	public String getIdcomune() {
		return idcomune;
	}
	
	public String getIdtipologiacontratto() {
		return idtipologiacontratto;
	}

	public String getDatapubblicazione() {
		return datapubblicazione;
	}

	public String getDatascadenza() {
		return datascadenza;
	}

	// Metodo per ritornare la lista da visualizzare
	// Id è utilizzato come chiave interna, non viene mostrato all'utente

	public List<String[]> getValueList() {

		// Builds four rows in a fixed order: title, open positions, municipality and description.
		// Each row is a two-element array of label and value. Every label gets a trailing colon,
		// and the values mix SOAP fields with idcomune from the parsed XML.
		List<String[]> returnValueList = new ArrayList<String[]>();
		String[] values;

		values = new String[] { IClicLavoroApplication.getAppContext().getString(R.string.search_offer_txtv_title) + ":", mQualifica };
		returnValueList.add(values);

		values = new String[] { IClicLavoroApplication.getAppContext().getString(R.string.search_offer_txtv_open_pos_num) + ":", mNumLavoratori };
		returnValueList.add(values);
		
		values = new String[] { IClicLavoroApplication.getAppContext().getString(R.string.search_offer_txtv_municipality) + ":", idcomune };
		returnValueList.add(values);
		
		values = new String[] { IClicLavoroApplication.getAppContext().getString(R.string.search_offer_txtv_descr) + ":", mPosizioneRicercata };
		returnValueList.add(values);

		return returnValueList;
	}
	
	// Costruisce un oggetto OfferDetails a partire da un oggetto soap
	
	public static OfferDetails instanceFromSoapObject(SoapObject soapObj) {

		OfferDetails details = null;

		// A null SOAP object gives null rather than an empty instance.
		if (soapObj == null) {
			return null;
		}

		details = new OfferDetails();

		try {
			// The vacancy XML arrives as text inside the Ricevuta property. Any failure in this
			// block is only logged, so the instance continues with its XML-backed fields at their
			// defaults.
			String propertyVal = soapObj.getPropertyAsString("Ricevuta");
			// The prefix is stored in the static field before parse runs, because the readers it
			// calls match element names against it.
			mTagPrefix = getTagPrefix(propertyVal, "Vacancy");
			int vacancyStart = 0;
			int vacancyEnd = propertyVal.indexOf("</" + mTagPrefix + "Vacancy>", vacancyStart);
			// Keeps the text up to and including the closing Vacancy tag and drops anything after
			// it. For example, with prefix "bcnl:" and the closing tag found at index 500,
			// "</bcnl:Vacancy>" is 15 characters long, so the cut ends at 515.
			propertyVal = propertyVal.substring(vacancyStart, (vacancyEnd + ("</" + mTagPrefix + "Vacancy>").length()));
			details.parse(new ByteArrayInputStream(propertyVal.getBytes("UTF-8")));
		} catch (Exception ex) {
			Log.d(TAG, ex.getMessage());
		}

		try {
			// Id and GuidPubblico are required: if either cannot be read, the whole result is null
			// even when the XML parsed.
			details.mId = soapObj.getPropertyAsString("Id");
			details.mGuidPubblico = soapObj.getPropertyAsString("GuidPubblico");
		} catch (Exception ex) {
			return null;
		}
		
		try {
			// The remaining properties are optional and fall back to an empty string, which
			// replaces the "n.d." default. IdUtenteInserimento starts out null instead.
			details.mIdUtenteInserimento = soapObj.getPropertyAsString("IdUtenteInserimento");
		} catch (Exception ex) {
			details.mIdUtenteInserimento = "";
		}
		
		try {
			details.mNumLavoratori = soapObj.getPropertyAsString("NumLavoratori");
		} catch (Exception ex) {
			details.mNumLavoratori = "";
		}
		
		try {
			details.mQualifica = soapObj.getPropertyAsString("Qualifica");
		} catch (Exception ex) {
			details.mQualifica = "";
		}
		
		try {
			details.mSedeLavoro = soapObj.getPropertyAsString("SedeLavoro");
		} catch (Exception ex) {
			details.mSedeLavoro = "";
		}
		
		try {
			details.mPosizioneRicercata = soapObj.getPropertyAsString("PosizioneRicercata");
		} catch (Exception ex) {
			details.mPosizioneRicercata = "";
		}
		
		return details;
	}

	// Metodo per ritornare la lista da visualizzare
	// Id è utilizzato come chiave interna, non viene mostrato all'utente

	public List<String[]> getValueListMessaging() {

		// Builds ten label and value rows for the messaging screen, with labels that have no colon
		// and values taken mostly from the parsed vacancy XML.
		List<String[]> returnValueList = new ArrayList<String[]>();
		String[] values;

		values = new String[] { IClicLavoroApplication.getAppContext().getString(R.string.search_offer_txtv_company), denominazione };
		returnValueList.add(values);

		values = new String[] { IClicLavoroApplication.getAppContext().getString(R.string.search_offer_txtv_sector), settore };
		returnValueList.add(values);

		// No field stores a web address, so this row always shows the fixed "n.d." text.
		values = new String[] { IClicLavoroApplication.getAppContext().getString(R.string.search_offer_txtv_web), "n.d." };
		returnValueList.add(values);

		values = new String[] { IClicLavoroApplication.getAppContext().getString(R.string.search_offer_txtv_phone), telefono };
		returnValueList.add(values);

		values = new String[] { IClicLavoroApplication.getAppContext().getString(R.string.search_offer_txtv_email), email };
		returnValueList.add(values);

		values = new String[] { IClicLavoroApplication.getAppContext().getString(R.string.search_offer_txtv_workerNumber), numerolavoratori };
		returnValueList.add(values);

		values = new String[] { IClicLavoroApplication.getAppContext().getString(R.string.search_offer_txtv_municipality), idcomune };
		returnValueList.add(values);

		values = new String[] { IClicLavoroApplication.getAppContext().getString(R.string.search_offer_txtv_contractType), idtipologiacontratto };
		returnValueList.add(values);

		values = new String[] { IClicLavoroApplication.getAppContext().getString(R.string.search_offer_txtv_pubDate), datapubblicazione };
		returnValueList.add(values);

		values = new String[] { IClicLavoroApplication.getAppContext().getString(R.string.search_offer_txtv_endDate), datascadenza };
		returnValueList.add(values);

		return returnValueList;
	}
	
	// Costruisce un oggetto OfferDetails a partire da un primitivo soap

	public static OfferDetails instanceFromSoapPrimitive(SoapPrimitive soapPrimitive) {

		OfferDetails details = null;

		if (soapPrimitive == null) {
			return null;
		}

		details = new OfferDetails();

		try {
			// The primitive's string form is the vacancy XML itself, and it goes through the same
			// cut and parse as in instanceFromSoapObject.
			String propertyVal = soapPrimitive.toString();
			mTagPrefix = getTagPrefix(propertyVal, "Vacancy");
			int vacancyStart = 0;
			int vacancyEnd = propertyVal.indexOf("</" + mTagPrefix + "Vacancy>", vacancyStart);
			propertyVal = propertyVal.substring(vacancyStart, (vacancyEnd + ("</" + mTagPrefix + "Vacancy>").length()));
			details.parse(new ByteArrayInputStream(propertyVal.getBytes("UTF-8")));
		} catch (Exception ex) {
			// Unlike instanceFromSoapObject, an exception here, for example from substring,
			// discards the instance and returns null. Errors raised while walking the XML are
			// caught inside parse and never reach this block.
			return null;
		}

		// Id, GuidPubblico and the four SOAP display fields are never set on this path. So mId and
		// mGuidPubblico stay null and the other four keep "n.d.".
		return details;
	}

	/*
	 * Parsing XML della stringa passata tramite oggetto nei metodi di factory
	 */

	public void parse(InputStream in) throws XmlPullParserException, IOException {

		// Every exception raised while parsing is printed and swallowed, so callers see no error
		// and the fields keep their defaults. Only close in the finally block can still throw.
		try {
			// Instantiate the parser
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			// A null encoding lets the pull parser detect the encoding from the bytes, which the
			// factories produce as UTF-8.
			parser.setInput(in, null);
			// Moves to the first start tag, the root element, which readVacancy then treats as the
			// parent whose children it visits.
			parser.nextTag();
			readVacancy(parser);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			in.close();
		}
	}

	private void readVacancy(XmlPullParser parser) {

		try {
			// Loops over the root's children until the root's own end tag. Each reader or skip
			// leaves the parser on the end tag of the child it handled, so the next call to next()
			// moves past that child instead of ending the loop early.
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				// Only DatoreLavoro and Richiesta are read; any other child is passed to skip
				// together with its whole subtree.
				if (name.equals(mTagPrefix + "DatoreLavoro")) {
					readDatoreLavoro(parser);
				} else if (name.equals(mTagPrefix + "Richiesta")) {
					readRichiesta(parser);
				} else {
					skip(parser);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void readDatoreLavoro(XmlPullParser parser) {

		try {
			// If the parser is not on the expected start tag, require throws and the trace is only
			// printed. NAMESPACE is inherited from the superclass.
			parser.require(XmlPullParser.START_TAG, NAMESPACE, mTagPrefix + "DatoreLavoro");
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				if (name.equals(mTagPrefix + "DatiAnagrafici")) {
					readDatiAnagrafici(parser);
				} else if (name.equals(mTagPrefix + "DatiContatto")) {
					readDatiContatto(parser);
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
			// Richiesta holds three sections read into separate fields. Each sub-reader returns on
			// its own end tag, so this loop stops at the end of Richiesta.
			parser.require(XmlPullParser.START_TAG, NAMESPACE, mTagPrefix + "Richiesta");
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				if (name.equals(mTagPrefix + "ProfiloRichiesto")) {
					readProfiloRichiesto(parser);
				} else if (name.equals(mTagPrefix + "CondizioniOfferte")) {
					readCondizioniOfferte(parser);
				} else if (name.equals(mTagPrefix + "DurataRichiesta")) {
					readDurataRichiesta(parser);
				} else {
					skip(parser);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void readDatiAnagrafici(XmlPullParser parser) {
		
		try {
			parser.require(XmlPullParser.START_TAG, NAMESPACE, mTagPrefix + "DatiAnagrafici");
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				// Names are matched case-sensitively, so a child spelled Denominazione would be
				// skipped and the field would stay "n.d.".
				if (name.equals(mTagPrefix + "denominazione")) {
					denominazione = readText(parser, name);
				} else if (name.equals(mTagPrefix + "settore")) {
					settore = readText(parser, name);
				} else {
					skip(parser);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void readDatiContatto(XmlPullParser parser) {

		try {
			parser.require(XmlPullParser.START_TAG, NAMESPACE, mTagPrefix + "DatiContatto");
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				// A repeated telefono or email element overwrites the earlier value, so the last
				// one wins.
				if (name.equals(mTagPrefix + "telefono")) {
					telefono = readText(parser, name);
				} else if (name.equals(mTagPrefix + "email")) {
					email = readText(parser, name);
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

				// Only numerolavoratori is read here. It is a separate field from mNumLavoratori,
				// which comes from the SOAP property.
				if (name.equals(mTagPrefix + "numerolavoratori")) {
					numerolavoratori = readText(parser, name);
				} else {
					skip(parser);
				}

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void readCondizioniOfferte(XmlPullParser parser) {

		try {
			parser.require(XmlPullParser.START_TAG, NAMESPACE, mTagPrefix + "CondizioniOfferte");
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				// idcomune is stored as read and appears in both display lists without any lookup
				// of its value.
				if (name.equals(mTagPrefix + "idcomune")) {
					idcomune = readText(parser, name);
				} else if (name.equals(mTagPrefix + "idtipologiacontratto")) {
					idtipologiacontratto = readText(parser, name);
				} else {
					skip(parser);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void readDurataRichiesta(XmlPullParser parser) {
		
		try {
			parser.require(XmlPullParser.START_TAG, NAMESPACE, mTagPrefix + "DurataRichiesta");
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				// Both dates are kept as the raw element text, with no date parsing.
				if (name.equals(mTagPrefix + "datapubblicazione")) {
					datapubblicazione = readText(parser, name);
				} else if (name.equals(mTagPrefix + "datascadenza")) {
					datascadenza = readText(parser, name);
				} else {
					skip(parser);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private String readText(XmlPullParser parser, String tagName) {

		// Returns the element's text, or "n.d." if the element is empty or an error occurs. For
		// <settore>X</settore>, next() gives TEXT, nextTag() lands on the end tag and the final
		// require passes. For <settore/>, next() gives END_TAG directly and the default stays.
		String result = "n.d.";
		try {
			parser.require(XmlPullParser.START_TAG, NAMESPACE, tagName);
			if (parser.next() == XmlPullParser.TEXT) {
				result = parser.getText();
				// If something other than the end tag follows the text, the END_TAG require below
				// throws. The exception is printed and the text already read is still returned.
				parser.nextTag();
			}
			parser.require(XmlPullParser.END_TAG, NAMESPACE, tagName);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {

		// Must be called on a start tag; otherwise it throws IllegalStateException, which the
		// calling reader catches and prints.
		if (parser.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}
		// Counts nesting from 1 for the current start tag and stops when the matching end tag
		// brings the count to 0, leaving the parser on that end tag. For <a><b/></a>, START b
		// gives 2, END b gives 1 and END a gives 0. Text events do not change the count.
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
