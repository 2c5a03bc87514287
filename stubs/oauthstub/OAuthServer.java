// A stand-in for the OAuth sign-in server that the SDK calls (not that server): it serves the SDK's
// requests over HTTPS on 127.0.0.1 port 443, for the apps and the one subscriber that its starter names.
// The JVM that starts it points the server's host name here (jdk.net.hosts.file) and trusts its
// certificate: the key store named by javax.net.ssl.trustStore holds the key it serves HTTPS with.
package oauthstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class OAuthServer {
	private static OAuthServer running;

	private final String mobile;
	private final Map<String, String[]> clients = new ConcurrentHashMap<>(); // id -> secret, level
	private final Map<String, String[]> codes = new ConcurrentHashMap<>(); // code -> client id, redirect uri
	private final Map<String, String[]> tokens = new ConcurrentHashMap<>(); // token -> client id, open id

	private OAuthServer(String mobile) {
		this.mobile = mobile;
	}

	/** Starts the server once in this JVM, for the subscriber of this mobile number. */
	public static synchronized OAuthServer start(String mobile) throws Exception {
		if (running == null) {
			OAuthServer server = new OAuthServer(mobile);
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
				keys.load(in, password);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, password);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			https.createContext("/", server::handle);
			https.start();
			running = server;
		}
		return running;
	}

	/** Registers an app with its secret and security level. */
	public void register(String clientId, String secret, int level) {
		clients.put(clientId, new String[] { secret, String.valueOf(level) });
	}

	private void handle(HttpExchange ex) throws java.io.IOException {
		Map<String, String> q = new HashMap<>();
		String query = ex.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		String path = ex.getRequestURI().getPath();
		String[] client = clients.get(String.valueOf(q.get("client_id")));
		String[] token = tokens.get(String.valueOf(q.get("access_token")));
		String redirect = q.get("redirect_uri");
		if (path.equals("/oauth2/authorize") && client != null && redirect != null
				&& "code".equals(q.get("response_type"))) {
			// the login page: the user signs in and is sent back with a new code and the request's state
			String code = UUID.randomUUID().toString().substring(0, 8);
			codes.put(code, new String[] { q.get("client_id"), redirect });
			ex.getResponseHeaders().set("Location", redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code
					+ (q.containsKey("state") ? "&state=" + q.get("state") : ""));
			ex.sendResponseHeaders(302, -1);
			ex.close();
		} else if (path.equals("/oauth2/authorize") && client != null && redirect != null
				&& "token".equals(q.get("response_type"))) {
			String location = "https://api.wo.cn/oauth2/authorize?scope=read&state=test&display=mobile"
					+ "&response_type=code&client_id=" + q.get("client_id") + "&redirect_uri=" + redirect
					+ "&unikey=" + q.get("unikey");
			reply(ex, 200, "{\"location\":\"" + location + "\",\"secureLv\":\"" + client[1]
					+ "\",\"mobile\":\"" + mobile + "\"}");
		} else if (path.equals("/oauth2/token")) {
			String[] issued = codes.remove(String.valueOf(q.get("code")));
			if (issued == null || client == null || !issued[0].equals(q.get("client_id"))
					|| !issued[1].equals(redirect) || !client[0].equals(q.get("client_secret"))
					|| !"authorization_code".equals(q.get("grant_type"))) {
				reply(ex, 400, "{\"error\":\"invalid_grant\"}");
				return;
			}
			String accessToken = UUID.randomUUID().toString().replace("-", "");
			String openid = "oid" + Integer.toHexString((issued[0] + mobile).hashCode());
			tokens.put(accessToken, new String[] { issued[0], openid });
			reply(ex, 200, "{\"access_token\":\"" + accessToken + "\",\"openid\":\"" + openid
					+ "\",\"expires_in\":3600}");
		} else if (path.equals("/me") && token != null) {
			reply(ex, 200, "{\"openid\":\"" + token[1] + "\"}");
		} else if (path.equals("/user/base_info") && token != null && token[0].equals(q.get("client_id"))
				&& token[1].equals(q.get("openid"))) {
			reply(ex, 200, "{\"openid\":\"" + token[1] + "\",\"mobile\":\"" + mobile + "\"}");
		} else {
			reply(ex, 400, "{\"error\":\"invalid_request\"}");
		}
	}

	private static void reply(HttpExchange ex, int status, String json) throws java.io.IOException {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
