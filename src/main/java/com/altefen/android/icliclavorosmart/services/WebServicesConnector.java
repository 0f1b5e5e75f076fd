/*
 * Wraps each remote SOAP operation the app uses in a static method. Each public caller checks its
 * arguments, builds a SoapObject named by one operation constant, adds the named parameters, and
 * hands it to getResponseObject or getResponseValue. Those helpers post a SOAP 1.1 envelope to
 * URL_WSDL with the action NAMESPACE plus operation name, and turn any exception into null.
 * Callers then map null to false, to an empty list, or pass it on to a model factory. The class
 * keeps no mutable state of its own; it also checks connectivity and can install the platform's
 * default TLS trust process-wide.
 */
package com.altefen.android.icliclavorosmart.services;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.altefen.android.icliclavorosmart.IClicLavoroApplication;
import com.altefen.android.icliclavorosmart.model.CurriculumVitae;
import com.altefen.android.icliclavorosmart.model.FavoriteItem;
import com.altefen.android.icliclavorosmart.model.MessageItemList;
import com.altefen.android.icliclavorosmart.model.OfferDetails;
import com.altefen.android.icliclavorosmart.model.OfferItemList;
import com.altefen.android.icliclavorosmart.model.OfferTopTenItemList;
import com.altefen.android.icliclavorosmart.model.ServiceItemList;
import com.altefen.android.icliclavorosmart.model.UserDetails;
import com.altefen.android.icliclavorosmart.utils.Const;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebServicesConnector {

	/**
	 * Serves as the namespace of every request element and as the prefix of every SOAPAction, so
	 * it has to match what the service declares for both.
	 */
	private static final String NAMESPACE = "http://tempuri.org/";
	/**
	 * Read once at class initialisation from the system property, falling back to the literal
	 * endpoint; setting the property after this class has loaded has no effect.
	 */
	private static final String URL_WSDL = System.getProperty("icliclavoro.url_wsdl", "https://www.cliclavoro.gov.it/WSCliclavoro/Service.asmx");
	
	/**
	 * Each constant is used twice per call, as the request element name and as the SOAPAction
	 * suffix, so a wrong value shows up only as a null or false result, never as an exception.
	 */
	private static final String SERVICE_NAME_ADD_OFFER_TO_FAVOURITES = "SalvaPreferito";
	private static final String SERVICE_NAME_APPLY_FOR_JOB = "InviaMessaggioConGuid";
	private static final String SERVICE_NAME_CONTACT_CANDIDATE = "InviaMessaggioPerCandidaturaWS";
	private static final String SERVICE_NAME_DELETE_FAVORITE = "EliminaPreferito";
	private static final String SERVICE_NAME_DELETE_MESSAGE = "EliminaMessaggio";
	private static final String SERVICE_NAME_GET_AGENCIES = "RecuperaAgenzie";
	private static final String SERVICE_NAME_GET_CANDIDATE_CV = "DettaglioCandidatura";
	private static final String SERVICE_NAME_GET_CANDIDATE_PERCETTORE_CV = "VisualizzaPercettorePerGuidPubblicoNew";
	private static final String SERVICE_NAME_GET_CAPTAINCES = "RecuperaCapitanerie";
	private static final String SERVICE_NAME_GET_CPI = "RecuperaCPIProd";
	private static final String SERVICE_NAME_GET_DPL_DRL = "RecuperaDPL_DRL";
	private static final String SERVICE_NAME_GET_EXPERIENCES = "TendinaTipiContratto";
	private static final String SERVICE_NAME_GET_FAVORITES = "VisualizzaPreferito";
	private static final String SERVICE_NAME_GET_INFORM = "RecuperaInformaGiovani";
	private static final String SERVICE_NAME_GET_MESSAGES_RECEIVED = "MessaggiRicevuti";
	private static final String SERVICE_NAME_GET_MESSAGES_SENT = "MessaggiInviati";
	private static final String SERVICE_NAME_GET_MUNICIPALITIES = "TendinaComuni";
	private static final String SERVICE_NAME_GET_OCCUPATIONS = "TendinaProfessioni";
	private static final String SERVICE_NAME_GET_OFFERS = "EstraiRisultatiDaGSA";
	private static final String SERVICE_NAME_GET_OFFERS_TOP_TEN = "ListaOfferteTopTenCittadino";
	private static final String SERVICE_NAME_GET_OFFER_DETAILS_JOB = "DettaglioOfferta";
	private static final String SERVICE_NAME_GET_OFFER_DETAILS_MESSAGING = "VisualizzaOfferta";
	private static final String SERVICE_NAME_GET_PUBLISHED_JOB_OPENINGS = "ListaOfferte";
	private static final String SERVICE_NAME_GET_QUALIFICATIONS = "TendinaTitoliStudio";
	private static final String SERVICE_NAME_GET_SELECTED_CVS = "CVPerTe";
	private static final String SERVICE_NAME_GET_SELECTED_JOBS = "ListaOfferteCittadino";
	private static final String SERVICE_NAME_GET_USER_CV = "VisualizzaCV";
	private static final String SERVICE_NAME_LOGIN = "RecuperaUserPass";
	private static final String SERVICE_NAME_REPLY_TO_APPLICANT = "InviaMessaggioConGuidDaAziendaACittadino";
	private static final String SERVICE_NAME_REPLY_TO_MSG = "RispondiAMessaggio";
	private static final String SERVICE_NAME_SEND_CV = "SalvaCV";
	private static final String SERVICE_NAME_CONTACT_CANDIDATE_PERCETTORE = "InviaMessaggioPerPercettore";

	private static final String TAG = "icliclavoro WebServicesConnector";
	
	/**
	 * Returns null if any argument is null, false if the call failed, otherwise Boolean.valueOf of
	 * the response text, which is true only for "true" in any case: "True" gives true, "1" or "ok"
	 * give false.
	 */
	public static Boolean addOfferToFavorites(String idUser, String guid, String description, String isCv, String isPercettore)
	{
		Log.d(TAG, "addOfferToFavorites");
		Boolean result;
            //create soap object
        if ( idUser == null ||
             guid == null ||
             description == null ||
             isCv == null ||
             isPercettore == null){
            return null;
        }
        else
        {
            SoapObject rpc = new SoapObject(NAMESPACE, SERVICE_NAME_ADD_OFFER_TO_FAVOURITES);
            // Property names are sent verbatim as element names and the service matches them
            // exactly, including case, so each must be kept exactly as written here.
            rpc.addProperty("idUtente", idUser);
            rpc.addProperty("GuidPubbico", guid);
            rpc.addProperty("desc", description);
            rpc.addProperty("isCV", isCv);
            rpc.addProperty("isPercettore", isPercettore);

            SoapPrimitive soapResponse = getResponseValue(rpc, SERVICE_NAME_ADD_OFFER_TO_FAVOURITES);
            if (soapResponse == null)
                result = false;
            else
                result = Boolean.valueOf(soapResponse.toString());
        }

        return result;		
	}

	/**
	 * Same contract as addOfferToFavorites: null for any null argument, false for a failed call,
	 * otherwise the parsed response text.
	 */
	public static Boolean applyForJob(String userId, String message, String guid){
        Log.d(TAG, "applyForJob");
        Boolean result;

		if(userId == null || message == null || guid == null){
			return null;
		}else{
			SoapObject rpc = new SoapObject(NAMESPACE, SERVICE_NAME_APPLY_FOR_JOB);
			rpc.addProperty("idUtente", userId);
			rpc.addProperty("messaggio", message);
			rpc.addProperty("guidPubblico", guid);
			SoapPrimitive soapResponse = getResponseValue(rpc, SERVICE_NAME_APPLY_FOR_JOB);
            if (soapResponse == null)
                result = false;
            else
                result = Boolean.valueOf(soapResponse.toString());
		}

		return result;
	}

	/**
	 * Chooses between two operations by isPercettore; guid is required in both branches but is
	 * only sent in the isPercettore branch, as guidPercettore.
	 */
	public static Boolean contactCandidate(String userId, boolean isPercettore, String cvId, String guid, String message) {
        Log.d(TAG, "contactCandidate");
        Boolean result;

		if (userId == null || cvId == null || guid == null || message == null) {
			return null;
		} else {
			// Build SOAP request based on user type
            SoapObject rpc;
            // The chosen operation name is kept so the SOAPAction passed to getResponseValue
            // matches the element name of the request built in the same branch.
            String wsString = "";
			if (isPercettore) {
                wsString = SERVICE_NAME_CONTACT_CANDIDATE_PERCETTORE;
				rpc = new SoapObject(NAMESPACE, wsString);

				rpc.addProperty("idUtente", userId); // idUtente
				rpc.addProperty("idCandidatura", cvId); // idCandidatura
				rpc.addProperty("guidPercettore", guid); // guidPercettore
				rpc.addProperty("messaggio", message); // messaggio
			} else {
                wsString = SERVICE_NAME_CONTACT_CANDIDATE;
				rpc = new SoapObject(NAMESPACE, wsString);

                rpc.addProperty("idUtente", userId); // idUtente
                rpc.addProperty("idCandidatura", cvId); // idCandidatura
                rpc.addProperty("messaggio", message); // messaggio
			}

            SoapPrimitive soapResponse = getResponseValue(rpc, wsString);
            if (soapResponse == null)
                result = false;
            else
                result = Boolean.valueOf(soapResponse.toString());
		}

		return result;
	}

	/**
	 * Unlike the other Boolean operations here, a null argument gives false rather than null, so
	 * callers cannot tell a rejected argument from a failed call.
	 */
	public static Boolean deleteFavorite(String userId, String guid)
	{
        Log.d(TAG, "deleteFavorite");
        Boolean result;

		if ( userId == null  || guid == null )
		{
			result = false;
		}
		else 
		{
			SoapObject rpc = new SoapObject(NAMESPACE, SERVICE_NAME_DELETE_FAVORITE);

			rpc.addProperty("idUtente", userId); // idUtente
			rpc.addProperty("GuidPubblico", guid); // GuidPubblico

            SoapPrimitive soapResponse = getResponseValue(rpc, SERVICE_NAME_DELETE_FAVORITE);
            if (soapResponse == null)
                result = false;
            else
                result = Boolean.valueOf(soapResponse.toString());
        }

		return result;
	}
	
	/**
	 * Returns null for a null id or action, false when the call fails, otherwise the parsed
	 * response text.
	 */
	public static Boolean deleteMessage(String messageId, String action) {
        Log.d(TAG, "deleteMessage");
        Boolean result;

		if(messageId == null || action == null) {
			return null;
		} else {
			SoapObject rpc = new SoapObject(NAMESPACE, SERVICE_NAME_DELETE_MESSAGE);

			rpc.addProperty("idMessaggio", messageId); // idMessaggio
			rpc.addProperty("azione", action); // azione

            SoapPrimitive soapResponse = getResponseValue(rpc, SERVICE_NAME_DELETE_MESSAGE);
            if (soapResponse == null)
                result = false;
            else
                result = Boolean.valueOf(soapResponse.toString());
        }

		return result;
	}
	
	/**
	 * Never returns null: a null user or a failed call both yield an empty list.
	 */
	public static List<FavoriteItem> getFavorites(String userId) {
        Log.d(TAG, "getFavorites");
        List<FavoriteItem> result = new ArrayList<FavoriteItem>();

		if(userId != null) {
			SoapObject rpc = new SoapObject(NAMESPACE, SERVICE_NAME_GET_FAVORITES);

			rpc.addProperty("id_Utente", userId); // id_Utente

            SoapObject favoritesList = getResponseObject(rpc, SERVICE_NAME_GET_FAVORITES);
			if (favoritesList != null)
                for(int i = 0 ; i < favoritesList.getPropertyCount() ; i++)
                {
                    // Each child of the response is cast to SoapObject; a child that is a
                    // primitive would throw ClassCastException here, which is not caught.
                    SoapObject soJob = (SoapObject)favoritesList.getProperty(i);
                    FavoriteItem favItem = FavoriteItem.instanceFromSoapObject(soJob);
                    result.add(favItem);
                }
		}

        return result;
	}
	
	/**
	 * Returns null only when offerType is null. The search text joins qualification and
	 * municipality with plus signs; the original qualification, possibly null, is passed on to
	 * OfferItemList.
	 */
	public static OfferItemList getOffers(String offerType, String qualification, String municipality) {
        Log.d(TAG, "getOffers");
        if(offerType == null) {
            return null;
        } else {
            String searchQualification = qualification;
            if(searchQualification == null) {
                searchQualification = "";
            }
            String searchText = "";
            if(municipality == null) {
                municipality = "";
            }
            // Pluses inside the inputs are removed first so they cannot merge with the separators.
            // Tracing "cuoco" and "Roma": "cuoco+" + "+" + "+Roma" is "cuoco+++Roma", and replace,
            // scanning left to right without overlap, gives "cuoco++Roma". With both inputs empty,
            // "+++" becomes "++".
            searchQualification = searchQualification.replace("+", "");
            municipality = municipality.replace("+", "");
            searchQualification += "+";
            municipality = "+" + municipality;
            searchText = searchQualification + "+" + municipality;
            searchText = searchText.replace("++", "+");

            SoapObject rpc = new SoapObject(NAMESPACE, SERVICE_NAME_GET_OFFERS);

            rpc.addProperty("tipo", offerType); // tipo
            rpc.addProperty("testoRicerca", searchText); // testoRicerca
            // Always asks for the first page, index 0, with up to 100 results; both values are
            // sent as strings.
            rpc.addProperty("paginaPartenza", "0"); // paginaPartenza
            rpc.addProperty("numeroRisultatiPerPagina", "100"); // numeroRisultatiPerPagina

            // advList is null when the call fails, and it is passed to the OfferItemList
            // constructor unchanged.
            SoapObject advList = getResponseObject(rpc, SERVICE_NAME_GET_OFFERS);
            return new OfferItemList(advList, qualification);
        }
	}

    /**
     * Reads a structured response; getOfferDetailsMessaging below calls a different operation that
     * returns a primitive and uses a different factory.
     */
    public static OfferDetails getOfferDetails(String guid){
        Log.d(TAG, "getOfferDetails");

        if (guid == null){
            return null;
        }

        SoapObject rpc = new SoapObject(NAMESPACE, SERVICE_NAME_GET_OFFER_DETAILS_JOB);

        rpc.addProperty("guidPubblico", guid); // guidPubblico
        SoapObject soapResponse = getResponseObject(rpc, SERVICE_NAME_GET_OFFER_DETAILS_JOB);
        // A failed call passes null to the factory.
        return OfferDetails.instanceFromSoapObject(soapResponse);
    }

	public static OfferDetails getOfferDetailsMessaging(String guid) {
        Log.d(TAG, "getOfferDetailsMessaging");
        if (guid == null) {
            return null;
        } else {
            SoapObject rpc = new SoapObject(NAMESPACE, SERVICE_NAME_GET_OFFER_DETAILS_MESSAGING);

            rpc.addProperty("guidPubblico", guid); // guidPubblico
            SoapPrimitive soapResponse = getResponseValue(rpc, SERVICE_NAME_GET_OFFER_DETAILS_MESSAGING);
            // The primitive response, null on failure, is parsed by instanceFromSoapPrimitive.
            return OfferDetails.instanceFromSoapPrimitive(soapResponse);
        }
	}

	/**
	 * Takes no parameters; a failed call passes null to the factory.
	 */
	public static OfferTopTenItemList getOffersTopTenList() {
        Log.d(TAG, "getOffersTopTenList");
		SoapObject rpc = new SoapObject(NAMESPACE, SERVICE_NAME_GET_OFFERS_TOP_TEN);
		SoapObject ofList = getResponseObject(rpc, SERVICE_NAME_GET_OFFERS_TOP_TEN);

		return OfferTopTenItemList.instanceFromSoapObject(ofList);
	}

	/**
	 * province must not be null: equalsIgnoreCase runs on it before getServicesList ever checks
	 * for null, so null throws NullPointerException here.
	 */
	public static ServiceItemList getServiceItemList(Const.ServiceType service, String province) {
        Log.d(TAG, "getServiceItemList");

        // These provinces expect different values than the ones displayed to user
		if(province.equalsIgnoreCase("L'aquila")) {
			// The apostrophe is doubled in the value sent, so "L'aquila" in any case becomes
			// "L''Aquila", and "Forlì Cesena" becomes "Forlì".
			province = "L''Aquila";
		} else if(province.equalsIgnoreCase("Forl\u00ec Cesena")) {
			province = "Forl\u00ec";
		}
        String provinceForSearch = province;
        // Only this name is rewritten for the search value, to "Pesaro/Urbino"; all other names
        // are sent as mapped above.
        if(province.equalsIgnoreCase("Pesaro e Urbino")) {
            provinceForSearch = "Pesaro/Urbino";
        }
		SoapObject soList = getServicesList(service, provinceForSearch);
		return new ServiceItemList(service, soList);
	}

	/**
	 * The Percettore operation is used only when the user is a percettore and the candidate is not
	 * internal; all other combinations use DettaglioCandidatura. guid is not checked for null.
	 */
	public static CurriculumVitae getCandidateCV(String guid, boolean isUserPercettore, boolean isCandidateInternal) {
        Log.d(TAG, "getCandidateCV");
        SoapObject soapResponse = null;

        String webservice = SERVICE_NAME_GET_CANDIDATE_CV;
        if(isUserPercettore && !isCandidateInternal) {
            webservice = SERVICE_NAME_GET_CANDIDATE_PERCETTORE_CV;
        }

        SoapObject rpc = new SoapObject(NAMESPACE, webservice);

        rpc.addProperty("guidPubblico", guid); // guidPubblico
        soapResponse = getResponseObject(rpc, webservice);

		return CurriculumVitae.instanceFromSoapObject(soapResponse);
	}

	/**
	 * stringId is not checked for null; the response is a primitive, and null on failure, handed
	 * to instanceFromSoapPrimitive.
	 */
	public static CurriculumVitae getUserCV(String stringId) {
        Log.d(TAG, "getUserCV");

		SoapObject rpc = new SoapObject(NAMESPACE, SERVICE_NAME_GET_USER_CV);
		rpc.addProperty("idUtente", stringId); // idUtente

        SoapPrimitive soapResponse;
        soapResponse = getResponseValue(rpc, SERVICE_NAME_GET_USER_CV);
        return CurriculumVitae.instanceFromSoapPrimitive(soapResponse);
	}

	/**
	 * Sent and received messages use the same request shape and factory and differ only in
	 * operation; a failed call passes null to the factory.
	 */
	public static MessageItemList getReceivedMessages(String stringID) {
        Log.d(TAG, "getMessagesReceived");

		SoapObject rpc = new SoapObject(NAMESPACE, SERVICE_NAME_GET_MESSAGES_RECEIVED);
		rpc.addProperty("idUtente", stringID); // idUtente
        SoapObject soapResponse = getResponseObject(rpc, SERVICE_NAME_GET_MESSAGES_RECEIVED);

		return MessageItemList.instanceFromSoapObject(soapResponse);
	}

	public static MessageItemList getSentMessages(String stringID) {
        Log.d(TAG, "getMessagesSent");

		SoapObject rpc = new SoapObject(NAMESPACE, SERVICE_NAME_GET_MESSAGES_SENT);
		rpc.addProperty("idUtente", stringID); // idUtente
        SoapObject soapResponse = getResponseObject(rpc, SERVICE_NAME_GET_MESSAGES_SENT);

		return MessageItemList.instanceFromSoapObject(soapResponse);
	}

	/**
	 * Returns null when userId is null; otherwise the factory gets the response, possibly null,
	 * with a null second argument.
	 */
	public static OfferItemList getSelectedCvs(String userId) {
        Log.d(TAG, "getSelectedCvs");

        OfferItemList result = null;

		if(userId != null) {
			SoapObject rpc = new SoapObject(NAMESPACE, SERVICE_NAME_GET_SELECTED_CVS);
			rpc.addProperty("idUtente", userId); // idUtente
            SoapObject soapResponse = getResponseObject(rpc, SERVICE_NAME_GET_SELECTED_CVS);
            result = OfferItemList.instanceFromSoapObject(soapResponse, null);
		}

        return result;
	}

	/**
	 * Same shape as getSelectedCvs with a different operation.
	 */
	public static OfferItemList getSelectedJobs(String userId) {
        Log.d(TAG, "getSelectedJobs");

        OfferItemList result = null;

		if(userId != null) {
			SoapObject rpc = new SoapObject(NAMESPACE, SERVICE_NAME_GET_SELECTED_JOBS);
			rpc.addProperty("idUtente", userId); // idUtente
            SoapObject soapResponse = getResponseObject(rpc, SERVICE_NAME_GET_SELECTED_JOBS);
            result = OfferItemList.instanceFromSoapObject(soapResponse, null);
		}

        return result;
	}

	/**
	 * Same shape as getSelectedCvs with a different operation.
	 */
	public static OfferItemList getPublishedJobOpenings(String userId) {
        Log.d(TAG, "getPublishedJobOpenings");

        OfferItemList result = null;

        if(userId != null) {
            SoapObject rpc = new SoapObject(NAMESPACE, SERVICE_NAME_GET_PUBLISHED_JOB_OPENINGS);
            rpc.addProperty("idUtente", userId); // idUtente
            SoapObject soapResponse = getResponseObject(rpc, SERVICE_NAME_GET_PUBLISHED_JOB_OPENINGS);
            result = OfferItemList.instanceFromSoapObject(soapResponse, null);
        }

        return result;
	}

	/**
	 * Never returns null. Each item becomes a map with the keys "Cod" and "Descr"; a null search
	 * or failed call gives an empty list.
	 */
	public static List<HashMap<String, String>> getMunicipalities(String search) {
        Log.d(TAG, "getMunicipalities");

        List<HashMap<String, String>> result;

		if(search == null) {
            result = new ArrayList<HashMap<String, String>>();
        } else {
            SoapObject rpc = new SoapObject(NAMESPACE, SERVICE_NAME_GET_MUNICIPALITIES);

            rpc.addProperty("ricerca", search); // ricerca
            SoapObject soapResponse = getResponseObject(rpc, SERVICE_NAME_GET_MUNICIPALITIES);

            if(soapResponse == null) {
                result = new ArrayList<HashMap<String, String>>();
            } else {
                result = new ArrayList<HashMap<String, String>>();
                SoapObject soapItem;
                for(int i = 0 ; i < soapResponse.getPropertyCount() ; i++) {
                    // Each child must be a SoapObject having Cod and Descr properties; the cast is
                    // not guarded.
                    soapItem = (SoapObject) soapResponse.getProperty(i);

                    HashMap<String, String> map = new HashMap<String, String>();

                    map.put("Cod", soapItem.getPropertyAsString("Cod"));
                    map.put("Descr", soapItem.getPropertyAsString("Descr"));
                    result.add(map);
                }
            }
		}

		return result;
	}
	
	/**
	 * Same contract and map keys as getMunicipalities, against the occupations operation.
	 */
	public static List<HashMap<String, String>> getOccupations(String search) {
        Log.d(TAG, "getOccupations");

        List<HashMap<String, String>> result;

        if(search == null) {
            result = new ArrayList<HashMap<String, String>>();
        } else {
            SoapObject rpc = new SoapObject(NAMESPACE, SERVICE_NAME_GET_OCCUPATIONS);

            rpc.addProperty("ricerca", search); // ricerca
            SoapObject soapResponse = getResponseObject(rpc, SERVICE_NAME_GET_OCCUPATIONS);

            if(soapResponse == null) {
                result = new ArrayList<HashMap<String, String>>();
            } else {
                result = new ArrayList<HashMap<String, String>>();
                SoapObject soapItem;
                for(int i = 0 ; i < soapResponse.getPropertyCount() ; i++) {
                    soapItem = (SoapObject) soapResponse.getProperty(i);

                    HashMap<String, String> map = new HashMap<String, String>();

                    map.put("Cod", soapItem.getPropertyAsString("Cod"));
                    map.put("Descr", soapItem.getPropertyAsString("Descr"));
                    result.add(map);
                }
            }
        }

        return result;
	}

	/**
	 * Same contract and map keys as getMunicipalities, against the qualifications operation.
	 */
	public static List<HashMap<String, String>> getQualifications(String search) {
        Log.d(TAG, "getQualifications");

        List<HashMap<String, String>> result;

		if(search == null) {
            result = new ArrayList<HashMap<String, String>>();
        } else {
            SoapObject rpc = new SoapObject(NAMESPACE, SERVICE_NAME_GET_QUALIFICATIONS);

            rpc.addProperty("ricerca", search); // ricerca
            SoapObject soapResponse = getResponseObject(rpc, SERVICE_NAME_GET_QUALIFICATIONS);

            if(soapResponse == null) {
                result = new ArrayList<HashMap<String, String>>();
            } else {
                result = new ArrayList<HashMap<String, String>>();
                SoapObject soapItem;
                for(int i = 0 ; i < soapResponse.getPropertyCount() ; i++) {
                    soapItem = (SoapObject) soapResponse.getProperty(i);

                    HashMap<String, String> map = new HashMap<String, String>();

                    map.put("Cod", soapItem.getPropertyAsString("Cod"));
                    map.put("Descr", soapItem.getPropertyAsString("Descr"));
                    result.add(map);
                }
            }
		}

        return result;
	}

	/**
	 * Sends an empty ricerca, so whatever the service returns for that search is the full list;
	 * same map keys and empty-list-on-failure as the lookups above.
	 */
	public static List<HashMap<String, String>> getExperiences() {
        Log.d(TAG, "getExperiences");

        List<HashMap<String, String>> result;
		SoapObject rpc = new SoapObject(NAMESPACE, SERVICE_NAME_GET_EXPERIENCES);

		rpc.addProperty("ricerca", ""); // ricerca

        SoapObject soapResponse = getResponseObject(rpc, SERVICE_NAME_GET_EXPERIENCES);

        if(soapResponse == null) {
            result = new ArrayList<HashMap<String, String>>();
        } else {
            result = new ArrayList<HashMap<String, String>>();
            SoapObject soapItem;
            for(int i = 0 ; i < soapResponse.getPropertyCount() ; i++) {
                soapItem = (SoapObject) soapResponse.getProperty(i);

                HashMap<String, String> map = new HashMap<String, String>();

                map.put("Cod", soapItem.getPropertyAsString("Cod"));
                map.put("Descr", soapItem.getPropertyAsString("Descr"));
                result.add(map);
            }
        }

        return result;
    }

	/**
	 * Returns null for a null user name or password; otherwise both credentials go to the factory
	 * with the response, which is null when the call failed.
	 */
	public static UserDetails login(String userName, String password) {
        Log.d(TAG, "login");
		if (userName == null || password == null)
			return null;

		SoapObject rpc = new SoapObject(NAMESPACE, SERVICE_NAME_LOGIN);

		rpc.addProperty("user", userName); // Username
		rpc.addProperty("pwd", password); // Password

		SoapObject soapResponse = getResponseObject(rpc, SERVICE_NAME_LOGIN);

		return UserDetails.instanceFromSoapObject(userName, password, soapResponse);
	}
	
	/**
	 * Returns null if any of the four arguments is null, false on a failed call, otherwise the
	 * parsed response text.
	 */
	public static Boolean replyToCandidate(String userId, String message, String guid, String candidateId) {
        Log.d(TAG, "replyToCandidate");

        Boolean result;

		if (userId == null || message == null || guid == null || candidateId == null) {
			return null;
		} else {
			SoapObject rpc = new SoapObject(NAMESPACE, SERVICE_NAME_REPLY_TO_APPLICANT);

			rpc.addProperty("idUtente", userId); // idUtente
			rpc.addProperty("messaggio", message); // messaggio
			rpc.addProperty("guidPubblico", guid); // guidPubblico
			rpc.addProperty("idDestinatario", candidateId); // idDestinatario

            SoapPrimitive soapResponse = getResponseValue(rpc, SERVICE_NAME_REPLY_TO_APPLICANT);
            if (soapResponse == null)
                result = false;
            else
                result = Boolean.valueOf(soapResponse.toString());
		}

		return result;
	}

	/**
	 * Returns null for a null id or message, false on a failed call, otherwise the parsed response
	 * text.
	 */
	public static Boolean replyToMessage(String msgId, String message) {
        Log.d(TAG, "replyToMessage");

        Boolean result;

		if (msgId == null || message == null)
		{
			return null;
		} else {
			SoapObject rpc = new SoapObject(NAMESPACE, SERVICE_NAME_REPLY_TO_MSG);

			rpc.addProperty("idMessaggio", msgId); // idMessaggio
			rpc.addProperty("testoMessaggio", message); // testoMessaggio

            SoapPrimitive soapResponse = getResponseValue(rpc, SERVICE_NAME_REPLY_TO_MSG);
            if (soapResponse == null)
                result = false;
            else
                result = Boolean.valueOf(soapResponse.toString());
        }

		return result;
	}

	/**
	 * Returns null for a null user or CV, false on a failed call, otherwise the parsed response
	 * text.
	 */
	public static Boolean sendCv(String userId, CurriculumVitae curriculumVitae) {
        Log.d(TAG, "sendCv");

        Boolean result;

		if (userId == null || curriculumVitae == null)
		{
			return null;
		} else {
			SoapObject rpc = new SoapObject(NAMESPACE, SERVICE_NAME_SEND_CV);

			rpc.addProperty("idUtente", userId); // idUtente
			// The CV goes as a single string property holding its XML; toXml is called again just
			// below for the log, so it runs twice per send.
			rpc.addProperty("xml", curriculumVitae.toXml()); // xml
            Log.d(TAG, "cv:");
            Log.d(TAG, curriculumVitae.toXml());

            SoapPrimitive soapResponse = getResponseValue(rpc, SERVICE_NAME_SEND_CV);
            if (soapResponse == null)
                result = false;
            else
                result = Boolean.valueOf(soapResponse.toString());
        }
		return result;
	}

	/**
	 * Returns true only when mobile or Wi-Fi is in state CONNECTED; CONNECTING or any other state
	 * counts as offline. It depends on the application context being available.
	 */
	public static boolean isDeviceConnectedToNetwork() {
		ConnectivityManager conMan = (ConnectivityManager) IClicLavoroApplication
				.getAppContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Only mobile and Wi-Fi are checked. A device connected only through another transport
		// counts as offline. A device without one of them, such as a Wi-Fi-only tablet, has no
		// info for it.
		NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// A missing NetworkInfo yields a null state, which never equals CONNECTED, so that
		// transport simply counts as not connected.
		NetworkInfo.State mobile = mobileInfo != null ? mobileInfo.getState() : null;
		NetworkInfo wifiInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo.State wifi = wifiInfo != null ? wifiInfo.getState() : null;

		if (mobile == NetworkInfo.State.CONNECTED
				|| wifi == NetworkInfo.State.CONNECTED) {
			Log.d(TAG, "device is connected to a network");
			return true;
		} else {
			Log.d(TAG, "device is not connected to a network");
			return false;
		}
	}

	/**
	 * Captured once, at class initialisation, before VERIFY_WITH_PLATFORM can be installed as the
	 * default. If VERIFY_WITH_PLATFORM fetched the default itself after being installed, verify would
	 * call itself endlessly.
	 */
	private static final HostnameVerifier PLATFORM_HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

	// verifies host names with the platform's default verifier
	public final static HostnameVerifier VERIFY_WITH_PLATFORM = new HostnameVerifier() {
		@Override
		public boolean verify(String hostname, SSLSession session) {
			// Delegates to the verifier captured before any replacement, so this never reaches
			// itself.
			return PLATFORM_HOSTNAME_VERIFIER.verify(hostname, session);
		}
	};

	/**
	 * Check servers against the platform's default trust store
	 */
	public static void trustPlatformCertificates() {
		// Install a socket factory using the platform's default trust managers
		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory load the platform's default trust anchors.
			tmf.init((KeyStore) null);
			TrustManager[] trustManagers = tmf.getTrustManagers();
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, trustManagers, new SecureRandom());
			// Sets a process-wide default that applies only to HttpsURLConnection instances
			// created after this call, so it must run before the connections it is meant to cover.
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

		} catch (Exception e) {
			// On failure the earlier default socket factory stays in place and the error is only
			// printed.
			e.printStackTrace();
		}
	}
	
	/*************** PRIVATE METHODS ***************/

	private static SoapObject getServicesList(Const.ServiceType service, String province) {
        // Returns null when service or province is null, without making a call; otherwise it
        // returns the response object, which is null on failure.
        Log.d(TAG, "getServicesList");

        SoapObject result;

		if (service == null || province == null) {
			result = null;
		} else {
			String webservice = "";
			// Only the five listed service types map to an operation; any other value falls to
			// default and a request is still built and sent, named by the initial value of
			// webservice.
			switch (service) {
			case AGENCIES:
				webservice = SERVICE_NAME_GET_AGENCIES;
				break;

			case CAPTAINCES:
				webservice = SERVICE_NAME_GET_CAPTAINCES;
				break;

			case CPI:
				webservice = SERVICE_NAME_GET_CPI;
				break;
				
			case DRL:
				webservice = SERVICE_NAME_GET_DPL_DRL;
				break;

			case INFORM:
				webservice = SERVICE_NAME_GET_INFORM;
				break;

			default:
				break;
			}

			SoapObject rpc = new SoapObject(NAMESPACE, webservice);

			rpc.addProperty("provincia", province); // provincia

			result = getResponseObject(rpc, webservice);
		}
		return result;
	}

	/**
	 * Get the SOAP object.
	 */
	private static SoapObject getResponseObject(SoapObject request,
			String serviceName) {
		// create SOAP envelope
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = true; // because asmx is .NET service
		// set request
		envelope.setOutputSoapObject(request);
		// A new transport is created for each call, so calls share no connection object.
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL_WSDL);

		//make call
		SoapObject response = null;
		try {
			// Any exception, including network errors and a SOAP fault raised by getResponse, is
			// caught and printed, leaving response null.
			androidHttpTransport.call(NAMESPACE + serviceName, envelope);
			// If the body is a primitive rather than an object, the cast throws
			// ClassCastException, which is caught too, so the caller also gets null.
			response = (SoapObject) envelope.getResponse();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return response;
	}
	
	/**
	 * Get the SOAP primitive.
	 */
	private static SoapPrimitive getResponseValue(SoapObject request,
			String serviceName) {
		//create SOAP envelope
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = true; //because asmx is .NET service
		// set request
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL_WSDL);

		// make call
		SoapPrimitive response = null;
		try {
			androidHttpTransport.call(NAMESPACE + serviceName, envelope);
			// A structured response fails this cast and ends as null, which Boolean callers then
			// report as false.
			response = (SoapPrimitive) envelope.getResponse();
			// Logs by calling getResponse a second time, after the value has already been read.
			Log.d(TAG, "response: " + envelope.getResponse());

		} catch (Exception e) {
			e.printStackTrace();
		}

		return response;
	}

}
