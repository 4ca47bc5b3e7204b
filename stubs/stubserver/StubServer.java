// Stand-in for the app's servers: web services (plist), push/device server (JSON) and OIDC sign-in, on 127.0.0.1 over a data folder.
package stubserver;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Answers each request from what it is sent and from its data folder:
 * accounts.properties (e-mail=password; sign-ups are added), cknow.properties (launch=true|false,
 * products=a,b, migrated=e-mails), launch_message.txt, updates/<n>.plist (the MAJ file whose id is
 * n), tdm/<treatise>.plist, articles/<treatise>/<article id>/ (the article package), videos/<file>,
 * push/welcome[_<language>].properties and push/version[_<language>].properties (the reply
 * fields), push/urls.properties (code=url).
 * Accounts own no product and no purchase unless a test calls grantProduct or grantPurchase. The
 * login (wsAuthentification) gives an account only to a request whose Bearer access token this
 * server's sign-in issued for that e-mail and that has not expired; any other gets the answer for
 * no account.
 * Requests are routed by the last segment of their path, so any prefix works; a form POST with an
 * "action" field goes to the push server.
 */
public class StubServer implements HttpHandler {

	/** Key pair and self-signed certificate of 127.0.0.1 / localhost; also the runs' trust store. */
	public static final String KEYSTORE = "stubs/stubserver/stub.p12";
	/**
	 * Password of both the key store and the key in it, since start() passes it for both.
	 */
	public static final String PASSWORD = "stubpass";

	/** Request parameter names: the names app.language.AppUtils gives (getMl(), getId() ...). */
	static final String ML = "ml", PS = "ps", TRAITE = "traite", ARTICLE = "articleid";

	/**
	 * The folder that every file this server reads or writes is resolved against.
	 */
	public final File data;
	/** Added to the server clock in every ServerDateTime; a test sets it to play a wrong clock. */
	public long clockOffset;
	/**
	 * Lifetime of each access token that token() issues, in seconds: 3600 puts its expiry 3 600
	 * 000 ms after issue and is also sent back as expires_in.
	 */
	public int tokenSeconds = 3600;
	/** E-mail addresses a password-reset mail was sent to. */
	public final List<String> outbox = new ArrayList<>();
	/** Registered devices of the push server: id → every field they sent. */
	public final Map<String, Map<String, String>> devices = new HashMap<>();
	/**
	 * Campaign ids reported through mpRegisterOpenedNotifications, kept sorted and without
	 * duplicates.
	 */
	public final Set<String> openedCampaigns = new TreeSet<>();

	/**
	 * Maps each e-mail to its password. The constructor loads it from accounts.properties once,
	 * and each sign-up writes it back whole.
	 */
	final Properties accounts = new Properties();
	/**
	 * Granted products and purchases live in memory only and start empty for every server.
	 */
	final Map<String, List<Product>> products = new HashMap<>();
	final Map<String, Set<String>> purchases = new HashMap<>();
	/**
	 * Authorization codes issued by authorize(). token() removes a code on its first exchange, so
	 * a code works only once, even when that exchange fails.
	 */
	final Map<String, Grant> codes = new HashMap<>();
	/**
	 * Access tokens mapped to their grant; only the e-mail and expiry of these grants are set.
	 */
	final Map<String, Grant> tokens = new HashMap<>();
	/**
	 * Refresh token to e-mail, and browser session id (the sid cookie) to e-mail.
	 */
	final Map<String, String> refreshTokens = new HashMap<>(), sessions = new HashMap<>();
	/**
	 * Both stay null until start() is called.
	 */
	HttpServer http, https;

	record Product(String code, Date end, boolean allTime) {}
	/**
	 * One record serves two uses: codes, with client, redirect, PKCE challenge and method and
	 * expires 0, and access tokens, with e-mail and expiry only.
	 */
	record Grant(String email, String clientId, String redirectUri, String challenge, String method, long expires) {}

	/**
	 * A missing accounts.properties leaves no accounts until a sign-up or addAccount adds some.
	 */
	public StubServer(File data) throws IOException {
		this.data = data;
		File f = new File(data, "accounts.properties");
		if (f.exists()) {
			try (InputStream in = new FileInputStream(f)) { accounts.load(in); }
		}
	}

	/** Starts on 127.0.0.1:8765 (http) and 127.0.0.1:8766 (https); requests are answered one at a time. */
	public StubServer start() throws Exception {
		return start(8765, 8766);
	}

	/**
	 * Both servers share this handler and the certificate in KEYSTORE; passing port 0 lets the
	 * system pick a free port, which main() then prints.
	 */
	public StubServer start(int httpPort, int httpsPort) throws Exception {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(KEYSTORE)) { ks.load(in, PASSWORD.toCharArray()); }
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASSWORD.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		// No trust managers and no random source are given, so the JDK defaults apply; the server
		// only presents its own key.
		ssl.init(kmf.getKeyManagers(), null, null);
		// Loads the JDK's TLS tables now: after Robolectric puts Conscrypt first they fail to load.
		ssl.createSSLEngine();
		((HttpsServer) https).setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer s : new HttpServer[] { http, https }) {
			// Context "/" catches every path, and handle() is synchronized, so the threads of the
			// two servers never work on the shared maps at once.
			s.createContext("/", this);
			s.start();
		}
		return this;
	}

	public void stop() {
		http.stop(0);
		https.stop(0);
	}

	/**
	 * Kept in memory; it reaches accounts.properties only when a later sign-up saves the whole
	 * set.
	 */
	public synchronized void addAccount(String email, String password) {
		accounts.setProperty(email, password);
	}

	/** Gives an account a product (a treatise code) until dateFin, or for all time. */
	public synchronized void grantProduct(String email, String productCode, Date dateFin, boolean allTime) {
		products.computeIfAbsent(email, k -> new ArrayList<>()).add(new Product(productCode, dateFin, allTime));
	}

	/** Records an in-app purchase of one article by an account. */
	public synchronized void grantPurchase(String email, String articleId) {
		// A TreeSet, so the ids stay sorted and a repeated grant adds nothing.
		purchases.computeIfAbsent(email, k -> new TreeSet<>()).add(articleId);
	}

	public static void main(String[] args) throws Exception {
		StubServer s = new StubServer(new File(args[0]));
		// Arguments are the data folder, then the optional http and https ports.
		s.start(args.length > 1 ? Integer.parseInt(args[1]) : 8765, args.length > 2 ? Integer.parseInt(args[2]) : 8766);
		System.out.println("Stub server on http://127.0.0.1:" + s.http.getAddress().getPort() + "/ and https://127.0.0.1:" + s.https.getAddress().getPort() + "/");
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		try {
			// The raw path stays percent-encoded, and only its last segment is used for routing.
			String path = ex.getRequestURI().getRawPath();
			// /ws/wsHasUpdate routes as wsHasUpdate, and /oidc/.well-known/openid-configuration
			// routes as openid-configuration.
			String name = path.substring(path.lastIndexOf('/') + 1);
			Map<String, String> p = form(ex.getRequestURI().getRawQuery());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			// The body is always read. A url-encoded form's fields are then put over the query's,
			// so a field sent in both places takes the form's value.
			byte[] body = ex.getRequestBody().readAllBytes();
			if (type != null && type.contains("x-www-form-urlencoded")) {
				p.putAll(form(new String(body, StandardCharsets.UTF_8)));
			}
			// ml carries the e-mail of every web-service call; when it is absent the e-mail is
			// empty.
			String email = p.getOrDefault(ML, "");
			// Videos are served before routing by name, with the name cut at its first '&'. A
			// missing file gets 404 with a one-byte body, because send() announces body.length and
			// HttpServer reads a length of 0 as a chunked body.
			if (path.contains("/videos/")) {
				File f = new File(data, "videos/" + name.split("&")[0]);
				send(ex, f.isFile() ? 200 : 404, "video/mp4", f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[] { 0 });
				return;
			}
			switch (name) {
			case "wsAuthentification":
				// The login needs a live access token whose e-mail is the one sent in ml.
				// wsEmcDisplayApp below answers for ml with no token check.
				Grant signedIn = bearer(ex);
				plist(ex, account(signedIn != null && signedIn.email().equals(email) ? email : ""));
				break;
			case "wsEmcDisplayApp":
				plist(ex, account(email));
				break;
			case "wsEmcMigration":
				Properties ck = props("cknow.properties");
				// "".split(",") gives [""], so the remove turns an empty or absent products value
				// into an empty array; "a,b" gives [a, b].
				List<Object> launchProducts = new ArrayList<>(List.of(ck.getProperty("products", "").split(",")));
				launchProducts.remove("");
				// A missing launch key parses as false.
				plist(ex, dict("CodeOk", true, "CKNowLaunch", Boolean.parseBoolean(ck.getProperty("launch")), "produitCkNow", launchProducts));
				break;
			case "wsEmcRetrieveInApp":
				// A known account gets its purchased article ids, sorted, and any other gets
				// account()'s refusal.
				plist(ex, accounts.containsKey(email) ? dict("CodeOk", true, "InAppPurchase", new ArrayList<Object>(purchases.getOrDefault(email, Set.of())))
						: account(email));
				break;
			case "wsEmcAccount":
				inscription(ex, email, p.get(PS));
				break;
			case "wsBuyInAppGoogle":
				// The purchase is confirmed only if grantPurchase recorded that article for that
				// e-mail; whether the account exists is not checked.
				boolean bought = purchases.getOrDefault(email, Set.of()).contains(p.get(ARTICLE));
				plist(ex, bought ? dict("CodeOk", true) : dict("CodeOk", false, "ErrMsg", "This purchase could not be verified."));
				break;
			case "wsMsgAppLaunch":
				File msg = new File(data, "launch_message.txt");
				plist(ex, msg.exists() ? dict("Active", 1, "Msg", Files.readString(msg.toPath()).trim()) : dict("Active", 0));
				break;
			case "wsHasUpdate":
				// lastmaj is required: a missing one fails Integer.parseInt in updates(), and the
				// catch answers 500.
				plist(ex, dict("CodeOk", !updates(p.get("lastmaj")).isEmpty()));
				break;
			case "wsDownloadUpdate":
				// This uses the same selection as wsHasUpdate, so every update numbered lastmaj or
				// more is sent.
				send(ex, 200, "application/zip", updateZip(updates(p.get("lastmaj"))));
				break;
			case "wsDownloadArticle":
				send(ex, 200, "application/zip", articleZip(email, p.get(ARTICLE)));
				break;
			case "wsGetArchivedArticles":
				Map<String, byte[]> archive = new TreeMap<>();
				// The archived articles come back inside a zip, as its result.plist.
				archive.put("result.plist", plist(dict("CodeOk", true, "articles", archived(p.get(TRAITE)))).getBytes(StandardCharsets.UTF_8));
				send(ex, 200, "application/zip", zip(archive));
				break;
			case "openid-configuration":
				// The issuer is this request's scheme and Host plus the path before
				// /.well-known/openid-configuration. For /oidc/.well-known/openid-configuration it
				// ends in /oidc, so every endpoint below sits under whatever prefix was used.
				String base = (ex instanceof com.sun.net.httpserver.HttpsExchange ? "https://" : "http://") + ex.getRequestHeaders().getFirst("Host")
						+ path.substring(0, path.length() - "/.well-known/openid-configuration".length());
				json(ex, 200, dict("issuer", base, "authorization_endpoint", base + "/authorize", "token_endpoint", base + "/token",
						"userinfo_endpoint", base + "/userinfo", "registration_endpoint", base + "/register", "jwks_uri", base + "/jwks",
						"response_types_supported", List.of("code"), "subject_types_supported", List.of("public"),
						"id_token_signing_alg_values_supported", List.of("RS256"), "code_challenge_methods_supported", List.of("S256", "plain")));
				break;
			case "authorize":
				authorize(ex, p);
				break;
			case "token":
				token(ex, p);
				break;
			case "userinfo":
				Grant t = bearer(ex);
				// An unknown or expired token gets 401.
				if (t == null) {
					json(ex, 401, Map.of("error", "invalid_token"));
				} else {
					// A token from an anonymous code has an empty e-mail, so its userinfo has a
					// fixed sub and no email.
					json(ex, 200, t.email().isEmpty() ? Map.of("sub", "anonymous") : Map.of("sub", t.email(), "email", t.email()));
				}
				break;
			case "register":
				// Each registration makes a new client id, and none is stored; token() only checks
				// that a code comes back with the client id it was issued to.
				json(ex, 201, Map.of("client_id", "client-" + UUID.randomUUID(), "client_id_issued_at", System.currentTimeMillis() / 1000));
				break;
			case "jwks":
				// The key set is empty, and token() issues no id_token.
				json(ex, 200, Map.of("keys", List.of()));
				break;
			case "ae-logout":
				// With the session gone, a later prompt=none authorize issues an anonymous code.
				sessions.remove(cookie(ex));
				redirect(ex, p.getOrDefault("return_to", "/"), Map.of());
				break;
			default:
				// Any other name that carries an action field, in the query or the form, is a
				// push-server call.
				if (p.containsKey("action")) {
					push(ex, p);
				} else {
					send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				// If the headers were already sent, this second send fails; that failure is
				// dropped and the exchange still closes.
				send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
			} catch (IOException headersAlreadySent) {
			}
		} finally {
			// Closing the exchange ends every response, including the redirects, which send no
			// body.
			ex.close();
		}
	}

	/** The unexpired access token of the request's Authorization: Bearer header, or null. */
	Grant bearer(HttpExchange ex) {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		// The "Bearer " prefix is stripped only at the start, and a header without it is looked up
		// as it stands.
		Grant t = auth == null ? null : tokens.get(auth.replaceFirst("^Bearer ", ""));
		// Expiry is checked against the real clock; clockOffset only shifts the ServerDateTime of
		// replies.
		return t == null || t.expires() < System.currentTimeMillis() ? null : t;
	}

	/** The login and daily-check reply: the account's products, no promo; a refusal for no account. */
	Map<String, Object> account(String email) {
		// Milliseconds since the epoch as text; with clockOffset = -86400000 the reply reads a day
		// behind.
		String now = String.valueOf(System.currentTimeMillis() + clockOffset);
		if (!accounts.containsKey(email)) {
			return dict("CodeOk", false, "CodeRetour", "401", "ErrMsg", "No account is known for this e-mail address.", "ServerDateTime", now);
		}
		List<Object> list = new ArrayList<>();
		for (Product pr : products.getOrDefault(email, List.of())) {
			// write() sends dateFin as a <date> in UTC.
			list.add(dict("codeProduit", pr.code(), "dateFin", pr.end(), "allTimeAccess", pr.allTime()));
		}
		// migrated holds comma-separated e-mails, and an exact match is needed.
		boolean migrated = List.of(props("cknow.properties").getProperty("migrated", "").split(",")).contains(email);
		return dict("CodeOk", true, "ServerDateTime", now, "login", email, "CKNowMigrated", migrated, "products", list, "hasPromo", false, "FinPromo", false);
	}

	/** Sign-up when a password is sent, else a password-reset mail. */
	void inscription(HttpExchange ex, String email, String password) throws IOException {
		String known = accounts.getProperty(email);
		// No password means a reset request: a known e-mail is added to outbox and answered CodeOk
		// true, and an unknown one gets an error.
		if (password == null) {
			if (known != null) {
				outbox.add(email);
			}
			plist(ex, known != null ? dict("CodeOk", true) : dict("CodeOk", false, "ErrMsg", "No account is known for this e-mail address."));
		} else if (!email.matches(".+@.+\\..+") || password.isEmpty()) {
			plist(ex, dict("CodeOk", false, "message", "A valid e-mail address and a password are required."));
		} else if (known != null && !known.equals(password)) {
			plist(ex, dict("CodeOk", false, "message", "An account already exists for this e-mail address."));
		} else {
			accounts.setProperty(email, password);
			// The whole property set is written, so accounts added with addAccount are saved here
			// too.
			try (FileOutputStream out = new FileOutputStream(new File(data, "accounts.properties"))) { accounts.store(out, null); }
			plist(ex, dict("CodeOk", true));
		}
	}

	/** updates/<n>.plist with n >= lastmaj, in order. */
	List<File> updates(String lastmaj) {
		// Only names made of digits followed by .plist count. listFiles gives null when updates/
		// is missing, and then the list is empty.
		File[] files = new File(data, "updates").listFiles((d, n) -> n.matches("\\d+\\.plist"));
		int from = Integer.parseInt(lastmaj);
		// The sort is numeric: with lastmaj 0, the files 3.plist, 10.plist and 12.plist come in
		// that order, where a sort by name would put 10 and 12 before 3.
		return files == null ? List.of() : List.of(files).stream().filter(f -> number(f) >= from)
				.sorted((a, b) -> number(a) - number(b)).collect(Collectors.toList());
	}

	static int number(File f) {
		return Integer.parseInt(f.getName().replace(".plist", ""));
	}

	/** data.zip: MAJ.plist listing MAJ/<n>.plist, those files, and TDM/<treatise>.plist of each. */
	byte[] updateZip(List<File> updates) throws Exception {
		// A TreeMap keeps the zip entries sorted by name, and a treatise shared by several updates
		// is stored only once.
		Map<String, byte[]> entries = new TreeMap<>();
		List<Object> list = new ArrayList<>();
		for (File f : updates) {
			list.add(dict("path", "MAJ/" + f.getName()));
			entries.put("MAJ/" + f.getName(), Files.readAllBytes(f.toPath()));
			// Each update's codeProduit picks its TDM file, and an update whose treatise has no
			// tdm/<treatise>.plist goes without one.
			String traite = ((NSDictionary) PropertyListParser.parse(f)).get("codeProduit").toString();
			File tdm = new File(data, "tdm/" + traite + ".plist");
			if (tdm.exists()) {
				entries.put("TDM/" + tdm.getName(), Files.readAllBytes(tdm.toPath()));
			}
		}
		// MAJ.plist lists the update paths in update order, unlike the sorted entries.
		entries.put("MAJ.plist", plist(list).getBytes(StandardCharsets.UTF_8));
		return zip(entries);
	}

	/** The articles of a treatise that the updates mark archived. */
	List<Object> archived(String traite) throws Exception {
		// Keyed by article id: when several updates archive the same id, the later one's map wins
		// but keeps the place of the first.
		Map<Object, Object> found = new LinkedHashMap<>();
		// "0" selects every update file.
		for (File f : updates("0")) {
			// Each update file must have an articles array; otherwise the lookup or the cast fails
			// and the request answers 500.
			for (NSObject o : ((com.dd.plist.NSArray) ((NSDictionary) PropertyListParser.parse(f)).get("articles")).getArray()) {
				Map<?, ?> a = (Map<?, ?>) o.toJavaObject();
				// Each article's own codeProduit is compared, not the file's, and isArchived must
				// read as "true".
				if (traite.equals(String.valueOf(a.get("codeProduit"))) && "true".equals(String.valueOf(a.get("isArchived")))) {
					found.put(a.get("id"), a);
				}
			}
		}
		return new ArrayList<>(found.values());
	}

	/** articles/<treatise>/<id>/ zipped as <id>/..., or a refusal in result.plist. */
	byte[] articleZip(String email, String id) throws Exception {
		// Finds the treatise folders that hold a subfolder named after the article.
		File[] dirs = new File(data, "articles").listFiles(d -> new File(d, id).isDirectory());
		Map<String, byte[]> entries = new TreeMap<>();
		if (dirs == null || dirs.length == 0) {
			entries.put("result.plist", plist(dict("CodeOk", false, "ErrMsg", "This article is not available.")).getBytes(StandardCharsets.UTF_8));
			return zip(entries);
		}
		// When several treatises hold the id, whichever folder listFiles returns first is used.
		String traite = dirs[0].getName();
		// Access needs a known account plus either a purchase of this article or a product for
		// this treatise that is all-time or ends after now. allTime is tested first, so an
		// all-time product needs no end date.
		boolean allowed = accounts.containsKey(email) && (purchases.getOrDefault(email, Set.of()).contains(id)
				|| products.getOrDefault(email, List.of()).stream().anyMatch(pr -> pr.code().equals(traite) && (pr.allTime() || pr.end().after(new Date()))));
		if (!allowed) {
			entries.put("result.plist", plist(dict("CodeOk", false, "ErrMsg", "Your account gives no access to this article.")).getBytes(StandardCharsets.UTF_8));
			return zip(entries);
		}
		Path root = new File(dirs[0], id).toPath();
		for (Path f : Files.walk(root).filter(Files::isRegularFile).collect(Collectors.toList())) {
			// Each entry is <id>/ followed by the path inside the article folder with '/'
			// separators, so articles/T1/A2/img/f.png becomes A2/img/f.png.
			entries.put(id + "/" + root.relativize(f).toString().replace(File.separatorChar, '/'), Files.readAllBytes(f));
		}
		return zip(entries);
	}

	/**
	 * Authorization endpoint: a sign-in form; prompt=none answers from the browser session, or
	 * without one for an anonymous visitor, whose userinfo has no e-mail.
	 */
	void authorize(HttpExchange ex, Map<String, String> p) throws IOException {
		// The browser session named by the sid cookie, or null when there is none.
		String email = sessions.get(cookie(ex));
		if (ex.getRequestMethod().equals("POST")) {
			email = p.get("email");
			// getProperty gives null for an unknown e-mail, and no sent password equals null, so
			// that sign-in always fails.
			if (email == null || !p.getOrDefault("password", "").equals(accounts.getProperty(email))) {
				signInPage(ex, p, "Wrong e-mail address or password.");
				return;
			}
			String sid = UUID.randomUUID().toString();
			sessions.put(sid, email);
			// The session cookie lets a later prompt=none request sign in without the form.
			ex.getResponseHeaders().add("Set-Cookie", "sid=" + sid + "; Path=/");
		} else if (!"none".equals(p.get("prompt"))) {
			signInPage(ex, p, "");
			return;
		}
		Map<String, String> reply = new LinkedHashMap<>();
		String code = UUID.randomUUID().toString();
		// Codes carry no expiry (0) and end only when exchanged. With prompt=none and no session,
		// the code is issued for an empty e-mail, the anonymous visitor.
		codes.put(code, new Grant(email == null ? "" : email, p.get("client_id"), p.get("redirect_uri"), p.get("code_challenge"), p.get("code_challenge_method"), 0));
		reply.put("code", code);
		if (p.containsKey("state")) {
			reply.put("state", p.get("state"));
		}
		// A state of s1 gives a Location of <redirect_uri>?code=<uuid>&state=s1.
		redirect(ex, p.get("redirect_uri"), reply);
	}

	void signInPage(HttpExchange ex, Map<String, String> p, String error) throws IOException {
		// The error text is written unescaped, while the fields below are escaped.
		StringBuilder b = new StringBuilder("<html><body><p>" + error + "</p><form method=\"post\">");
		p.forEach((k, v) -> {
			// Every other parameter rides along as a hidden field. The form has no action, so it
			// posts back to the same URL and authorize() receives all of them again.
			if (!k.equals("email") && !k.equals("password")) {
				b.append("<input type=\"hidden\" name=\"").append(esc(k)).append("\" value=\"").append(esc(v)).append("\">");
			}
		});
		b.append("<input name=\"email\"><input name=\"password\" type=\"password\"><input type=\"submit\"></form></body></html>");
		send(ex, 200, "text/html", b.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** Token endpoint: authorization_code (with PKCE) and refresh_token grants. */
	void token(HttpExchange ex, Map<String, String> p) throws Exception {
		String email = null;
		if ("authorization_code".equals(p.get("grant_type"))) {
			Grant g = codes.remove(p.getOrDefault("code", ""));
			String verifier = p.getOrDefault("code_verifier", "");
			// Only method "plain" compares the verifier as sent. Any other method, or none, is
			// treated as S256: the base64url encoding, without padding, of the verifier's SHA-256.
			String derived = "plain".equals(g == null ? null : g.method()) ? verifier
					: Base64.getUrlEncoder().withoutPadding().encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII)));
			// The code must come back with the same redirect_uri and client_id, and a code issued
			// without a challenge skips the PKCE check.
			if (g != null && g.redirectUri().equals(p.get("redirect_uri")) && g.clientId().equals(p.get("client_id"))
					&& (g.challenge() == null || g.challenge().equals(derived))) {
				email = g.email();
			}
		} else if ("refresh_token".equals(p.get("grant_type"))) {
			// A refresh token maps to its e-mail for good; it neither expires nor is replaced.
			email = refreshTokens.get(p.getOrDefault("refresh_token", ""));
		}
		if (email == null) {
			json(ex, 400, Map.of("error", "invalid_grant"));
			return;
		}
		// A refresh grant gets back the refresh token it sent, and an authorization_code grant
		// gets a new one.
		String access = UUID.randomUUID().toString(), refresh = p.getOrDefault("refresh_token", UUID.randomUUID().toString());
		tokens.put(access, new Grant(email, null, null, null, null, System.currentTimeMillis() + tokenSeconds * 1000L));
		refreshTokens.put(refresh, email);
		json(ex, 200, Map.of("access_token", access, "token_type", "Bearer", "expires_in", tokenSeconds, "refresh_token", refresh));
	}

	/** Push/device server: form POSTs with an "action" field, JSON replies. */
	void push(HttpExchange ex, Map<String, String> p) throws IOException {
		// Every action except registration needs a device id that this server issued.
		String action = p.get("action"), device = p.getOrDefault("mp_device_identifier", "");
		Map<String, Object> reply = new LinkedHashMap<>();
		if (action.equals("mpRegisterDevice")) {
			// Ids are numbered in order (device-1, device-2, ...), and registering again always
			// makes a new device.
			device = "device-" + (devices.size() + 1);
			// Stores a copy of every field sent, the action included.
			devices.put(device, new HashMap<>(p));
			reply.put("mp_device_identifier", device);
		} else if (!devices.containsKey(device)) {
			// An unknown device is refused inside an HTTP 200 reply whose response_code is 401.
			json(ex, 200, Map.of("response_code", "401", "response_message", "Unknown device", "response_description", Map.of()));
			return;
		} else if (action.equals("mpUpdateDeviceInformation") || action.equals("mpRegisterPushInformation")) {
			// Later fields overwrite stored ones of the same name.
			devices.get(device).putAll(p);
		} else if (action.equals("mpRegisterOpenedNotifications")) {
			Map<String, String> status = new LinkedHashMap<>();
			p.forEach((k, v) -> {
				// A field notifications[0][campaign_id]=42 adds 42 to openedCampaigns and puts
				// "42": "1" in notification_status.
				if (k.endsWith("[campaign_id]")) {
					openedCampaigns.add(v);
					status.put(v, "1");
				}
			});
			reply.put("notification_status", status);
		} else if (action.equals("mpGetWelcomeMessage")) {
			Properties wm = props("push/welcome", p.get("language"));
			// has_wm is 1 when the welcome file has any field, and every field is copied into the
			// reply.
			reply.put("has_wm", wm.isEmpty() ? "0" : "1");
			wm.forEach((k, v) -> reply.put((String) k, v));
		} else if (action.equals("mpGetUpdate") || action.equals("mpCheckForUpdate")) {
			Properties version = props("push/version", p.get("language"));
			version.forEach((k, v) -> reply.put((String) k, v));
			// The app is told to update when last_version is newer than the app_version it sent.
			// With no version file, last_version is 0, so the answer is never.
			reply.put("has_update", newer(version.getProperty("last_version", "0"), p.getOrDefault("app_version", "0")) ? "1" : "0");
		} else if (action.equals("mpGetUrl")) {
			// An unknown code leaves url out of the reply.
			String url = props("push/urls.properties").getProperty(p.getOrDefault("url_code", ""));
			if (url != null) {
				reply.put("url", url);
			}
		}
		// Unknown actions on a known device get this same OK reply with an empty response_data.
		json(ex, 200, Map.of("response_code", "200", "response_message", "OK", "response_description", Map.of(), "response_data", reply));
	}

	static boolean newer(String a, String b) {
		// Compares dotted numbers part by part, a missing part counting as 0: "2.1" against
		// "2.0.9" is true, and "1.0" against "1" is false. A part that is not a number throws, and
		// the request answers 500.
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int c = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
			if (c != 0) {
				return c > 0;
			}
		}
		return false;
	}

	/** <name>_<language>.properties, else <name>.properties. */
	Properties props(String name, String language) {
		// A language file with no fields, or none at all, falls back to the plain file; a request
		// without a language looks for _null.properties first.
		Properties props = props(name + "_" + language + ".properties");
		return props.isEmpty() ? props(name + ".properties") : props;
	}

	Properties props(String name) {
		Properties props = new Properties();
		File f = new File(data, name);
		if (f.exists()) {
			try (InputStream in = new FileInputStream(f)) {
				// Read as UTF-8 rather than the ISO-8859-1 that Properties.load(InputStream)
				// assumes, so the files can hold accented text unescaped.
				props.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
			} catch (IOException e) {
				// An unreadable file fails the request with 500 through handle()'s catch.
				throw new IllegalStateException(e);
			}
		}
		return props;
	}

	static String cookie(HttpExchange ex) {
		String c = ex.getRequestHeaders().getFirst("Cookie");
		// "a=1; sid=abc; b=2" gives abc. Without sid= the result is empty, which matches no
		// session, since session ids are UUIDs.
		return c == null || !c.contains("sid=") ? "" : c.replaceFirst(".*sid=([^;]*).*", "$1");
	}

	static Map<String, String> form(String s) {
		Map<String, String> m = new LinkedHashMap<>();
		// A null query gives an empty map, and the empty pairs that "&&" produces are skipped.
		for (String pair : s == null ? new String[0] : s.split("&")) {
			if (!pair.isEmpty()) {
				int i = pair.indexOf('=');
				// A pair without '=' gets an empty value, and a repeated name keeps its last value
				// in its first position: "a=1&b&a=2" gives a=2 then b="".
				m.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
			}
		}
		return m;
	}

	static String decode(String s) {
		try {
			// URLDecoder also turns '+' into a space.
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			// Malformed escapes, such as a trailing "100%", are kept as sent.
			return s;
		}
	}

	/**
	 * Takes keys and values in turn and keeps their insertion order, which becomes the key order
	 * of the plist or JSON reply.
	 */
	static Map<String, Object> dict(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	static String plist(Object o) {
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\">");
		write(b, o);
		return b.append("</plist>\n").toString();
	}

	static void write(StringBuilder b, Object o) {
		// Maps become <dict>, lists and arrays <array>, booleans <true/> or <false/>, Integer and
		// Long <integer>, and dates a UTC <date>. Anything else, including Double and null,
		// becomes a <string> of its text.
		if (o instanceof Map) {
			b.append("<dict>");
			((Map<?, ?>) o).forEach((k, v) -> {
				b.append("<key>").append(esc(k)).append("</key>");
				write(b, v);
			});
			b.append("</dict>");
		} else if (o instanceof List || o instanceof Object[]) {
			b.append("<array>");
			for (Object x : o instanceof List ? (List<?>) o : List.of((Object[]) o)) {
				write(b, x);
			}
			b.append("</array>");
		} else if (o instanceof Boolean) {
			b.append((Boolean) o ? "<true/>" : "<false/>");
		} else if (o instanceof Integer || o instanceof Long) {
			b.append("<integer>").append(o).append("</integer>");
		} else if (o instanceof Date) {
			SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
			iso.setTimeZone(TimeZone.getTimeZone("UTC"));
			b.append("<date>").append(iso.format((Date) o)).append("</date>");
		} else {
			b.append("<string>").append(esc(o)).append("</string>");
		}
	}

	static String esc(Object o) {
		// & is replaced first, so the entities added after it are not escaped again: "a<b&c"
		// becomes a&lt;b&amp;c.
		return String.valueOf(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static byte[] zip(Map<String, byte[]> entries) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The zip stream is closed before the bytes are taken, so the bytes include its central
		// directory.
		try (ZipOutputStream z = new ZipOutputStream(bytes)) {
			for (Map.Entry<String, byte[]> e : entries.entrySet()) {
				z.putNextEntry(new ZipEntry(e.getKey()));
				z.write(e.getValue());
				z.closeEntry();
			}
		}
		return bytes.toByteArray();
	}

	void plist(HttpExchange ex, Map<String, Object> reply) throws IOException {
		send(ex, 200, "text/xml; charset=UTF-8", plist(reply).getBytes(StandardCharsets.UTF_8));
	}

	void json(HttpExchange ex, int code, Object reply) throws IOException {
		// Gson writes the maps built here as JSON objects and the lists as arrays.
		send(ex, code, "application/json", new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8));
	}

	static void redirect(HttpExchange ex, String to, Map<String, String> params) throws IOException {
		StringBuilder b = new StringBuilder(to);
		// Keys go in as they are and values are URL-encoded; '&' replaces '?' once the target
		// already has a query.
		params.forEach((k, v) -> b.append(b.indexOf("?") < 0 ? '?' : '&').append(k).append('=').append(URLEncoder.encode(v, StandardCharsets.UTF_8)));
		ex.getResponseHeaders().add("Location", b.toString());
		// A length of -1 tells HttpServer there is no body.
		ex.sendResponseHeaders(302, -1);
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().add("Content-Type", type);
		// The length is announced before the body is written; an empty body would be announced as
		// 0, which HttpServer reads as chunked.
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
	}
}
