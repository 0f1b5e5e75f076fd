/*
 * Stand-in for the portal's SOAP web service (.NET asmx style, namespace http://tempuri.org/,
 * every method WebServicesConnector calls) and for its news feed (GET /rss/news.xml), on
 * 127.0.0.1. The data is seeded from stubs/server/data.json; what the app sends (favourites,
 * messages, CVs) changes it in memory until reset().
 */
package stubserver;

import static stubserver.Xml.el;
import static stubserver.Xml.s;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.w3c.dom.Element;

/**
 * handle() sends GET /rss/news.xml to rss() and a POST to any path ending in /Service.asmx to
 * soap(); anything else gets an empty 404. soap() takes the Body's first element as the method
 * name and its children as named parameters, then runs call() while holding the class lock, the
 * same lock that start(), stop(), reset() and rss() take, so handlers that read or change mData
 * run one at a time. call() dispatches on the method name to helpers over the JSON that reset()
 * loaded, and soap() wraps their text in a methodResponse/methodResult envelope. Any exception
 * becomes a SOAP Fault with status 500: soap:Client for an IllegalArgumentException, soap:Server
 * otherwise.
 */
public class StubServer {

	private static final String TAG = "icliclavoro StubServer";

	private static final String DATA_FILE = "stubs/server/data.json";
	private static final String NAMESPACE = "http://tempuri.org/";
	private static final String GUID_NULL = "00000000-0000-0000-0000-000000000000";
	private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
	// the order MessageItem reads them in
	private static final String[] MESSAGE_FIELDS = { "Id", "Descrizione", "DataInserimento", "GuidCV", "GuidOfferta",
			"GuidPercettore", "IdUtenteMittente", "IdUtenteDestinatario" };

	private static HttpServer mServer;
	private static JsonObject mData;
	private static int mRequests;

	/** Starts the server (once) on 127.0.0.1; port 0 takes a free port. Returns the bound port. */
	public static synchronized int start(int port) {
		if (mServer == null) {
			reset();
			try {
				mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			mServer.createContext("/", StubServer::handle);
			mServer.start();
		}
		return mServer.getAddress().getPort();
	}

	public static synchronized void stop() {
		if (mServer != null) {
			mServer.stop(0);
			mServer = null;
		}
	}

	/** Reloads the data from data.json (in the working directory), dropping what the app sent. */
	public static synchronized void reset() {
		try (Reader reader = Files.newBufferedReader(Paths.get(DATA_FILE), StandardCharsets.UTF_8)) {
			mData = JsonParser.parseReader(reader).getAsJsonObject();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** How many requests arrived since the start, so tests can tell that nothing was sent. */
	public static int requests() {
		return mRequests;
	}

	// ==================================================
	// HTTP
	// ==================================================
	private static void handle(HttpExchange exchange) throws IOException {
		mRequests++;
		String path = exchange.getRequestURI().getPath();
		String method = exchange.getRequestMethod();
		int status = 200;
		String contentType = "text/xml; charset=utf-8";
		String body;
		try {
			if (method.equals("GET") && path.equals("/rss/news.xml")) {
				contentType = "application/rss+xml; charset=utf-8";
				body = rss();
			} else if (method.equals("POST") && path.endsWith("/Service.asmx")) {
				body = soap(exchange.getRequestBody());
			} else {
				status = 404;
				body = "";
			}
		} catch (Exception e) {
			// the client throws on a Fault
			System.err.println(TAG + ": " + e);
			status = 500;
			String code = e instanceof IllegalArgumentException ? "soap:Client" : "soap:Server";
			body = envelope("<soap:Fault>" + el("faultcode", code) + el("faultstring", e.getMessage()) + "</soap:Fault>");
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
				+ "<soap:Body>" + body + "</soap:Body></soap:Envelope>";
	}

	// the Body's first element is the method, its children the parameters (nil or missing: "")
	private static String soap(InputStream in) {
		Element envelope = Xml.parse(in);
		Element body = envelope == null ? null : Xml.find(envelope, "Body");
		if (body == null || Xml.children(body).isEmpty())
			throw new IllegalArgumentException("Richiesta SOAP non valida");
		Element request = Xml.children(body).get(0);
		String method = Xml.localName(request);
		Map<String, String> params = new HashMap<String, String>();
		for (Element p : Xml.children(request))
			params.put(Xml.localName(p), Xml.isNil(p) ? "" : p.getTextContent());

		String result;
		synchronized (StubServer.class) {
			result = call(method, params);
		}
		String tag = method + "Result";
		return envelope("<" + method + "Response xmlns=\"" + NAMESPACE + "\">"
				+ (result == null ? el(tag, null) : "<" + tag + ">" + result + "</" + tag + ">")
				+ "</" + method + "Response>");
	}

	/** The content of the method's Result element (escaped text or elements), null for nil. */
	private static String call(String method, Map<String, String> p) {
		switch (method) {
		case "ListaOfferteTopTenCittadino":
			return topTen();
		case "RecuperaUserPass":
			return login(p.getOrDefault("user", ""), p.getOrDefault("pwd", ""));
		case "EstraiRisultatiDaGSA":
			return search(p.getOrDefault("tipo", ""), p.getOrDefault("testoRicerca", ""),
					p.getOrDefault("paginaPartenza", ""), p.getOrDefault("numeroRisultatiPerPagina", ""));
		case "DettaglioOfferta":
			return offerDetails(p.getOrDefault("guidPubblico", ""));
		case "VisualizzaOfferta": {
			JsonObject offer = internalOffer(p.getOrDefault("guidPubblico", ""));
			return offer == null ? null : Xml.esc(vacancy(offer));
		}
		case "ListaOfferteCittadino":
			return selectedJobs(p.getOrDefault("idUtente", ""));
		case "CVPerTe":
			return selectedCvs(p.getOrDefault("idUtente", ""));
		case "ListaOfferte": {
			StringBuilder sb = new StringBuilder();
			for (JsonObject offer : list("offerte"))
				if (!p.getOrDefault("idUtente", "").isEmpty() && s(offer, "IdUtenteInserimento").equals(p.get("idUtente")))
					sb.append(offerResult("Offerta", offer, true));
			return sb.toString();
		}
		case "InviaMessaggioConGuid":
			return String.valueOf(applyForJob(p.getOrDefault("idUtente", ""), p.getOrDefault("messaggio", ""),
					p.getOrDefault("guidPubblico", "")));
		case "InviaMessaggioPerCandidaturaWS":
			return String.valueOf(contactCandidate(p.getOrDefault("idUtente", ""), p.getOrDefault("messaggio", ""),
					findCv(p.getOrDefault("idCandidatura", "")), ""));
		case "InviaMessaggioPerPercettore": {
			// from a CV the ids are Id and GuidPubblico; from a message reply, the CV guid and the offer guid
			String guid = p.getOrDefault("guidPercettore", "");
			JsonObject cv = findCv(p.getOrDefault("idCandidatura", ""));
			return String.valueOf(contactCandidate(p.getOrDefault("idUtente", ""), p.getOrDefault("messaggio", ""),
					cv != null ? cv : findCv(guid), find("offerte", "GuidPubblico", guid) != null ? guid : ""));
		}
		case "InviaMessaggioConGuidDaAziendaACittadino":
			return String.valueOf(replyToCandidate(p.getOrDefault("idUtente", ""), p.getOrDefault("messaggio", ""),
					p.getOrDefault("guidPubblico", ""), p.getOrDefault("idDestinatario", "")));
		case "RispondiAMessaggio":
			return String.valueOf(replyToMessage(p.getOrDefault("idMessaggio", ""), p.getOrDefault("testoMessaggio", "")));
		case "MessaggiRicevuti":
			return messages(p.getOrDefault("idUtente", ""), true);
		case "MessaggiInviati":
			return messages(p.getOrDefault("idUtente", ""), false);
		case "EliminaMessaggio":
			return String.valueOf(deleteMessage(p.getOrDefault("idMessaggio", ""), p.getOrDefault("azione", "")));
		case "SalvaPreferito":
			return String.valueOf(addFavorite(p.getOrDefault("idUtente", ""), p.getOrDefault("GuidPubbico", ""),
					p.getOrDefault("desc", ""), p.getOrDefault("isCV", ""), p.getOrDefault("isPercettore", "")));
		case "VisualizzaPreferito": {
			StringBuilder sb = new StringBuilder();
			for (JsonObject fav : list("preferiti"))
				if (s(fav, "idUtente").equals(p.getOrDefault("id_Utente", "")))
					sb.append(Xml.json("Preferito", fav));
			return sb.toString();
		}
		case "EliminaPreferito":
			return String.valueOf(deleteFavorite(p.getOrDefault("idUtente", ""), p.getOrDefault("GuidPubblico", "")));
		case "VisualizzaCV": {
			JsonObject cv = find("candidature", "idUtente", p.getOrDefault("idUtente", ""));
			return cv == null ? null : Xml.esc(s(cv, "xml"));
		}
		case "SalvaCV":
			return String.valueOf(saveCv(p.getOrDefault("idUtente", ""), p.getOrDefault("xml", "")));
		case "DettaglioCandidatura":
		case "VisualizzaPercettorePerGuidPubblicoNew": {
			JsonObject cv = find("candidature", "GuidPubblico", p.getOrDefault("guidPubblico", ""));
			return cv == null ? null : el("Id", s(cv, "Id")) + el("GuidPubblico", s(cv, "GuidPubblico"))
					+ el("idStato", s(cv, "idStato")) + el("Ricevuta", s(cv, "xml"));
		}
		case "TendinaComuni":
			return dropDown("comuni", p.getOrDefault("ricerca", ""));
		case "TendinaProfessioni":
			return dropDown("professioni", p.getOrDefault("ricerca", ""));
		case "TendinaTitoliStudio":
			return dropDown("titoliStudio", p.getOrDefault("ricerca", ""));
		case "TendinaTipiContratto":
			return dropDown("tipiContratto", p.getOrDefault("ricerca", ""));
		case "RecuperaAgenzie":
		case "RecuperaCPIProd":
		case "RecuperaInformaGiovani":
		case "RecuperaCapitanerie":
		case "RecuperaDPL_DRL":
			return desks(method, p.getOrDefault("provincia", ""));
		default:
			throw new IllegalArgumentException("Metodo sconosciuto: " + method);
		}
	}

	// ==================================================
	// DATA
	// ==================================================
	private static List<JsonObject> list(String name) {
		List<JsonObject> result = new ArrayList<JsonObject>();
		for (JsonElement e : mData.getAsJsonArray(name))
			result.add(e.getAsJsonObject());
		return result;
	}

	// first object of the list whose field equals the value (ignoring case), null when none
	private static JsonObject find(String name, String key, String value) {
		for (JsonObject o : list(name))
			if (!value.isEmpty() && s(o, key).equalsIgnoreCase(value))
				return o;
		return null;
	}

	private static String nextId(String name, String key) {
		int max = 0;
		for (JsonObject o : list(name))
			max = Math.max(max, Integer.parseInt(s(o, key)));
		return String.valueOf(max + 1);
	}

	private static String now() {
		return LocalDateTime.now().format(DATE_TIME);
	}

	private static String login(String user, String pwd) {
		for (JsonObject u : list("utenti")) {
			if (s(u, "user").equalsIgnoreCase(user) && s(u, "pwd").equals(pwd) && !pwd.isEmpty()) {
				StringBuilder sb = new StringBuilder();
				for (Map.Entry<String, JsonElement> field : u.entrySet())
					if (!field.getKey().equals("user") && !field.getKey().equals("pwd"))
						sb.append(Xml.json(field.getKey(), field.getValue()));
				return sb.append(el("CVinserito", find("candidature", "idUtente", s(u, "stringId")) != null)).toString();
			}
		}
		return null;
	}

	// ==================================================
	// OFFERS
	// ==================================================
	private static String topTen() {
		List<JsonObject> offers = list("offerte");
		offers.sort(Comparator.comparing((JsonObject o) -> s(o, "dataPubblicazione")).reversed());
		StringBuilder sb = new StringBuilder();
		for (JsonObject offer : offers.subList(0, Math.min(10, offers.size())))
			sb.append(offerResult("RisultatoRicercaGoogle", offer, false));
		return sb.toString();
	}

	private static JsonObject internalOffer(String guid) {
		JsonObject offer = find("offerte", "GuidPubblico", guid);
		return offer != null && offer.get("interno").getAsBoolean() ? offer : null;
	}

	// a search result; with vacancy, internal offers also carry Ricevuta (OfferItem reads it first)
	private static String offerResult(String name, JsonObject offer, boolean withVacancy) {
		boolean internal = offer.get("interno").getAsBoolean();
		return result(name, "<b>" + s(offer, "Qualifica") + "</b> - " + s(offer, "SedeLavoro"), s(offer, "linkEsterno"),
				s(offer, "linkOriginal"), s(offer, "GuidPubblico"), false, internal, false, false,
				offer.has("eures") && offer.get("eures").getAsBoolean(), withVacancy && internal ? el("Ricevuta", vacancy(offer)) : "");
	}

	private static String result(String name, String descr, String linkEsterno, String linkOriginal, String guid, boolean isCv,
			boolean internal, boolean percettore, boolean percettoreInterno, boolean eures, String more) {
		return "<" + name + ">" + el("descrizioneRisultato", descr) + el("linkEsterno", linkEsterno)
				+ el("linkOriginal", linkOriginal) + el("GuidPubblico", guid) + el("IsOffertaLavoro", !isCv)
				+ el("IsCandidatura", isCv) + el("IsCandidaturaStudente", false) + el("Interno", internal)
				+ el("IsPercettore", percettore) + el("IsPercettoreInterno", percettoreInterno)
				+ el("IsOfTablePercettore", percettore && !percettoreInterno) + el("IsEures", eures) + more + "</" + name + ">";
	}

	// the offer's vacancy document, as OfferDetails and OfferItem parse it
	private static String vacancy(JsonObject offer) {
		JsonObject owner = find("utenti", "stringId", s(offer, "IdUtenteInserimento"));
		return "<Vacancy xmlns=\"http://servizi.lavoro.gov.it/vacancy\">"
				+ "<DatoreLavoro><DatiAnagrafici>" + el("denominazione", s(owner, "Denominazione")) + el("settore", s(owner, "Settore"))
				+ "</DatiAnagrafici><DatiContatto>" + el("telefono", s(offer, "telefono")) + el("email", s(offer, "email"))
				+ "</DatiContatto></DatoreLavoro><Richiesta><ProfiloRichiesto>" + el("numerolavoratori", s(offer, "NumLavoratori"))
				+ el("descrprofessione", s(offer, "Qualifica")) + el("descrizionericerca", s(offer, "Qualifica") + " - " + s(offer, "SedeLavoro"))
				+ "</ProfiloRichiesto><CondizioniOfferte>" + el("idcomune", s(offer, "SedeLavoro"))
				+ el("idtipologiacontratto", s(offer, "tipoContratto")) + "</CondizioniOfferte><DurataRichiesta>"
				+ el("datapubblicazione", s(offer, "dataPubblicazione")) + el("datascadenza", s(offer, "dataScadenza"))
				+ "</DurataRichiesta></Richiesta></Vacancy>";
	}

	private static String offerDetails(String guid) {
		JsonObject offer = internalOffer(guid);
		if (offer == null)
			return null;
		StringBuilder sb = new StringBuilder();
		for (String field : new String[] { "Id", "GuidPubblico", "IdUtenteInserimento", "NumLavoratori", "Qualifica", "SedeLavoro", "PosizioneRicercata" })
			sb.append(el(field, s(offer, field)));
		return sb.append(el("Ricevuta", vacancy(offer))).toString();
	}

	private static String search(String type, String text, String page, String perPage) {
		List<String> words = new ArrayList<String>();
		for (String w : text.toLowerCase().split("[+\\s]+"))
			if (!w.isEmpty())
				words.add(w);
		boolean cvs = type.equalsIgnoreCase("Candidature");
		int size = perPage.matches("\\d+") ? Integer.parseInt(perPage) : 100;
		int from = page.matches("\\d+") ? Integer.parseInt(page) * size : 0;
		int count = 0;
		StringBuilder items = new StringBuilder();
		for (JsonObject o : list(cvs ? "candidature" : "offerte")) {
			String searchable = (cvs ? Xml.allText(Xml.parse(s(o, "xml"))) + cvPlace(o)
					: s(o, "Qualifica") + " " + s(o, "SedeLavoro") + " " + s(o, "PosizioneRicercata") + " " + s(o, "tipoContratto")
							+ " " + s(find("utenti", "stringId", s(o, "IdUtenteInserimento")), "Denominazione")).toLowerCase();
			if (words.stream().allMatch(searchable::contains)) {
				if (count >= from && count < from + size)
					items.append(cvs ? cvResult("RisultatoRicercaGoogle", o) : offerResult("RisultatoRicercaGoogle", o, false));
				count++;
			}
		}
		return el("NumeroRisultati", String.valueOf(count)) + "<ListaRisultatoRicercaGoogle>" + items + "</ListaRisultatoRicercaGoogle>";
	}

	// the citizen's CV's desired job against the offers' professions
	private static String selectedJobs(String userId) {
		JsonObject cv = find("candidature", "idUtente", userId);
		StringBuilder sb = new StringBuilder();
		if (cv != null)
			for (JsonObject offer : list("offerte"))
				if (sameJob(cvJob(cv), s(offer, "Qualifica")))
					sb.append(offerResult("Offerta", offer, true));
		return sb.toString();
	}

	// the CVs whose desired job matches one of the user's offers
	private static String selectedCvs(String userId) {
		StringBuilder sb = new StringBuilder();
		for (JsonObject cv : list("candidature")) {
			for (JsonObject offer : list("offerte")) {
				if (!userId.isEmpty() && s(offer, "IdUtenteInserimento").equals(userId) && sameJob(cvJob(cv), s(offer, "Qualifica"))) {
					sb.append(cvResult("Candidatura", cv));
					break;
				}
			}
		}
		return sb.toString();
	}

	// two professions match when they share a word (4+ letters) on its first five letters: cameriere / cameriera
	private static boolean sameJob(String a, String b) {
		Set<String> stems = stems(a);
		stems.retainAll(stems(b));
		return !stems.isEmpty();
	}

	private static Set<String> stems(String text) {
		Set<String> stems = new HashSet<String>();
		for (String w : text.toLowerCase().split("[^\\p{L}]+"))
			if (w.length() >= 4)
				stems.add(w.substring(0, Math.min(5, w.length())));
		return stems;
	}

	// ==================================================
	// CVS
	// ==================================================
	private static JsonObject findCv(String idOrGuid) {
		JsonObject cv = find("candidature", "Id", idOrGuid);
		return cv != null ? cv : find("candidature", "GuidPubblico", idOrGuid);
	}

	private static String cvJob(JsonObject cv) {
		Element doc = Xml.parse(s(cv, "xml"));
		String job = Xml.text(doc, "ProfessioneDesiderataDisponibilita", "descrizioneprofessione");
		return job.isEmpty() ? Xml.text(doc, "ProfessioneDesiderataDisponibilita", "descrprofessione") : job;
	}

	// the residence's name (the CV holds its code)
	private static String cvPlace(JsonObject cv) {
		String code = Xml.text(Xml.parse(s(cv, "xml")), "Domicilio", "idcomune");
		JsonObject comune = find("comuni", "Cod", code);
		return comune == null ? code : s(comune, "Descr");
	}

	private static boolean isPercettore(JsonObject cv) {
		String value = Xml.text(Xml.parse(s(cv, "xml")), "DatiSistema", "percettore");
		return value.equalsIgnoreCase("SI") || value.equalsIgnoreCase("true");
	}

	private static String cvResult(String name, JsonObject cv) {
		boolean percettore = isPercettore(cv);
		boolean percettoreInterno = cv.has("percettoreInterno") && cv.get("percettoreInterno").getAsBoolean();
		return result(name, "<b>" + cvJob(cv) + "</b> - " + cvPlace(cv), "", "", s(cv, "GuidPubblico"), true,
				!percettore || percettoreInterno, percettore, percettoreInterno, false, "");
	}

	private static boolean saveCv(String userId, String xml) {
		Element doc = Xml.parse(xml);
		if (find("utenti", "stringId", userId) == null || doc == null || !Xml.localName(doc).equals("Candidatura"))
			return false;
		JsonObject cv = find("candidature", "idUtente", userId);
		if (cv == null) {
			cv = new JsonObject();
			cv.addProperty("Id", nextId("candidature", "Id"));
			cv.addProperty("GuidPubblico", UUID.randomUUID().toString().toUpperCase());
			cv.addProperty("idUtente", userId);
			cv.addProperty("idStato", "1");
			mData.getAsJsonArray("candidature").add(cv);
		}
		cv.addProperty("xml", xml);
		return true;
	}

	// ==================================================
	// MESSAGES
	// ==================================================
	private static boolean addMessage(String from, String to, String text, String guidCv, String guidOffer, String guidPercettore) {
		if (text.trim().isEmpty() || find("utenti", "stringId", from) == null || find("utenti", "stringId", to) == null)
			return false;
		JsonObject msg = new JsonObject();
		String[] values = { nextId("messaggi", "Id"), text, now(), guidCv, guidOffer, guidPercettore, from, to };
		for (int i = 0; i < values.length; i++)
			msg.addProperty(MESSAGE_FIELDS[i], values[i]);
		mData.getAsJsonArray("messaggi").add(msg);
		return true;
	}

	// from a citizen to the offer's owner, with the citizen's CV
	private static boolean applyForJob(String userId, String text, String guid) {
		JsonObject offer = internalOffer(guid);
		JsonObject cv = find("candidature", "idUtente", userId);
		if (offer == null)
			return false;
		return addMessage(userId, s(offer, "IdUtenteInserimento"), text, s(cv, "GuidPubblico"), s(offer, "GuidPubblico"),
				cv != null && isPercettore(cv) ? s(cv, "GuidPubblico") : "");
	}

	// to the CV's owner
	private static boolean contactCandidate(String userId, String text, JsonObject cv, String guidOffer) {
		if (cv == null)
			return false;
		return addMessage(userId, s(cv, "idUtente"), text, s(cv, "GuidPubblico"), guidOffer, isPercettore(cv) ? s(cv, "GuidPubblico") : "");
	}

	private static boolean replyToCandidate(String userId, String text, String guid, String recipientId) {
		JsonObject cv = find("candidature", "idUtente", recipientId);
		String guidOffer = find("offerte", "GuidPubblico", guid) != null ? guid : "";
		return addMessage(userId, recipientId, text, s(cv, "GuidPubblico"), guidOffer,
				cv != null && isPercettore(cv) ? s(cv, "GuidPubblico") : "");
	}

	// from the message's recipient to its sender, about the same CV / offer
	private static boolean replyToMessage(String messageId, String text) {
		JsonObject msg = find("messaggi", "Id", messageId);
		if (msg == null)
			return false;
		return addMessage(s(msg, "IdUtenteDestinatario"), s(msg, "IdUtenteMittente"), text, s(msg, "GuidCV"),
				s(msg, "GuidOfferta"), s(msg, "GuidPercettore"));
	}

	// newest first; a message deleted from one side stays in the other side's list
	private static String messages(String userId, boolean received) {
		List<JsonObject> msgs = new ArrayList<JsonObject>();
		for (JsonObject msg : list("messaggi"))
			if (s(msg, received ? "IdUtenteDestinatario" : "IdUtenteMittente").equals(userId) && !userId.isEmpty()
					&& !s(msg, received ? "eliminatoDestinatario" : "eliminatoMittente").equals("true"))
				msgs.add(msg);
		msgs.sort(Comparator.comparing((JsonObject m) -> s(m, "DataInserimento")).thenComparing(m -> Integer.parseInt(s(m, "Id"))).reversed());
		StringBuilder sb = new StringBuilder();
		for (JsonObject msg : msgs) {
			sb.append("<Messaggio>");
			for (String field : MESSAGE_FIELDS) {
				String value = s(msg, field);
				sb.append(el(field, field.startsWith("Guid") && value.isEmpty() ? GUID_NULL : value));
			}
			sb.append("</Messaggio>");
		}
		return sb.toString();
	}

	// azione is the app's list type: messageTypeSent deletes from the sent list, else from the received one
	private static boolean deleteMessage(String messageId, String action) {
		JsonObject msg = find("messaggi", "Id", messageId);
		if (msg == null)
			return false;
		boolean sent = action.toLowerCase().contains("sent") || action.toLowerCase().contains("inviat");
		msg.addProperty(sent ? "eliminatoMittente" : "eliminatoDestinatario", true);
		return true;
	}

	// ==================================================
	// FAVOURITES
	// ==================================================
	private static boolean addFavorite(String userId, String guid, String descr, String isCv, String isPercettore) {
		boolean cv = Boolean.parseBoolean(isCv);
		if (find("utenti", "stringId", userId) == null || (cv ? findCv(guid) : internalOffer(guid)) == null)
			return false;
		// already there
		for (JsonObject fav : list("preferiti"))
			if (s(fav, "idUtente").equals(userId) && s(fav, "GuidPubblico").equalsIgnoreCase(guid))
				return false;
		JsonObject fav = new JsonObject();
		fav.addProperty("ID", nextId("preferiti", "ID"));
		fav.addProperty("idUtente", userId);
		fav.addProperty("GuidPubblico", guid);
		fav.addProperty("isCV", String.valueOf(cv));
		fav.addProperty("Stato", "1");
		fav.addProperty("dataInserimento", now());
		fav.add("dataEliminazione", null);
		fav.addProperty("Descrizione", descr);
		fav.addProperty("isPercettore", String.valueOf(Boolean.parseBoolean(isPercettore)));
		mData.getAsJsonArray("preferiti").add(fav);
		return true;
	}

	private static boolean deleteFavorite(String userId, String guid) {
		for (Iterator<JsonElement> it = mData.getAsJsonArray("preferiti").iterator(); it.hasNext();) {
			JsonObject fav = it.next().getAsJsonObject();
			if (s(fav, "idUtente").equals(userId) && s(fav, "GuidPubblico").equalsIgnoreCase(guid) && !guid.isEmpty()) {
				it.remove();
				return true;
			}
		}
		return false;
	}

	// ==================================================
	// DROP-DOWNS AND DESKS
	// ==================================================
	private static String dropDown(String name, String search) {
		StringBuilder sb = new StringBuilder();
		for (JsonObject row : list(name))
			if (s(row, "Descr").toLowerCase().contains(search.toLowerCase()))
				sb.append("<ElementoTendina>").append(el("Cod", s(row, "Cod"))).append(el("Descr", s(row, "Descr"))).append("</ElementoTendina>");
		return sb.toString();
	}

	/**
	 * The desks of that method's type in the province. The app sends some provinces in the
	 * portal's own form ("L''Aquila", "Forl\u00ec", "Pesaro/Urbino"): the words of what it sends
	 * must begin the words of the desk's province, "e" left out.
	 */
	private static String desks(String method, String province) {
		List<String> asked = provinceWords(province);
		StringBuilder sb = new StringBuilder();
		for (JsonElement e : mData.getAsJsonObject("sportelli").getAsJsonArray(method)) {
			List<String> words = provinceWords(s(e.getAsJsonObject(), "Provincia"));
			if (!asked.isEmpty() && words.size() >= asked.size() && words.subList(0, asked.size()).equals(asked))
				sb.append(Xml.json("Sportello", e));
		}
		return sb.toString();
	}

	private static List<String> provinceWords(String province) {
		List<String> words = new ArrayList<String>();
		for (String w : province.toLowerCase().split("[^\\p{L}]+"))
			if (!w.isEmpty() && !w.equals("e"))
				words.add(w);
		return words;
	}

	// ==================================================
	// NEWS FEED
	// ==================================================
	private static synchronized String rss() {
		JsonObject news = mData.getAsJsonObject("notizie");
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\">\n<channel>\n");
		sb.append(el("title", s(news, "title"))).append(el("link", s(news, "link"))).append(el("description", s(news, "description"))).append('\n');
		for (JsonElement e : news.getAsJsonArray("items")) {
			JsonObject item = e.getAsJsonObject();
			sb.append("<item>").append(el("title", s(item, "title"))).append(el("description", s(item, "description")))
					.append(el("pubDate", s(item, "pubDate"))).append(el("link", s(item, "link"))).append("</item>\n");
		}
		return sb.append("</channel>\n</rss>\n").toString();
	}
}
