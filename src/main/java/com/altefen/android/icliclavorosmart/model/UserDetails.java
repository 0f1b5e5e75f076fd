/*
 * Holds a user's credentials and the profile returned by the SOAP login reply, and turns them into
 * label/value rows for a personal-area screen. instanceFromSoapObject is the only place fields are
 * set: it copies the given user name and password and reads every profile property whatever the
 * user type. tipoUtente then decides which of the three row builders getValueList uses, and a null
 * or unknown type gives null. Labels come from string resources through the application context,
 * which must exist before any row builder runs.
 */
package com.altefen.android.icliclavorosmart.model;

import com.altefen.android.icliclavorosmart.IClicLavoroApplication;
import com.altefen.android.icliclavorosmart.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class UserDetails {

	/**
	 * These values are compared to TipoUtente ignoring case, so "Cittadino" or "CITTADINO" also
	 * match.
	 */
	private static final String USER_TYPE_CITIZEN = "cittadino";
	private static final String USER_TYPE_COMPANY = "azienda";
	private static final String USER_TYPE_OPERATOR = "operatore";

	// Credentials
	protected String userName;
	protected String password;

	// SOAP web service parameters
	protected String stringID;
	/**
	 * Read by isCitizen, isCompany and isOperator; when it is null, all three return false.
	 */
	protected String tipoUtente;
	protected String nomeUtente;

	// Common fields
	protected String nome;
	protected String cognome;
	protected String email;

	// Citizen fields
	protected String sesso;
	/**
	 * Stored as sent; only getValueListForCitizen reformats it, and it expects a yyyy-MM-dd date
	 * in the first ten characters.
	 */
	protected String dataNascita;
	/**
	 * Shown in both the citizen and the company rows, under a different label in each.
	 */
	protected String codFiscale;
	protected String comuneNascita;
	protected String cittadinanza;
	protected String codComuneNascita;
	protected String codCittadinanza;
	protected String cvInserito;

	// Company fields
	protected String denominazione;
	protected String settore;
	protected String indirizzoSedeLegale;
	protected String comuneSedeLegale;

	// Getters for credentials
	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

	// Getters for web service returned fields
	public String getStringID() {
		return stringID;
	}
	
	public String getTipoUtente() {
		return tipoUtente;
	}

	public String getNomeUtente() {
		return nomeUtente;
	}

	// Getters for common fields
	public String getNome() {
		return nome;
	}
	
	public String getCognome() {
		return cognome;
	}

	// Getters for citizen fields

	public String getSesso() {
		return sesso;
	}

	public String getDataNascita() {
		return dataNascita;
	}

	public String getCodFiscale() {
		return codFiscale;
	}

	public String getEmail() {
		return email;
	}

	public String getComuneNascita() {
		return comuneNascita;
	}

	public String getCittadinanza() {
		return cittadinanza;
	}

	public String getCodComuneNascita() {
		return codComuneNascita;
	}

	public String getCodCittadinanza() {
		return codCittadinanza;
	}

	public String getCvInserito() {
		return cvInserito;
	}

	// Getters for company fields
	public String getDenominazione() {
		return denominazione;
	}

	public String getSettore() {
		return settore;
	}

	public String getIndirizzoSedeLegale() {
		return indirizzoSedeLegale;
	}

	public String getComuneSedeLegale() {
		return comuneSedeLegale;
	}

	// User type check methods
	public boolean isCitizen() {
		return tipoUtente != null
				&& tipoUtente.equalsIgnoreCase(USER_TYPE_CITIZEN);
	}

	public boolean isCompany() {
		return tipoUtente != null
				&& tipoUtente.equalsIgnoreCase(USER_TYPE_COMPANY);
	}

	public boolean isOperator() {
		return tipoUtente != null
				&& tipoUtente.equalsIgnoreCase(USER_TYPE_OPERATOR);
	}
	
	/**
	 * Tries citizen, then company, then operator. The three constants differ, so at most one can
	 * match. Returns null rather than an empty list when none matches, so callers must handle
	 * null.
	 */
	public List<String[]> getValueList() {
		if(isCitizen()) {
			return getValueListForCitizen();
		} else if(isCompany()) {
			return getValueListForCompany();
		} else if (isOperator()) {
			return getValueListForOperator();
		} else {
			return null;
		}
	}
	
	/**
	 * Rows come in display order: name, surname, birth date, tax code, email. Each row is a
	 * two-element array holding the label with a colon and the value.
	 */
	public List<String[]> getValueListForCitizen() {
		List<String[]> list = new ArrayList<String[]>();
		String[] values = new String[] {
			IClicLavoroApplication.getAppContext().getString( R.string.personal_area_field_nome ) + ":",
			nome
		};
		list.add(values);
		values = new String[] {
			IClicLavoroApplication.getAppContext().getString( R.string.personal_area_field_cognome ) + ":",
			cognome
		};
		list.add(values);
		// The value starts as null and is set only when the date parses.
		values = new String[] {
			IClicLavoroApplication.getAppContext().getString( R.string.personal_area_field_nascita ) + ":",
			null
		};
		SimpleDateFormat fromFormat = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat toFormat = new SimpleDateFormat("dd/MM/yyyy");
		try {
			// Only the first 10 characters are parsed, so "1980-05-17T00:00:00" becomes
			// "17/05/1980" and any time part is ignored. A missing or shorter date leaves the
			// value empty.
			Date date = fromFormat.parse(dataNascita.substring(0, 10).trim());
			values[1] = toFormat.format(date);
		} catch (ParseException | IndexOutOfBoundsException e) {			
			// The failure is only logged; the birth-date row is still added below with its label.
			e.printStackTrace();
		} 
		list.add(values);
		values = new String[] {
			IClicLavoroApplication.getAppContext().getString( R.string.personal_area_field_codfiscale ) + ":",
			codFiscale
		};
		list.add(values);
		values = new String[] {
			IClicLavoroApplication.getAppContext().getString( R.string.personal_area_field_email ) + ":",
			email
		};
		list.add(values);
		return list;
	}

	/**
	 * Company rows: company name, sector, registered-office address and town, then codFiscale
	 * under its own tax code or VAT label.
	 */
	public List<String[]> getValueListForCompany() {
		List<String[]> list = new ArrayList<String[]>();
		String[] values = new String[] {
			IClicLavoroApplication.getAppContext().getString( R.string.personal_area_field_denominazione ) + ":",
			denominazione
		};
		list.add(values);
		values = new String[] {
			IClicLavoroApplication.getAppContext().getString( R.string.personal_area_field_settore ) + ":",
			settore
		};
		list.add(values);
		values = new String[] {
			IClicLavoroApplication.getAppContext().getString( R.string.personal_area_field_indirizzo_sede_legale ) + ":",
			indirizzoSedeLegale
		};
		list.add(values);
		values = new String[] {
			IClicLavoroApplication.getAppContext().getString( R.string.personal_area_field_comune_sede_legale ) + ":",
			comuneSedeLegale
		};
		list.add(values);
		values = new String[] {
			IClicLavoroApplication.getAppContext().getString( R.string.personal_area_field_codice_fiscale_partita_iva ) + ":",
			codFiscale
		};
		list.add(values);		
		return list;
	}

	/**
	 * Operators get three rows: the company rows without sector or tax code, read from the same
	 * fields.
	 */
	public List<String[]> getValueListForOperator() {
		List<String[]> list = new ArrayList<String[]>();
		String[] values = new String[] {
			IClicLavoroApplication.getAppContext().getString( R.string.personal_area_field_denominazione ) + ":",
			denominazione
		};
		list.add(values);
		values = new String[] {
			IClicLavoroApplication.getAppContext().getString( R.string.personal_area_field_indirizzo_sede_legale ) + ":",
			indirizzoSedeLegale
		};
		list.add(values);
		values = new String[] {
			IClicLavoroApplication.getAppContext().getString( R.string.personal_area_field_comune_sede_legale ) + ":",
			comuneSedeLegale
		};
		list.add(values);
		return list;
	}
	
	// Static method for user instance creation
	public static UserDetails instanceFromSoapObject( String userName, String password, SoapObject soapObj ) {
		UserDetails obj;
		if( userName == null || password == null || soapObj == null ) {
			obj = null;
		}
		else {			
			obj = new UserDetails();

			// Credentials
			obj.userName = userName;
			obj.password = password;

			// SOAP web service parameters
			obj.stringID = soapObj.getPrimitivePropertySafelyAsString("stringId");
			// This is the value the type checks test; it must be one of the three type constants
			// for getValueList to return rows.
			obj.tipoUtente = soapObj.getPrimitivePropertySafelyAsString( "TipoUtente");
			obj.nomeUtente = soapObj.getPrimitivePropertySafelyAsString( "NomeUtente");

			// Common fields
			obj.nome = soapObj.getPrimitivePropertySafelyAsString( "Nome");
			obj.cognome = soapObj.getPrimitivePropertySafelyAsString( "Cognome");

			// Citizen fields
			obj.sesso = soapObj.getPrimitivePropertySafelyAsString( "Sesso");
			obj.dataNascita = soapObj.getPrimitivePropertySafelyAsString( "DataNascita");
			obj.codFiscale = soapObj.getPrimitivePropertySafelyAsString( "CodiceFiscale");
			obj.email = soapObj.getPrimitivePropertySafelyAsString( "Email");
			obj.comuneNascita = soapObj.getPrimitivePropertySafelyAsString( "ComuneNascita");
			obj.cittadinanza = soapObj.getPrimitivePropertySafelyAsString( "Cittadinanza");
			obj.codComuneNascita = soapObj.getPrimitivePropertySafelyAsString( "CodComuneNascita");
			obj.codCittadinanza = soapObj.getPrimitivePropertySafelyAsString( "CodCittadinanza");
			obj.cvInserito = soapObj.getPrimitivePropertySafelyAsString( "CVinserito");

			// Company fields
			obj.denominazione = soapObj.getPrimitivePropertySafelyAsString( "Denominazione");
			obj.settore = soapObj.getPrimitivePropertySafelyAsString( "Settore");
			obj.indirizzoSedeLegale = soapObj.getPrimitivePropertySafelyAsString( "IndirizzoSedeLegale");
			obj.comuneSedeLegale = soapObj.getPrimitivePropertySafelyAsString( "ComuneSedeLegale");
		}
		return obj;
	}
}
