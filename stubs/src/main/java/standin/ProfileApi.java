// Stand-in of the account profile API, on 127.0.0.1: the accounts of standin/accounts.txt, a 404
// for other names, and each profile's textures value signed with a key made at start. It points
// the plugin's fightbot.name-to-uuid and fightbot.uuid-to-profile properties at itself.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class ProfileApi {
    private static HttpServer http;
    /** Account id (32 hex digits) to name and skin texture hash. */
    private static final Map<String, String[]> ACCOUNTS = new LinkedHashMap<>();
    private static KeyPair key;

    private ProfileApi() {
    }

    /** Starts the API once per process; later calls keep the running one. */
    static synchronized void start() throws Exception {
        if (http != null) return;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                ProfileApi.class.getResourceAsStream("accounts.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] f = line.trim().split("\\s+");
                if (f.length < 2 || f[0].startsWith("#")) continue;
                // Ids are the name-based UUID of the account name with dashes removed, so they
                // differ from real account ids but stay the same from run to run.
                ACCOUNTS.put(UUID.nameUUIDFromBytes(f[0].getBytes(StandardCharsets.UTF_8)).toString().replace("-", ""), f);
            }
        }
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        // A new key each start, so these signatures do not verify against the real service's
        // public key.
        key = gen.generateKeyPair();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ProfileApi::answer);
        http.start();
        String base = "http://127.0.0.1:" + http.getAddress().getPort();
        System.setProperty("fightbot.name-to-uuid", base + "/users/profiles/minecraft/");
        System.setProperty("fightbot.uuid-to-profile", base + "/session/minecraft/profile/");
    }

    private static void answer(HttpExchange ex) throws java.io.IOException {
        String path = ex.getRequestURI().getPath();
        String last = path.substring(path.lastIndexOf('/') + 1);
        String body = null;
        try {
            if (path.startsWith("/users/profiles/minecraft/")) {
                for (Map.Entry<String, String[]> a : ACCOUNTS.entrySet()) {
                    if (a.getValue()[0].equalsIgnoreCase(last)) body = "{\"id\":\"" + a.getKey() + "\",\"name\":\"" + a.getValue()[0] + "\"}";
                }
            } else if (path.startsWith("/session/minecraft/profile/") && ACCOUNTS.containsKey(last)) {
                String[] a = ACCOUNTS.get(last);
                String textures = "{\"timestamp\":" + System.currentTimeMillis() + ",\"profileId\":\"" + last + "\",\"profileName\":\""
                        + a[0] + "\",\"textures\":{\"SKIN\":{\"url\":\"http://127.0.0.1/texture/" + a[1] + "\"}}}";
                String value = Base64.getEncoder().encodeToString(textures.getBytes(StandardCharsets.UTF_8));
                Signature sig = Signature.getInstance("SHA1withRSA");
                sig.initSign(key.getPrivate());
                sig.update(value.getBytes(StandardCharsets.UTF_8));
                // A signature is added only when the query is exactly unsigned=false; a query with
                // more parameters gets none.
                String signed = "unsigned=false".equals(ex.getRequestURI().getQuery())
                        ? ",\"signature\":\"" + Base64.getEncoder().encodeToString(sig.sign()) + "\"" : "";
                body = "{\"id\":\"" + last + "\",\"name\":\"" + a[0] + "\",\"properties\":[{\"name\":\"textures\",\"value\":\"" + value + "\"" + signed + "}]}";
            }
        } catch (Exception e) {
            body = null;
        }
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
