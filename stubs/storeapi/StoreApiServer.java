/* Stand-in for the store's product API, which can't be reached here: a small local HTTPS server
   that serves the items of a JSON catalogue file (read again on each request) at .../items/{id}
   and .../items?ids=a,b,c, and answers 401 unless the WM_* headers carry a signature that verifies
   against the public key registered for that consumer id and key version in a keys file. The app
   reaches it through settings alone: stubs/hosts (-Djdk.net.hosts.file) maps the API host to
   127.0.0.1 and stubs/truststore.jks (-Djavax.net.ssl.trustStore) trusts stubs/storeapi.p12. */
package storeapi;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.Security;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StoreApiServer {
    /** The path and query of each request that passed the signature check, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final Path catalogue;
    private final Path keys;
    private HttpsServer server;

    /**
     * catalogue: a JSON array of item objects; keys: properties of
     * "consumerId.keyVersion=Base64 X.509 RSA public key".
     */
    public StoreApiServer(Path catalogue, Path keys) {
        this.catalogue = catalogue;
        this.keys = keys;
    }

    public void start(int port) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get("stubs/storeapi.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(keyStore, password);
        // Under Robolectric, Conscrypt is the first provider, and its clients need a Conscrypt server.
        SSLContext ssl = Security.getProvider("Conscrypt") != null ? SSLContext.getInstance("TLS", "Conscrypt") : SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws java.io.IOException {
        int status;
        String body;
        try {
            if (!signed(exchange.getRequestHeaders())) {
                status = 401;
                body = "{\"errors\":[{\"code\":401,\"message\":\"signature not verified\"}]}";
            } else {
                requests.add(exchange.getRequestURI().toString());
                JSONArray items = new JSONArray(new String(Files.readAllBytes(catalogue), StandardCharsets.UTF_8));
                String path = exchange.getRequestURI().getPath();
                String query = exchange.getRequestURI().getQuery();
                if (path.endsWith("/items") && query != null && query.contains("ids=")) {
                    String ids = query.replaceAll(".*ids=([^&]*).*", "$1");
                    JSONArray found = new JSONArray();
                    for (String id : ids.split(",")) {
                        JSONObject item = find(items, id);
                        if (item != null) found.put(item);
                    }
                    status = 200;
                    body = new JSONObject().put("items", found).toString();
                } else {
                    JSONObject item = path.contains("/items/") ? find(items, path.substring(path.lastIndexOf('/') + 1)) : null;
                    status = item == null ? 404 : 200;
                    body = item == null ? "{\"errors\":[{\"code\":404,\"message\":\"not found\"}]}" : item.toString();
                }
            }
        } catch (Exception e) {
            status = 500;
            body = "{\"errors\":[{\"code\":500,\"message\":\"" + e.getClass().getSimpleName() + "\"}]}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JSONObject find(JSONArray items, String id) {
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item != null && id.equals(item.optString("itemId"))) return item;
        }
        return null;
    }

    /**
     * The signed text is each WM_* header value, trimmed and followed by a newline, in the order
     * of the header names.
     */
    private boolean signed(Headers headers) throws Exception {
        TreeMap<String, String> values = new TreeMap<>();
        for (String name : new String[]{"WM_CONSUMER.ID", "WM_CONSUMER.INTIMESTAMP", "WM_SEC.KEY_VERSION"}) {
            String value = headers.getFirst(name);
            if (value == null) return false;
            values.put(name, value);
        }
        String signature = headers.getFirst("WM_SEC.AUTH_SIGNATURE");
        Properties registered = new Properties();
        try (InputStream in = Files.newInputStream(keys)) {
            registered.load(in);
        }
        String publicKey = registered.getProperty(values.get("WM_CONSUMER.ID") + "." + values.get("WM_SEC.KEY_VERSION"));
        if (signature == null || publicKey == null) return false;
        StringBuilder data = new StringBuilder();
        for (String value : values.values()) data.append(value.trim()).append("\n");
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey))));
        verifier.update(data.toString().getBytes(StandardCharsets.UTF_8));
        try {
            return verifier.verify(Base64.getDecoder().decode(signature));
        } catch (IllegalArgumentException | java.security.SignatureException e) {
            return false;
        }
    }
}
