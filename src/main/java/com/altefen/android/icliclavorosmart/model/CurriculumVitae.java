/*
 * Models one job-seeker curriculum read from XML, with inner holder classes for work experiences,
 * education, training, languages and desired jobs. The two static factories take the XML from a
 * SOAP reply, set the shared element-name prefix, cut the text after the first closing root tag
 * and call parse. parse then walks the tree with a pull parser through a chain of read methods,
 * each consuming one element and its subtree to fill scalar fields or append a new holder to a
 * list. Every field starts as the localized not_available placeholder, so anything missing from
 * the XML shows that text. getValueList and getHeaderSet lazily build a flat, sectioned list for
 * display, and toXml writes a subset of the fields back as unprefixed XML.
 */
package com.altefen.android.icliclavorosmart.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import com.altefen.android.icliclavorosmart.IClicLavoroApplication;
import com.altefen.android.icliclavorosmart.R;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Mutable model filled either by the read methods during parse or by setters. It is read back by
 * buildValueList and by the append*ToXml writers.
 */
public class CurriculumVitae extends XMLParser {
	
	/**
	 * Inner, non-static class, so each instance belongs to an enclosing CurriculumVitae.
	 * readEsperienzeLavorative creates one per EsperienzeLavorative element and writes its private
	 * fields directly, which the enclosing class is allowed to do.
	 */
	public class WorkExperience {
		
		/**
		 * Each field starts as not_available, so a child element missing from the XML still
		 * renders as the placeholder in buildValueList and is written back as that text by
		 * appendEsperienzeLavorativeToXml.
		 */
		public WorkExperience() {
			Context ctx = IClicLavoroApplication.getAppContext();
			tipoEsperienza = ctx.getString(R.string.not_available);
			qualificaSvolta = ctx.getString(R.string.not_available);	
			descrQualificaSvolta = ctx.getString(R.string.not_available);
			principaliMansioni = ctx.getString(R.string.not_available);	
			nomeDatore = ctx.getString(R.string.not_available);
			dataInizio = ctx.getString(R.string.not_available);
			dataFine = ctx.getString(R.string.not_available);
			indirizzoDatore = ctx.getString(R.string.not_available);
		}

		public String getTipoEsperienza() {
			return tipoEsperienza;
		}
		public void setTipoEsperienza(String tipoEsperienza) {
			this.tipoEsperienza = tipoEsperienza;
		}
		public String getQualificaSvolta() {
			return qualificaSvolta;
		}
		public void setQualificaSvolta(String qualificaSvolta) {
			this.qualificaSvolta = qualificaSvolta;
		}
		public String getDescrQualificaSvolta() {
			return descrQualificaSvolta;
		}
		public void setDescrQualificaSvolta(String descrQualificaSvolta) {
			this.descrQualificaSvolta = descrQualificaSvolta;
		}
		public String getPrincipaliMansioni() {
			return principaliMansioni;
		}
		public void setPrincipaliMansioni(String principaliMansioni) {
			this.principaliMansioni = principaliMansioni;
		}
		public String getNomeDatore() {
			return nomeDatore;
		}
		public void setNomeDatore(String nomeDatore) {
			this.nomeDatore = nomeDatore;
		}
		public String getDataInizio() {
			return dataInizio;
		}
		public void setDataInizio(String dataInizio) {
			this.dataInizio = dataInizio;
		}
		public String getDataFine() {
			return dataFine;
		}
		public void setDataFine(String dataFine) {
			this.dataFine = dataFine;
		}
		public String getIndirizzoDatore() {
			return indirizzoDatore;
		}
		public void setIndirizzoDatore(String indirizzoDatore) {
			this.indirizzoDatore = indirizzoDatore;
		}

		/**
		 * Dates are kept as the raw strings from the XML; nothing here parses or validates them.
		 */
		private String tipoEsperienza;
		private String qualificaSvolta;
		private String descrQualificaSvolta;
		private String principaliMansioni;
		private String nomeDatore;
		private String dataInizio;
		private String dataFine;
		private String indirizzoDatore;
	}

	/**
	 * Only titoloStudio has accessors. descrizioneIstruzione and votazione are set by
	 * readIstruzione and read by buildValueList through the enclosing class.
	 */
	public class Education {
		
		public Education() {
			Context ctx = IClicLavoroApplication.getAppContext();
			titoloStudio = ctx.getString(R.string.not_available);
			descrizioneIstruzione = ctx.getString(R.string.not_available);
			votazione = ctx.getString(R.string.not_available);			
		}

		public String getTitoloStudio() {
			return titoloStudio;
		}
		public void setTitoloStudio(String titoloStudio) {
			this.titoloStudio = titoloStudio;
		}

		private String titoloStudio;
		private String descrizioneIstruzione;
		private String votazione;
	}
	
	/**
	 * One entry per ProfessioneDesiderataDisponibilita element. The scalar fields start as the
	 * placeholder, while the two lists start empty and collect repeated idmodalitalavorativa and
	 * idtipologiacontratto values.
	 */
	public class DesiredJob {
		
		public DesiredJob() {
			Context ctx = IClicLavoroApplication.getAppContext();
			idProfessione = ctx.getString(R.string.not_available);
			descrProfessione = ctx.getString(R.string.not_available);
			esperienzaSettore = ctx.getString(R.string.not_available);
			descrizioneEsperienza = ctx.getString(R.string.not_available);
			trasferte = ctx.getString(R.string.not_available);
			// Empty lists, not the placeholder: buildValueList prints not_available itself when a
			// list has no entries.
			idModalitaLavorative = new ArrayList<String>();
			idTipologieContratto = new ArrayList<String>();
			mezziTrasporto = ctx.getString(R.string.not_available);
		}
		
		public String getIdProfessione() {
			return idProfessione;
		}
		public void setIdProfessione(String idProf) {
			idProfessione = idProf;
		}
		public String getDescrProfessione() {
			return descrProfessione;
		}
		public void setDescrProfessione(String descrProf) {
			descrProfessione = descrProf;
		}

		private String idProfessione;
		private String descrProfessione;
		private String esperienzaSettore;
		private String descrizioneEsperienza;
		private String trasferte;
		private List<String> idModalitaLavorative;
		private List<String> idTipologieContratto;
		private String mezziTrasporto;
	}
	
	/**
	 * Holds one Formazione element. It has no accessors, so readFormazione fills it and
	 * buildValueList reads it directly.
	 */
	public class Training {
		public Training() {
			Context ctx = IClicLavoroApplication.getAppContext();
			titoloCorso = ctx.getString(R.string.not_available);
			idSede = ctx.getString(R.string.not_available);
			durata = ctx.getString(R.string.not_available);
			idTipologiaDurata = ctx.getString(R.string.not_available);
			idAttestazione = ctx.getString(R.string.not_available);
			idQualifica = ctx.getString(R.string.not_available);
			descrQualifica = ctx.getString(R.string.not_available);
		}

		private String titoloCorso;
		private String idSede;
		private String durata;
		private String idTipologiaDurata;
		private String idAttestazione;
		private String idQualifica;
		private String descrQualifica;
	}
	
	/**
	 * Holds one Lingue element, filled by readLingue. It keeps the reading, writing and speaking
	 * level ids as separate strings.
	 */
	public class Language {
		public Language() {
			Context ctx = IClicLavoroApplication.getAppContext();
			idLingua = ctx.getString(R.string.not_available);
			idLivelloLetto = ctx.getString(R.string.not_available);
			idLivelloScritto = ctx.getString(R.string.not_available);
			idLivelloParlato = ctx.getString(R.string.not_available);
		}
		
		private String idLingua;
		private String idLivelloLetto;
		private String idLivelloScritto;
		private String idLivelloParlato;
	}
	
	/**
	 * Prefix added to every element name matched while parsing, as getTagPrefix finds it: "cliclavoro:",
	 * "bcnl:" or "". It is static, so one value is shared by every instance and by any parse in
	 * progress.
	 */
	static private String mTagPrefix = ""; 

	/**
	 * These three are set only by instanceFromSoapObject from SOAP properties and get no
	 * placeholder in the constructor. They stay null when an instance comes from
	 * instanceFromSoapPrimitive or the plain constructor.
	 */
	private String guidPubblico;
	private String id;
	private String idStato;
	private String visibilita;
	private String tipoCandidatura;

	// DatiAnagrafici
	private String codiceFiscale;
	/**
	 * Filled by readDatiAnagrafici and written back by appendDatiAnagraficiToXml.
	 */
	private String cognome;
	private String nome;
	private String sesso;
	private String dataNascita;
	/**
	 * The constructor gives idComune a placeholder, but readDatiAnagrafici stores the
	 * DatiAnagrafici idcomune value in idComuneNascita.
	 */
	private String idComune;
	private String idComuneNascita;
	/**
	 * Set through setIdCittadinanza both in the constructor and in readDatiAnagrafici.
	 */
	private String idCittadinanza;
	// Domicilio
	private String idComuneResidenza;
	/**
	 * cap and idComuneResidenza come from the Domicilio element and form the first body string in
	 * buildValueList.
	 */
	private String cap;
	// Recapiti
	private String indirizzo;
	private String telefono;
	private String cellulare;
	private String fax;
	private String email;
	
	/**
	 * buildValueList treats the computer-skills section as empty only when both of these still
	 * equal the placeholder.
	 */
	private String tipoConoscenzaInformatica;
	private String specificheConoscenzaInformatica;
	
	// DatiSistema
	private String areaDiffusione;
	/**
	 * DatiSistema values, set by readDatiSistema. A repeated element overwrites the earlier value.
	 */
	private String dataInserimento;
	private String dataScadenza;
	private String codiceCandidatura;
	private String codiceCandidaturaPrecedente;
	private String percettore;
	
	
	/**
	 * Each section list gets one holder appended per occurrence of its element, so several
	 * experiences, courses or languages are kept in document order. toXml writes only the first
	 * entry of the lists it covers.
	 */
	private List<WorkExperience> esperienzeLavorative;
    private List<Education> istruzione;
    private List<Training> formazione;
    private List<Language> lingue;
    private List<DesiredJob> professioniDesiderate;
	/**
	 * Flat string lists filled by readAbilitazioniPatenti, one string per idalbo, idpatenteguida
	 * or idpatentino element.
	 */
	private List<String> idAlbi;
	private List<String> idPatentiGuida;
	private List<String> abilitazioni;
		
	/**
	 * Resetting the static prefix affects every instance. A CurriculumVitae created between
	 * setting mTagPrefix and calling parse would clear the prefix, and prefixed element names
	 * would then no longer match. The factories therefore construct first and set the prefix
	 * afterwards.
	 */
	public CurriculumVitae() {
		Context ctx = IClicLavoroApplication.getAppContext();
		
		mTagPrefix = "";
		
		codiceFiscale = ctx.getString(R.string.not_available);
		cognome = ctx.getString(R.string.not_available);
		nome = ctx.getString(R.string.not_available);
		sesso = ctx.getString(R.string.not_available);	
		dataNascita = ctx.getString(R.string.not_available);	
		idComune = ctx.getString(R.string.not_available);			
		idComuneNascita = ctx.getString(R.string.not_available);	
	    // Goes through the setter rather than a direct assignment; the value is the same
	    // placeholder as the other fields.
	    setIdCittadinanza(ctx.getString(R.string.not_available));
		idComuneResidenza = ctx.getString(R.string.not_available);	
		cap 		= ctx.getString(R.string.not_available);		
		// A single chained assignment: all seven fields from indirizzo to
		// specificheConoscenzaInformatica get the same placeholder string.
		indirizzo	=
		telefono	= 
		cellulare	= 
		fax			=
		email		= 
		tipoConoscenzaInformatica = 
		specificheConoscenzaInformatica 
					= ctx.getString(R.string.not_available);

		areaDiffusione 		= ctx.getString(R.string.not_available);
		dataInserimento 	= ctx.getString(R.string.not_available);
		dataScadenza		= ctx.getString(R.string.not_available);
		codiceCandidatura 	= ctx.getString(R.string.not_available);
		codiceCandidaturaPrecedente  = ctx.getString(R.string.not_available);
		percettore			= ctx.getString(R.string.not_available);
		
		// The lists start empty rather than null, so buildValueList can loop and call size() on
		// them without null checks.
		esperienzeLavorative = new ArrayList<WorkExperience>();
		istruzione = new ArrayList<Education>();
		formazione = new ArrayList<Training>();
		lingue = new ArrayList<Language>();
		professioniDesiderate = new ArrayList<DesiredJob>();
		idAlbi = new ArrayList<String>();
		idPatentiGuida = new ArrayList<String>();
		abilitazioni = new ArrayList<String>();
	}

	public List<WorkExperience> getEsperienzeLavorative() {
		return esperienzeLavorative;
	}
	public void setEsperienzeLavorative(List<WorkExperience> esperienzeLavorative) {
		this.esperienzeLavorative = esperienzeLavorative;
	}
	
	public List<Education> getIstruzione() {
		return istruzione;
	}
	public void setIstruzione(List<Education> istruzione) {
		this.istruzione = istruzione;
	}
	
	public List<DesiredJob> getProfessioniDesiderate() {
		return professioniDesiderate;
	}
	public void setProfessioniDesiderate(List<DesiredJob> professioniDesiderate) {
		this.professioniDesiderate = professioniDesiderate;
	}
	
	public String getSesso() {
		return sesso;
	}
	public void setSesso(String sesso) {
		this.sesso = sesso;
	}

	public String getIdComune() {
		return idComune;
	}
	public void setIdComune(String idComune) {
		this.idComune = idComune;
	}
	
	public String getIdComuneNascita() {
		return idComuneNascita;
	}
	public void setIdComuneNascita(String idComuneNascita) {
		this.idComuneNascita = idComuneNascita;
	} 
	public String getIdComuneResidenza() {
		return idComuneResidenza;
	}
	public void setIdComuneResidenza(String idComuneResidenza) {
		this.idComuneResidenza = idComuneResidenza;
	} 

	public String getCap() {
		return cap;
	}
	public void setCap(String cap) {
		this.cap = cap;
	}
	
	public String getIndirizzo() {
		return indirizzo;
	}
	public void setIndirizzo(String indirizzo) {
		this.indirizzo = indirizzo;
	}
	public String getTelefono() {
		return telefono;
	}
	public void setTelefono(String telefono) {
		this.telefono = telefono;
	}
	public String getCellulare() {
		return cellulare;
	}
	public void setCellulare(String cellulare) {
		this.cellulare = cellulare;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}

	public String getAreaDiffusione() {
		return areaDiffusione;
	}
	public void setAreaDiffusione(String areaDiffusione) {
		this.areaDiffusione = areaDiffusione;
	}
	
	public String getDataInserimento() {
		return dataInserimento;
	}
	public void setDataInserimento(String dataInserimento) {
		this.dataInserimento = dataInserimento;
	}
	
	public String getDataScadenza() {
		return dataScadenza;
	}
	public void setDataScadenza(String dataScadenza) {
		this.dataScadenza = dataScadenza;
	}
	
	public String getCodiceFiscale() {
		return codiceFiscale;
	}
	public void setCodiceFiscale(String codiceFiscale) {
		this.codiceFiscale = codiceFiscale;
	}
	public String getDataNascita() {
		return dataNascita;
	}
	public void setDataNascita(String dataNascita) {
		this.dataNascita = dataNascita;
	}
	public String getFax() {
		return fax;
	}
	public void setFax(String fax) {
		this.fax = fax;
	}
	public void setCognome(String cognome) {
		this.cognome = cognome;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}
	public String getGuidPubblico() {
		return guidPubblico;
	}
	public String getId() {
		return id;
	}
	public String getIdStato() {
		return idStato;
	}
	public String getCodiceCandidaturaPrecedente() {
		return codiceCandidaturaPrecedente;
	}
	public String getPercettore() {
		return percettore;
	}
	public void setPercettore(String percettore) {
		this.percettore = percettore;
	}

	public String getCognome() {
		return cognome;
	}
	public String getNome() {
		return nome;
	}

	public String getVisibilita() {
		return visibilita;
	}
	public void setVisibilita(String visibilita) {
		this.visibilita = visibilita;
	}

	public String getIdCittadinanza() {
		return idCittadinanza;
	}
	public void setIdCittadinanza(String idCittadinanza) {
		this.idCittadinanza = idCittadinanza;
	}
	public String getCodiceCandidatura() {
		return codiceCandidatura;
	}
	public void setCodiceCandidatura(String codiceCandidatura) {
		this.codiceCandidatura = codiceCandidatura;
	}
	public String getTipoCandidatura() {
		return tipoCandidatura;
	}
	public void setTipoCandidatura(String tipoCandidatura) {
		this.tipoCandidatura = tipoCandidatura;
	}

	/**
	 * Lazy: if the value list has not been built, buildValueList fills both structures first. The
	 * returned set holds the positions of section titles in getValueList, e.g. 0 for Domicilio and
	 * 2 for Recapiti.
	 */
	public TreeSet<Integer> getHeaderSet() {
		if (mValueList == null) {
			buildValueList();
		}
		return mHeaderSet;
	}

	/**
	 * Built once and then cached. Changes made afterwards by parse or by setters do not appear in
	 * the list, so call this only after the curriculum is fully filled.
	 */
	public List<String> getValueList() {
		if (mValueList == null) {
			buildValueList();
		}
		return mValueList;
	}
	
	/**
	 * Returns null for null input. Otherwise it always returns an object, even when parsing fails,
	 * because the exception is only printed and the fields keep whatever was read so far or their
	 * placeholders. Id, GuidPubblico and idStato come from SOAP properties; the curriculum XML
	 * comes from the Ricevuta property.
	 */
	static public CurriculumVitae instanceFromSoapObject(SoapObject soapObj) {
		
		CurriculumVitae obj;
		
		if ( soapObj == null )	obj = null;
		else {
			obj = new CurriculumVitae();
			obj.id = soapObj.getPropertySafelyAsString("Id");
			obj.guidPubblico = soapObj.getPropertySafelyAsString("GuidPubblico");
			obj.idStato = soapObj.getPropertySafelyAsString("idStato");	

			String xmlCurriculum = "";
			try {
				xmlCurriculum = soapObj.getPropertySafelyAsString("Ricevuta");
				
				// Must run after new CurriculumVitae() above, because the constructor clears the
				// shared prefix. The prefix found here is used both for the closing tag searched
				// next and for every element-name match during parse.
				mTagPrefix = getTagPrefix(xmlCurriculum, "Candidatura");
				int elementStartPos, elementEndPos;
				elementStartPos = 0;
				// indexOf finds the first closing root tag counted from position 0.
				elementEndPos = xmlCurriculum.indexOf("</" + mTagPrefix + "Candidatura>", elementStartPos);
				
				// Cuts the text right after the first closing root tag, dropping anything that
				// follows. E.g. with prefix "bcnl:" the tag "</bcnl:Candidatura>" is 19 characters;
				// found at index 500, the kept text is substring(0, 519).
				xmlCurriculum = xmlCurriculum.substring(elementStartPos, elementEndPos + ("</" + mTagPrefix + "Candidatura>").length());
				
				// The XML is encoded as UTF-8 bytes. parse passes a null encoding to setInput, so
				// the pull parser detects the encoding itself.
				InputStream stream = new ByteArrayInputStream(xmlCurriculum.getBytes("UTF-8"));
				obj.parse(stream);
				
			} catch (Exception e) {
				// Any failure in cutting, encoding or parsing is printed only, and the partially
				// filled object is still returned below.
				e.printStackTrace();
			}
		}
		
		return obj;
	}
	
	/**
	 * Runs the same pipeline on the primitive's string value. Unlike instanceFromSoapObject, it
	 * returns null if anything in this block throws. Failures inside the read methods are caught
	 * there, so in practice only errors in prefix detection, cutting, encoding or parser setup
	 * lead to null. No id, guid or state is set.
	 */
	static public CurriculumVitae instanceFromSoapPrimitive(SoapPrimitive soapPrimitive) {
		CurriculumVitae curriculum;
		
		if (soapPrimitive == null) {
			curriculum = null;
		} else {
			
			curriculum = new CurriculumVitae();
			
			try {
				String xmlCurriculum = soapPrimitive.toString();
				
				mTagPrefix = getTagPrefix(xmlCurriculum, "Candidatura");
				int elementStartPos, elementEndPos;
				elementStartPos = 0;
				elementEndPos = xmlCurriculum.indexOf("</" + mTagPrefix + "Candidatura>", elementStartPos);
				
				// Keeps everything up to and including the first closing root tag, as in
				// instanceFromSoapObject.
				xmlCurriculum = xmlCurriculum.substring(elementStartPos, elementEndPos + ("</" + mTagPrefix + "Candidatura>").length());
				
				InputStream stream = new ByteArrayInputStream(xmlCurriculum.getBytes("UTF-8"));
				curriculum.parse(stream);

			} catch (Exception e) {
				// Discards the partially built object, so callers see null instead of
				// placeholders.
				curriculum = null;
			}
		}
		
		return curriculum;
	}

	/**
	 * Builds two structures together: a flat list in which each section title is followed by one
	 * or more body strings, and the set of title positions. With two work experiences the list is
	 * 0 Domicilio title, 1 body, 2 Recapiti title, 3 body, 4 experiences title, 5 and 6 bodies, 7
	 * Istruzione title, so the header set starts {0, 2, 4, 7}. Sections always appear in this
	 * fixed order, ending with the extra-information section.
	 */
	private void buildValueList() {
		
		Context context = IClicLavoroApplication.getAppContext();
		mValueList = new ArrayList<String>();
		mHeaderSet = new TreeSet<Integer>();
		
		// Sezione : Domicilio
		mValueList.add( context.getString(R.string.view_cv_domicilio));
		// size() - 1 is the position of the title just added, and it is recorded as a header.
		mHeaderSet.add(mValueList.size() - 1);
		String str 
		 = context.getString(R.string.view_cv_comune) + ": " + idComuneResidenza + "\n"
		+ context.getString(R.string.view_cv_cap) + ": " + cap;
		mValueList.add(str);
		
		// Sezione : Recapiti
		mValueList.add(context.getString(R.string.view_cv_recapiti));
		mHeaderSet.add(mValueList.size() - 1);
		str 
		 = context.getString(R.string.view_cv_indirizzo) + ": " + indirizzo + "\n"
		+ context.getString(R.string.view_cv_telefono) + ": " + telefono + "\n"
		+ context.getString(R.string.view_cv_fax) + ": " + fax + "\n"
		+ context.getString(R.string.view_cv_cellulare) + ": " + cellulare + "\n"
		+ context.getString(R.string.view_cv_email) + ": " + email;
		mValueList.add(str);
		
		// Section : Esperienze lavorative
		mValueList.add(context.getString(R.string.view_cv_esp_lavorative));
		mHeaderSet.add(mValueList.size() - 1);	
		for (WorkExperience we : esperienzeLavorative) {
			str 
			 = context.getString(R.string.view_cv_tipo_esperienza) + ": " + we.tipoEsperienza + "\n"
			+ context.getString(R.string.view_cv_qualifica) + ": " + we.descrQualificaSvolta + "\n"
			+ context.getString(R.string.view_cv_mansioni) + ": " + we.principaliMansioni + "\n"
			+ context.getString(R.string.view_cv_datore) + ": " + we.nomeDatore + "\n"
			+ context.getString(R.string.view_cv_indirizzo_datore) + ": " + we.indirizzoDatore + "\n"
			+ context.getString(R.string.view_cv_data_inizio) + ": " + we.dataInizio + "\n"
			+ context.getString(R.string.view_cv_data_fine) + ": " + we.dataFine;
			mValueList.add(str);
		}
		// An empty list still gets one placeholder body, so every title is followed by at least
		// one item.
		if (esperienzeLavorative.size() == 0){
			str = context.getString(R.string.not_available);
			mValueList.add(str);
		}
		
		// Section : Istruzione
		mValueList.add(context.getString(R.string.view_cv_istruzione));
		mHeaderSet.add(mValueList.size() - 1);

		for (Education ed : istruzione) {
			str 
			 = context.getString(R.string.view_cv_titolo) + ": " + ed.titoloStudio + "\n"
			+ context.getString(R.string.view_cv_descrizione) + ": " + ed.descrizioneIstruzione + "\n"
			+ context.getString(R.string.view_cv_votazione) + ": " + ed.votazione;
			mValueList.add(str);
		}
		if (istruzione.size() == 0){
			str = context.getString(R.string.not_available);
			mValueList.add(str);
		}
		
		// Section : Formazione
		mValueList.add(context.getString(R.string.view_cv_formazione));
		mHeaderSet.add(mValueList.size() - 1);

		for (Training training : formazione) {
			str 
			 = context.getString(R.string.view_cv_corso) + ": " + training.titoloCorso + "\n"
			+ context.getString(R.string.view_cv_sede) + ": " + training.idSede + "\n"
			+ context.getString(R.string.view_cv_durata) + ": " + training.durata + "\n"
			+ context.getString(R.string.view_cv_attestazione) + ": " + training.idAttestazione + "\n"
			+ context.getString(R.string.view_cv_qualifica) + ": " + training.descrQualifica;
			mValueList.add(str);
		}
		if (formazione.size() == 0){
			str = context.getString(R.string.not_available);
			mValueList.add(str);
		}
		
		// Section : Lingue
		mValueList.add(context.getString(R.string.view_cv_lingue));
		mHeaderSet.add(mValueList.size() - 1);

		for (Language lang : lingue) {
			str 
			 = context.getString(R.string.view_cv_lingua) + ": " + lang.idLingua + "\n"
			+ context.getString(R.string.view_cv_livello_scritto) + ": " + lang.idLivelloScritto + "\n"
			+ context.getString(R.string.view_cv_livello_parlato) + ": " + lang.idLivelloParlato + "\n"
			+ context.getString(R.string.view_cv_livello_letto) + ": " + lang.idLivelloLetto;
			mValueList.add(str);
		}
		if (lingue.size() == 0){
			str = context.getString(R.string.not_available);
			mValueList.add(str);
		}
		
		// Section : Conoscenze informatiche
		mValueList.add(context.getString(R.string.view_cv_conoscenze_informatiche));
		mHeaderSet.add(mValueList.size() - 1);
		// If both fields still hold the placeholder, the body is just the placeholder. Otherwise
		// the two fields are joined with a newline and any placeholder text is removed, e.g. type
		// "X" with no specifics becomes "X\n". replaceAll treats its first argument as a regular
		// expression.
		if (tipoConoscenzaInformatica.equals(context.getString(R.string.not_available))
				&& specificheConoscenzaInformatica.equals(context.getString(R.string.not_available))) {
			str = context.getString(R.string.not_available);
		} else {
			str
				= tipoConoscenzaInformatica + "\n"
				+ specificheConoscenzaInformatica;
				
				// Remove not available values
				str = str.replaceAll(context.getString(R.string.not_available), "");
		}
		mValueList.add(str);

		// Section : Abilitazioni ad esercitare professioni e patenti
		mValueList.add(context.getString(R.string.view_cv_abilitazioni_patenti));
		mHeaderSet.add(mValueList.size() - 1);
		// Collects one line per entry, in the order registers, driving licences, other licences,
		// and each line ends with "\n". One register plus one licence gives two lines; if all
		// three lists are empty the body becomes the placeholder.
		str = "";
		for (String albo : idAlbi) {
			str += context.getString(R.string.view_cv_albo) + ": " + albo + "\n";
		}
		for (String patenteGuida : idPatentiGuida) {
			str += context.getString(R.string.view_cv_patente) + ": " + patenteGuida + "\n";
		}
		for (String patentino : abilitazioni) {
			str += context.getString(R.string.view_cv_patentino) + ": " + patentino + "\n";
		}
		if (str.length() == 0) {
			str = context.getString(R.string.not_available);
		}
		mValueList.add(str);

		// Section : Professioni desiderate e disponibilita
		mValueList .add(context.getString(R.string.view_cv_professione_disponibilita));
		mHeaderSet.add(mValueList.size() - 1);
		for (DesiredJob dj : professioniDesiderate) {
			str 
			 = context.getString(R.string.view_cv_professione) + ": " + dj.idProfessione + "\n"
			+ context.getString(R.string.view_cv_descrizione) + ": " + dj.descrProfessione + "\n"
			+ context.getString(R.string.view_cv_esperienza) + ": " + dj.descrizioneEsperienza + "\n"
			+ context.getString(R.string.view_cv_trasferte) + ": " + dj.trasferte + "\n";
			
			// The ids are joined with a trailing space after each one, e.g. ["A", "B"] gives "A B
			// ". An empty list prints the placeholder instead.
			str += context.getString(R.string.view_cv_turni) + ": ";
			if (dj.idModalitaLavorative.size() > 0) {
				for (String turno : dj.idModalitaLavorative) {
					str += turno + " ";
				}
			} else {
				str += context.getString(R.string.not_available);
			}
			str += "\n";
			
			str += context.getString(R.string.view_cv_contratto) + ": ";
			if (dj.idTipologieContratto.size() > 0) {
				for (String contratto : dj.idTipologieContratto) {
					str += contratto + " ";
				}
			} else {
				str += context.getString(R.string.not_available);
			}
			str += "\n";
			
			str += context.getString(R.string.view_cv_mezzi_trasporto) + ": " 
					+ dj.mezziTrasporto;
			
			mValueList.add(str);
		}
		if (professioniDesiderate.size() == 0) {
			str = context.getString(R.string.not_available);
			mValueList.add(str);
		}

		// Section : Informazioni aggiuntive
		mValueList.add(context.getString(R.string.view_cv_altre_info));
		mHeaderSet.add(mValueList.size() - 1);
		// This section has no backing data, so its body is always the placeholder.
		str = context.getString(R.string.not_available);
		mValueList.add(str);

	}
	
	/**
	 * Namespace processing is off, so getName returns names with any prefix included, such as
	 * "bcnl:Lavoratore". That is why every comparison prepends mTagPrefix. nextTag moves to the
	 * root start tag, which readCandidatura expects. The finally block closes the stream even when
	 * setup throws.
	 */
	public void parse(InputStream in) throws XmlPullParserException,
			IOException {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(in, null);
			parser.nextTag();
			readCandidatura(parser);
		} finally {
			in.close();
		}
	}

	/**
	 * Each loop uses the same pattern: advance with next() until an END_TAG. Child readers consume
	 * their whole subtree, including its end tag, so the END_TAG that stops this loop is the
	 * root's own. Unknown children are skipped. An exception ends the walk, and the fields filled
	 * up to that point remain.
	 */
	private void readCandidatura(XmlPullParser parser) {
		
		try {
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				if (name.equals(mTagPrefix + "Lavoratore")) {
					readLavoratore(parser);
				} else if (name.equals(mTagPrefix + "DatiCurriculari")) {
					readDatiCurriculari(parser);
				} else if (name.equals(mTagPrefix + "DatiSistema")) {
					readDatiSistema(parser);
				} else {
					skip(parser);
				}
			}  
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	// Reads a Lavoratore tag
	private void readLavoratore(XmlPullParser parser) {
		
		try {
			// require throws if the parser is not on this start tag. The catch below then abandons
			// the whole Lavoratore element.
			parser.require(XmlPullParser.START_TAG, NAMESPACE, mTagPrefix + "Lavoratore");
			while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
		
			// Each branch hands the parser over positioned on the child's start tag; the child
			// reader returns positioned on that child's end tag.
			if (name.equals(mTagPrefix + "DatiAnagrafici")) {
				readDatiAnagrafici(parser);
			} else if (name.equals(mTagPrefix + "Domicilio")) {
				readDomicilio(parser);
			} else if (name.equals(mTagPrefix + "Recapiti")) {
				readRecapiti(parser);
			} else {
				skip(parser);
			}
		}  
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Matches lower-case element names with case-sensitive equals, so a differently cased name
	 * falls to skip and the field keeps its placeholder.
	 */
	private void readDatiSistema(XmlPullParser parser) {
		try {
			parser.require(XmlPullParser.START_TAG, NAMESPACE, mTagPrefix + "DatiSistema");
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
			
				if (name.equals(mTagPrefix + "ambitodiffusione")) {
					areaDiffusione = readText(parser, name);
				} else if (name.equals(mTagPrefix + "datainserimento")) {
					dataInserimento = readText(parser, name);
				} else if (name.equals(mTagPrefix + "datascadenza")) {
					dataScadenza = readText(parser, name);
				} else if (name.equals(mTagPrefix + "codicecandidatura")) {
					codiceCandidatura = readText(parser, name);
				} else if (name.equals(mTagPrefix + "codicecandidaturaprecedente")) {
					codiceCandidaturaPrecedente = readText(parser, name);
				} else if (name.equals(mTagPrefix + "percettore")) {
					percettore = readText(parser, name);
				} else {
					skip(parser);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dispatches each section to its reader. Sections may repeat: each EsperienzeLavorative,
	 * Istruzione, Formazione, Lingue or ProfessioneDesiderataDisponibilita element adds one more
	 * list entry.
	 */
	private void readDatiCurriculari(XmlPullParser parser) {
		
		try {
			parser.require(XmlPullParser.START_TAG, NAMESPACE, mTagPrefix + "DatiCurriculari");
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				if (name.equals(mTagPrefix + "EsperienzeLavorative")) {
					readEsperienzeLavorative(parser);
				} else if (name.equals(mTagPrefix + "Istruzione")) {
					readIstruzione(parser);
				} else if (name.equals(mTagPrefix + "Formazione")) {
					readFormazione(parser);
				} else if (name.equals(mTagPrefix + "Lingue")) {
					readLingue(parser);
				} else if (name.equals(mTagPrefix + "ConoscenzeInformatiche")) {
					readConoscenzeInformatiche(parser);
				} else if (name.equals(mTagPrefix + "AbilitazioniPatenti")) {
					readAbilitazioniPatenti(parser);
				} else if (name.equals(mTagPrefix + "ProfessioneDesiderataDisponibilita")) {
					readProfessioneDesiderataDisponibilita(parser);
				} else {
					skip(parser);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * The DesiredJob is appended before its children are read, so even an empty or failing element
	 * leaves one entry with placeholders in the list.
	 */
	private void readProfessioneDesiderataDisponibilita(XmlPullParser parser) {
		try {
			parser.require(XmlPullParser.START_TAG, NAMESPACE, mTagPrefix + "ProfessioneDesiderataDisponibilita");
			
			Context ctx = IClicLavoroApplication.getAppContext();
			
			DesiredJob dj = new DesiredJob();
			professioniDesiderate.add(dj);
			
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				
				if (name.equals(mTagPrefix + "idprofessione")) {
					dj.idProfessione = readText(parser, name);
				} else if (name.equals(mTagPrefix + "descrizioneprofessione")) {
					dj.descrProfessione = readText(parser, name);
				} else if (name.equals(mTagPrefix + "esperienzasettore")) {
					dj.esperienzaSettore = readText(parser, name);
				} else if (name.equals(mTagPrefix + "descrizioneesperienza")) {
					dj.descrizioneEsperienza = readText(parser, name);
				} else if (name.equals(mTagPrefix + "trasferte")) {
					dj.trasferte = readText(parser, name);
				} else if (name.equals(mTagPrefix + "idmodalitalavorativa")) {
					// idmodalitalavorativa may repeat and each value is added. A value equal to
					// the placeholder, ignoring case, is not added, so the list stays empty when
					// nothing real was read.
					String s = readText(parser, name);
					if (!s.equalsIgnoreCase(ctx.getString(R.string.not_available))) {
						dj.idModalitaLavorative.add(s);
					}
				} else if (name.equals(mTagPrefix + "idtipologiacontratto")) {
					String s = readText(parser, name);
					if (!s.equalsIgnoreCase(ctx.getString(R.string.not_available))) {
						dj.idTipologieContratto.add(s);
					}
				} else if (name.equals(mTagPrefix + "mezzitrasporto")) {
					dj.mezziTrasporto = readText(parser, name);
				} else {
					skip(parser);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Values accumulate across repeated AbilitazioniPatenti elements. A list is recreated only if
	 * it has become null.
	 */
	private void readAbilitazioniPatenti(XmlPullParser parser) {
		try {
			parser.require(XmlPullParser.START_TAG, NAMESPACE, mTagPrefix + "AbilitazioniPatenti");
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				
				if (name.equals(mTagPrefix + "idalbo")) {
					String s = readText(parser, name);
					if (s != null) {
						if (idAlbi == null) {
							idAlbi = new ArrayList<String>();
						}
						idAlbi.add(s);
					}
				} else if (name.equals(mTagPrefix + "idpatenteguida")) {
					String s = readText(parser, name);
					if (s != null) {
						if (idPatentiGuida == null) {
							idPatentiGuida = new ArrayList<String>();
						}
						idPatentiGuida.add(s);
					}
				} else if (name.equals(mTagPrefix + "idpatentino")) {
					String s = readText(parser, name);
					if (s != null) {
						if (abilitazioni == null) {
							abilitazioni = new ArrayList<String>();
						}
						abilitazioni.add(s);
					}
				} else {
					skip(parser);
				}
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both fields are scalars, so a repeated tipoconoscenza or specifiche element overwrites the
	 * earlier value.
	 */
	private void readConoscenzeInformatiche(XmlPullParser parser) {
		try {
			parser.require(XmlPullParser.START_TAG, NAMESPACE, mTagPrefix + "ConoscenzeInformatiche");
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				
				if (name.equals(mTagPrefix + "tipoconoscenza")) {
					tipoConoscenzaInformatica = readText(parser, name);
				} else if (name.equals(mTagPrefix + "specifiche")) {
					specificheConoscenzaInformatica = readText(parser, name);
				} else {
					skip(parser);
				}
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates and appends one Language per Lingue element; its fields are then filled from the
	 * children.
	 */
	private void readLingue(XmlPullParser parser) {
		try {
			parser.require(XmlPullParser.START_TAG, NAMESPACE, mTagPrefix + "Lingue");
			Language lang = new Language();
			lingue.add(lang);
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				
				if (name.equals(mTagPrefix + "idlingua")) {
					lang.idLingua = readText(parser, name);
				} else if (name.equals(mTagPrefix + "idlivelloletto")) {
					lang.idLivelloLetto = readText(parser, name);
				} else if (name.equals(mTagPrefix + "idlivelloscritto")) {
					lang.idLivelloScritto = readText(parser, name);
				} else if (name.equals(mTagPrefix + "idlivelloparlato")) {
					lang.idLivelloParlato = readText(parser, name);
				} else {
					skip(parser);
				}
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * One Training per Formazione element, appended before its children are read.
	 */
	private void readFormazione(XmlPullParser parser) {
		
		try {
			parser.require(XmlPullParser.START_TAG, NAMESPACE, mTagPrefix + "Formazione");
			Training t = new Training();
			formazione.add(t);
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				
				if (name.equals(mTagPrefix + "titolocorso")) {
					t.titoloCorso = readText(parser, name);
				} else if (name.equals(mTagPrefix + "idsede")) {
					t.idSede = readText(parser, name);
				} else if (name.equals(mTagPrefix + "durata")) {
					t.durata = readText(parser, name);
				} else if (name.equals(mTagPrefix + "idtipologiadurata")) {
					t.idTipologiaDurata = readText(parser, name);
				} else if (name.equals(mTagPrefix + "idattestazione")) {
					t.idAttestazione = readText(parser, name);
				} else if (name.equals(mTagPrefix + "idqualifica")) {
					t.idQualifica = readText(parser, name);
				} else if (name.equals(mTagPrefix + "descrqualifica")) {
					t.descrQualifica = readText(parser, name);
				}
				else {
					skip(parser);
				}
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * One Education per Istruzione element, appended before its children are read.
	 */
	private void readIstruzione(XmlPullParser parser) {
		
		try {
			parser.require(XmlPullParser.START_TAG, NAMESPACE, mTagPrefix + "Istruzione");
			Education edu = new Education();
			istruzione.add(edu);
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				
				if (name.equals(mTagPrefix + "titolostudio")) {
					edu.titoloStudio = readText(parser, name);
				} else if (name.equals(mTagPrefix + "descrizioneistruzione")) {
					edu.descrizioneIstruzione = readText(parser, name);
				} else if (name.equals(mTagPrefix + "votazione")) {
					edu.votazione = readText(parser, name);
				} else {
					skip(parser);
				}
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * One WorkExperience per EsperienzeLavorative element; a child that is not recognised is
	 * skipped along with its subtree.
	 */
	private void readEsperienzeLavorative(XmlPullParser parser) {
		
		try {
			parser.require(XmlPullParser.START_TAG, NAMESPACE, mTagPrefix + "EsperienzeLavorative");
			WorkExperience we = new WorkExperience();
			esperienzeLavorative.add(we);
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				
				if (name.equals(mTagPrefix + "tipoesperienza")) {
					we.tipoEsperienza = readText(parser, name);
				} else if (name.equals(mTagPrefix + "qualificasvolta")) {
					we.qualificaSvolta = readText(parser, name);
				} else if (name.equals(mTagPrefix + "descrqualificasvolta")) {
					we.descrQualificaSvolta = readText(parser, name);
				} else if (name.equals(mTagPrefix + "principalimansioni")) {
					we.principaliMansioni = readText(parser, name);
				} else if (name.equals(mTagPrefix + "nomedatore")) {
					we.nomeDatore = readText(parser, name);
				} else if (name.equals(mTagPrefix + "datainizio")) {
					we.dataInizio = readText(parser, name);
				} else if (name.equals(mTagPrefix + "datafine")) {
					we.dataFine = readText(parser, name);
				} else if (name.equals(mTagPrefix + "indirizzodatore")) {
					we.indirizzoDatore = readText(parser, name);
				} else {
					skip(parser);
				}
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Reads a Recapiti tag
	private void readRecapiti(XmlPullParser parser) {
		
		// Each recognised child overwrites the matching contact field; a missing child leaves that
		// field at its placeholder.
		try {
			parser.require(XmlPullParser.START_TAG, NAMESPACE, mTagPrefix + "Recapiti");
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				
				if (name.equals(mTagPrefix + "indirizzo")) {
					indirizzo = readText(parser, name);
				} else if (name.equals(mTagPrefix + "telefono")) {
					telefono = readText(parser, name);
				} else if (name.equals(mTagPrefix + "cellulare")) {
					cellulare = readText(parser, name);
				} else if (name.equals(mTagPrefix + "fax")) {
					fax = readText(parser, name);
				} else if (name.equals(mTagPrefix + "email")) {
					email = readText(parser, name);
				} else {
					skip(parser);
				}
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	// Reads a DatiAnagrafici tag
	private void readDatiAnagrafici(XmlPullParser parser) {

		try {
			parser.require(XmlPullParser.START_TAG, NAMESPACE, mTagPrefix + "DatiAnagrafici");
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				
				if (name.equals(mTagPrefix + "codicefiscale")) {
					codiceFiscale = readText(parser, name);
				} else if (name.equals(mTagPrefix + "cognome")) {
					cognome = readText(parser, name);
				} else if (name.equals(mTagPrefix + "nome")) {
					nome = readText(parser, name);
				} else if (name.equals(mTagPrefix + "sesso")) {
					sesso = readText(parser, name);
				} else if (name.equals(mTagPrefix + "datanascita")) {
					dataNascita = readText(parser, name);
				} else if (name.equals(mTagPrefix + "idcomune")) {
					// The same local name idcomune also appears in Domicilio. Here it goes to
					// idComuneNascita, and readDomicilio stores its own idcomune in
					// idComuneResidenza; the active reader tells the two apart.
					idComuneNascita = readText(parser, name);
				} else if (name.equals(mTagPrefix + "idcittadinanza")) {
					this.setIdCittadinanza(readText(parser, name));
				} else {
					skip(parser);
				}
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Reads a Domicilio tag
	private void readDomicilio(XmlPullParser parser) {

		try {
			parser.require(XmlPullParser.START_TAG, NAMESPACE, mTagPrefix + "Domicilio");
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				// Stores the Domicilio idcomune in idComuneResidenza, the field that
				// buildValueList and appendDomicilioToXml use.
				if (name.equals(mTagPrefix + "idcomune")) {
					idComuneResidenza = readText(parser, name);
				} else if (name.equals(mTagPrefix + "cap")) {
					cap = readText(parser, name);
				} else {
					skip(parser);
				}
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Reads a generic text-only tag
	private String readText(XmlPullParser parser, String tag) {
		
		// Returned when the element has no text child or an exception occurs. For example,
		// "<cap/>" makes next() return END_TAG, so text stays "n.d." and the closing require
		// passes.
		String text = "n.d.";
		
		try {
			
			parser.require(XmlPullParser.START_TAG, NAMESPACE, tag);
			
			// If the element contains a child element instead of text, next() lands on that
			// START_TAG. The END_TAG require then throws and is caught, leaving the parser inside
			// the child for the caller's loop.
			if (parser.next() == XmlPullParser.TEXT) {
				text = parser.getText();
				// Moves from the text to the element's end tag, which the require below checks. It
				// throws if anything other than whitespace or an end tag follows the text.
				parser.nextTag();
			}
			
			parser.require(XmlPullParser.END_TAG, NAMESPACE, tag);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return text;
	}
	
	// Skip blocks
	private void skip(XmlPullParser parser) throws XmlPullParserException,
			IOException {
		// Precondition: the parser must be on the start tag of the subtree to discard.
		if (parser.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}
		// Counts nesting and stops on the matching end tag, leaving the caller's next() to
		// continue with the next sibling. For <a><b/></a>: depth is 1 at a, 2 at b's start, 1 at
		// b's end and 0 at a's end.
		int depth = 1;
		while (depth != 0) {
			switch (parser.next()) {
			case XmlPullParser.END_TAG:
				depth--;
				break;
			case XmlPullParser.START_TAG:
				depth++;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Writes unprefixed elements in a default namespace, in the order Lavoratore, DatiCurriculari,
	 * DatiSistema. Each value is escaped with TextUtils.htmlEncode and null becomes an empty
	 * element. Fields still holding the placeholder are written as that text.
	 */
	public String toXml() {

		StringBuilder xml = new StringBuilder();

		xml.append("<Candidatura xmlns=\"http://servizi.lavoro.gov.it/candidatura\" >");
		
		appendLavoratoreToXml(xml);
		appendDatiCurricolariToXml(xml);
		appendDatiSistemaToXml(xml);
		
		xml.append("</Candidatura>");
		
		return xml.toString();
	}
	
    /**
     * Only three curriculum sections are written, and each is always emitted, even if empty.
     */
    private void appendDatiCurricolariToXml(StringBuilder xml) {
    	xml.append("<DatiCurriculari>");
    	
    	appendEsperienzeLavorativeToXml(xml);
    	appendIstruzioneToXml(xml);
    	appendProfessioneDesiderataToXml(xml);
    	
    	xml.append("</DatiCurriculari>");
	}

	/**
	 * Writes only the first DesiredJob, or an empty element when the list is empty or null. The
	 * description appears under two element names.
	 */
	private void appendProfessioneDesiderataToXml(StringBuilder xml) {
		
		xml.append("<ProfessioneDesiderataDisponibilita>");
		
		if ( professioniDesiderate != null && professioniDesiderate.size()>0 ) {
			DesiredJob dj = professioniDesiderate.get(0);
			xml.append("<idprofessione>");
			xml.append(dj.idProfessione == null ? "" : TextUtils.htmlEncode(dj.idProfessione));
			xml.append("</idprofessione>");
			
			xml.append("<descrprofessione>");
			xml.append(dj.descrProfessione == null ? "" : TextUtils.htmlEncode(dj.descrProfessione));
			xml.append("</descrprofessione>");
			
			xml.append("<descrizioneprofessione>");
			xml.append(dj.descrProfessione == null ? "" : TextUtils.htmlEncode(dj.descrProfessione));
			xml.append("</descrizioneprofessione>");
		}
		
		xml.append("</ProfessioneDesiderataDisponibilita>");
		
	}

	/**
	 * Writes only the first Education entry's title; the description and grade are not written.
	 */
	private void appendIstruzioneToXml(StringBuilder xml) {
		xml.append("<Istruzione>");
		
		if ( istruzione != null && istruzione.size()>0 ) {
			Education ed = istruzione.get(0);
			xml.append("<titolostudio>");
			xml.append(ed.titoloStudio == null ? "" : TextUtils.htmlEncode(ed.titoloStudio));
			xml.append("</titolostudio>");
		}
		
		xml.append("</Istruzione>");
	}

	/**
	 * Writes only the first experience's type, qualification and qualification description.
	 */
	private void appendEsperienzeLavorativeToXml(StringBuilder xml) {
		
		xml.append("<EsperienzeLavorative>");
		
		if ( esperienzeLavorative != null && esperienzeLavorative.size()>0 ) {
			WorkExperience we = esperienzeLavorative.get(0);
			
			xml.append("<tipoesperienza>");
			xml.append(we.tipoEsperienza == null ? "" : TextUtils.htmlEncode(we.tipoEsperienza));
			xml.append("</tipoesperienza>");
			xml.append("<qualificasvolta>");
			xml.append(we.qualificaSvolta == null ? "" : TextUtils.htmlEncode(we.qualificaSvolta));
			xml.append("</qualificasvolta>");
			
			xml.append("<descrqualificasvolta>");
			xml.append(we.descrQualificaSvolta == null ? "" : TextUtils.htmlEncode(we.descrQualificaSvolta));
			xml.append("</descrqualificasvolta>");
		}
		
		xml.append("</EsperienzeLavorative>");
		
	}
	
    /**
     * visibilita and tipoCandidatura get no placeholder in the constructor, so they are written
     * empty unless set through their setters.
     */
    private void appendDatiSistemaToXml(StringBuilder xml) {
    	
		xml.append("<DatiSistema>");
		
		xml.append("<ambitodiffusione>");
		xml.append(areaDiffusione == null ? "" : TextUtils.htmlEncode(areaDiffusione));
		xml.append("</ambitodiffusione>");
		
		xml.append("<datainserimento>");
		xml.append(dataInserimento == null ? "" : TextUtils.htmlEncode(dataInserimento));
		xml.append("</datainserimento>");
		
		xml.append("<datascadenza>");
		xml.append(dataScadenza == null ? "" : TextUtils.htmlEncode(dataScadenza));
		xml.append("</datascadenza>");
		
		xml.append("<visibilita>");
		xml.append(visibilita == null ? "" : TextUtils.htmlEncode(visibilita));
		xml.append("</visibilita>");
		
		xml.append("<tipocandidatura>");
		xml.append(tipoCandidatura == null ? "" : TextUtils.htmlEncode(tipoCandidatura));
		xml.append("</tipocandidatura>");
		
		xml.append("<codicecandidatura>");
		xml.append(codiceCandidatura == null ? "" : TextUtils.htmlEncode(codiceCandidatura));
		xml.append("</codicecandidatura>");
		
		xml.append("<percettore>");
		xml.append(percettore == null ? "" : TextUtils.htmlEncode(percettore));
		xml.append("</percettore>");
		
		xml.append("</DatiSistema>");
    }
    
    /**
     * Order inside Lavoratore: DatiAnagrafici, then Domicilio, then Recapiti.
     */
    private void appendLavoratoreToXml(StringBuilder xml) {
		xml.append("<Lavoratore>");
		appendDatiAnagraficiToXml(xml);
		appendDomicilioToXml(xml);
		appendRecapitiToXml(xml);
		xml.append("</Lavoratore>");
	}

	/**
	 * Writes the five contact fields in fixed order, each escaped or left empty when null.
	 */
	private void appendRecapitiToXml(StringBuilder xml) {
		xml.append("<Recapiti>");
		xml.append("<indirizzo>");
		xml.append(indirizzo == null ? "" : TextUtils.htmlEncode(indirizzo));
		xml.append("</indirizzo>");
		
		xml.append("<telefono>");
		xml.append(telefono == null ? "" : TextUtils.htmlEncode(telefono));
		xml.append("</telefono>");
		
		xml.append("<cellulare>");
		xml.append(cellulare == null ? "" : TextUtils.htmlEncode(cellulare));
		xml.append("</cellulare>");
		
		xml.append("<fax>");
		xml.append(fax == null ? "" : TextUtils.htmlEncode(fax));
		xml.append("</fax>");
		
		xml.append("<email>");
		xml.append(email == null ? "" : TextUtils.htmlEncode(email));
		xml.append("</email>");
		
		xml.append("</Recapiti>");
	}

	/**
	 * The residence municipality is written under idcomune here, mirroring readDomicilio, so a
	 * parse then toXml round trip keeps it apart from the birth municipality.
	 */
	private void appendDomicilioToXml(StringBuilder xml) {
		xml.append("<Domicilio>");
		xml.append("<idcomune>");
		xml.append(this.idComuneResidenza == null ? "" : TextUtils.htmlEncode(idComuneResidenza));
		xml.append("</idcomune>");
		xml.append("<cap>");
		xml.append(this.cap == null ? "" : TextUtils.htmlEncode(cap));
		xml.append("</cap>");
		xml.append("</Domicilio>");
	}

	private void appendDatiAnagraficiToXml(StringBuilder xml) {
		xml.append("<DatiAnagrafici>");
		xml.append("<codicefiscale>");
		xml.append(this.codiceFiscale == null ? "" : TextUtils.htmlEncode(codiceFiscale));
		xml.append("</codicefiscale>");
		xml.append("<cognome>");
		xml.append(this.cognome == null ? "" : TextUtils.htmlEncode(cognome));
		xml.append("</cognome>");
		xml.append("<nome>");
		xml.append(this.nome == null ? "" : TextUtils.htmlEncode(nome));
		xml.append("</nome>");
		xml.append("<sesso>");
		xml.append(this.sesso == null ? "" : TextUtils.htmlEncode(sesso));
		xml.append("</sesso>");
		// A value longer than 10 characters is cut to its first 10, so a 19-character date-time
		// keeps only its 10-character date. Shorter values, including the placeholder, pass
		// through unchanged.
		xml.append("<datanascita>");
		// Keep only the date part (yyyy-MM-dd) of the birth date
		xml.append(this.dataNascita == null ? "" : TextUtils.htmlEncode(
				dataNascita.length() > 10 ? dataNascita.substring(0, 10) : dataNascita));
		xml.append("</datanascita>");
		// Written from idComuneNascita, the field readDatiAnagrafici fills from the same element
		// name.
		xml.append("<idcomune>");
		xml.append(this.idComuneNascita == null ? "" : TextUtils.htmlEncode(idComuneNascita));
		xml.append("</idcomune>");
		xml.append("<idcittadinanza>");
		xml.append(this.idCittadinanza == null ? "" : TextUtils.htmlEncode(idCittadinanza));
		xml.append("</idcittadinanza>");
		xml.append("</DatiAnagrafici>");
	}

	
	/**
	 * Both are null until getHeaderSet or getValueList first calls buildValueList. The TreeSet
	 * keeps header positions sorted in ascending order.
	 */
	private TreeSet<Integer> mHeaderSet;
	private List<String> mValueList;

	/**
	 * Title/content pair. The one-argument constructor sets content to null and the no-argument
	 * one leaves both fields null. As an inner class it needs an enclosing CurriculumVitae.
	 */
	public class CvItem {
			
			protected String title;
			protected String content;
			
			public CvItem() {
			}

			public CvItem(String title) {
				
				this.title = title;
				content = null;
			}

			
			public CvItem(String title, String content) {
				
				this.title = title;
				this.content = content;
			}

			public String getTitle() {
				return this.title;
			}

			public String getContent() {
				return this.content;
			}
		}	
	
}
