/*
 * Turns one SoapObject from a service-office reply into a display record, reading a different set
 * of properties for each Const.ServiceType. Every string field starts as an empty string, so
 * fields that a type does not read stay empty rather than null. Only the CPI branch does more: it
 * joins the associated towns into one string and fills the opening-hours and services lists
 * through the private helpers, which fall back to placeholder entries when the reply's list is
 * empty. The getters return the lists themselves, so callers share them and can change them.
 */
package com.altefen.android.icliclavorosmart.model;

import com.altefen.android.icliclavorosmart.utils.Const;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class ServiceItem {
	
	/**
	 * Used only when the reply has no opening hours: one placeholder label per weekday from Monday
	 * to Friday, each already ending in a colon to match the labels built from GiornoSettimana.
	 */
	private static final String DAYS[] = {"Lunedi:", "Martedi:", "Mercoledi:", "Giovedi:", "Venerdi:"};

	protected String cod = "";
	protected String nome = "";
	protected String via = "";
	protected String comune = "";
	protected String cap = "";
	protected String sitoWeb = "";
	protected String geoRef = "";
	protected String xGeoref = "";
	protected String yGeoRef = "";
	protected String telefono = "";
	protected String fax = "";
	protected String email = "";
	protected String pec = "";
	protected String codIntermediario = "";
	protected String idUtenteCPI = "";
	protected String cpiComuniAssociati = "";

	/**
	 * Both lists are filled only in the CPI branch; for other types they stay empty.
	 */
	protected List<DayWeekItem> cpiOrari = new ArrayList<DayWeekItem>();
	protected List<CPIServiceItem> cpiServiziErogati = new ArrayList<CPIServiceItem>();
	
	public ServiceItem(){
	}
	
	public ServiceItem(Const.ServiceType service, SoapObject soapObj)
	{
		// A null service throws NullPointerException at the switch.
		switch (service)
		{
			case DRL:
				cap = soapObj.getPropertyAsString("Cap");
				comune = soapObj.getPropertyAsString("Comune");
				email = soapObj.getPropertyAsString("Email");
				fax = soapObj.getPropertyAsString("Fax");
				nome = soapObj.getPropertyAsString("Nome");
				pec = soapObj.getPropertyAsString("Pec");
				telefono = soapObj.getPropertyAsString("Telefono");
				via = soapObj.getPropertyAsString("Via");
				xGeoref = soapObj.getPropertyAsString("Xgeoref");
				yGeoRef = soapObj.getPropertyAsString("Ygeoref");
				// The Safely form, as in ksoap2, returns an empty string when the name is absent.
				// The plain form used on the other lines expects the property to be present.
				geoRef = soapObj.getPropertySafelyAsString("GeoRef");
				break;
			case INFORM:
				comune = soapObj.getPropertyAsString("Comune");
				nome = soapObj.getPropertyAsString("Nome");
				sitoWeb = soapObj.getPropertyAsString("SitoWeb");
				via = soapObj.getPropertyAsString("Via");
				xGeoref = soapObj.getPropertyAsString("Xgeoref");
				yGeoRef = soapObj.getPropertyAsString("Ygeoref");
				geoRef = soapObj.getPropertySafelyAsString("GeoRef");
				break;
			case AGENCIES:
				cap = soapObj.getPropertySafelyAsString("Cap");
				comune = soapObj.getPropertySafelyAsString("Comune");
				nome = soapObj.getPropertySafelyAsString("Nome");
				via = soapObj.getPropertyAsString("Via");
				geoRef = soapObj.getPropertyAsString("GeoRef");
				break;
			case CAPTAINCES:
				cod = soapObj.getPropertySafelyAsString("Cod");
				comune = soapObj.getPropertyAsString("Comune");
				nome = soapObj.getPropertyAsString("Nome");
				via = soapObj.getPropertyAsString("Via");
				geoRef = soapObj.getPropertySafelyAsString("GeoRef");
				break;
			case CPI:
				cod = soapObj.getPropertyAsString("Cod");
				codIntermediario = soapObj.getPropertySafelyAsString("CodiceIntermediario");
				comune = soapObj.getPropertyAsString("Comune");
				// ListaComuniAssociati must be present as a SoapObject; its children become one
				// string such as "A - B - ", with a trailing separator.
				cpiComuniAssociati = getComuniFromSoapObject((SoapObject) soapObj.getProperty("ListaComuniAssociati"));
				email = soapObj.getPropertyAsString("Email");
				fax = soapObj.getPropertyAsString("Fax");
				geoRef = soapObj.getPropertyAsString("GeoRef");
				nome = soapObj.getPropertyAsString("Nome");
				sitoWeb = soapObj.getPropertyAsString("SitoWeb");
				telefono = soapObj.getPropertyAsString("Telefono");
				via = soapObj.getPropertyAsString("Via");
				// Called without a check, so ListaCpiOrari must be present as a SoapObject, unlike
				// the services list, which is checked first.
				this.setOrariFromSoapObject((SoapObject) soapObj.getProperty("ListaCpiOrari"));
				// If the services list is missing or is not a SoapObject it is skipped, and
				// cpiServiziErogati stays empty rather than getting the twelve placeholders.
				if(soapObj.getPropertySafely("ListaCpiServiziErogati") instanceof SoapObject)
					this.setServiziErogatiFromSoapObject((SoapObject) soapObj.getProperty("ListaCpiServiziErogati"));
				break;
		}		
	}
	
	/**
	 * Appends each child's Descr followed by " - ". For example, children "A" and "B" give "A - B
	 * - ", and no children give an empty string.
	 */
	private String getComuniFromSoapObject( SoapObject sObj )
	{
		String result = "";
		for( int i = 0; i < sObj.getPropertyCount(); i++ ) {
			SoapObject so = (SoapObject)sObj.getProperty( i );
			result += so.getPropertyAsString( "Descr" ) + " - ";
		}
		return result;
	}
	
	/**
	 * Makes one DayWeekItem per reply entry, in reply order, appending a colon to the day so it
	 * matches DAYS. An empty list instead gives five placeholder weekdays whose four times are all
	 * Const.ANY_TYPE.
	 */
	private void setOrariFromSoapObject( SoapObject sObj ) {
		if(sObj.getPropertyCount() != 0){
			for( int i = 0; i < sObj.getPropertyCount(); i++ ) {
				SoapObject so = (SoapObject)sObj.getProperty( i );
				String strDay = so.getPropertyAsString( "GiornoSettimana" ) + ":";
				String strMorFrom = so.getPropertyAsString( "MattinaDa" );
				String strMorTo = so.getPropertyAsString( "MattinaA" );
				String strAftFrom = so.getPropertyAsString( "PomeriggioDa" );
				String strAftTo = so.getPropertyAsString( "PomeriggioA" );
				cpiOrari.add( new DayWeekItem( strDay, strMorFrom, strMorTo, strAftFrom, strAftTo ) );
			}
		}else{
			for(int i = 0; i < 5; i++){
				cpiOrari.add( new DayWeekItem( DAYS[ i ], Const.ANY_TYPE, Const.ANY_TYPE, Const.ANY_TYPE, Const.ANY_TYPE ) );
			}
		}
	}
	
	/**
	 * Only the first child is read: it holds one property per service, and each becomes a
	 * CPIServiceItem with a fixed index from 0 to 11, so this order must be kept. An empty list
	 * gives twelve items with the text "null" and indices 0 to 11 (i-1 for i from 1 to 12), so the
	 * size is twelve either way.
	 */
	private void setServiziErogatiFromSoapObject(SoapObject sObj){

		if(sObj.getPropertyCount() != 0){
			SoapObject so = (SoapObject) sObj.getProperty( 0 );

			cpiServiziErogati.add(new CPIServiceItem(so.getPropertyAsString("Accoglienza"),0));
			cpiServiziErogati.add(new CPIServiceItem(so.getPropertyAsString("OrientamentoCosulenza"),1));
			cpiServiziErogati.add(new CPIServiceItem(so.getPropertyAsString("ServiziImprese"),2));
			cpiServiziErogati.add(new CPIServiceItem(so.getPropertyAsString("IncontroDomandaOffertaPlacement"),3));
			cpiServiziErogati.add(new CPIServiceItem(so.getPropertyAsString("InserimentoLavoratoriDisabiliEProtette"),4));
			cpiServiziErogati.add(new CPIServiceItem(so.getPropertyAsString("ServiziEures"),5));
			cpiServiziErogati.add(new CPIServiceItem(so.getPropertyAsString("SportelloGiovani"),6));
			cpiServiziErogati.add(new CPIServiceItem(so.getPropertyAsString("SportelloDonna"),7));
			cpiServiziErogati.add(new CPIServiceItem(so.getPropertyAsString("ServiziExtraComunitari"),8));
			cpiServiziErogati.add(new CPIServiceItem(so.getPropertyAsString("PromozioneTirocini"),9));
			cpiServiziErogati.add(new CPIServiceItem(so.getPropertyAsString("OrientamentoStudio"),10));
			cpiServiziErogati.add(new CPIServiceItem(so.getPropertyAsString("AvviamentoPA"),11));
		}else{
			for(int i = 1; i < 13; i++){
				cpiServiziErogati.add(new CPIServiceItem("null",i-1));
			}
		}

	}

	public String getNome() {
		return nome;
	}

	public String getVia() {
		return via;
	}

	public String getComune() {
		return comune;
	}

	public String getCap() {
		return cap;
	}

	public String getSitoWeb() {
		return sitoWeb;
	}

	public String getTelefono() {
		return telefono;
	}

	public String getFax() {
		return fax;
	}

	public String getEmail() {
		return email;
	}

	public String getPec() {
		return pec;
	}

	public String getCodIntermediario() {
		return codIntermediario;
	}

	public String getCpiComuniAssociati() {
		return cpiComuniAssociati;
	}

	public List<DayWeekItem> getCpiOrari() {
		return cpiOrari;
	}

	public List<CPIServiceItem> getCpiServiziErogati() {
		return cpiServiziErogati;
	}

	public String getGeoRef() {
		return geoRef;
	}

}
