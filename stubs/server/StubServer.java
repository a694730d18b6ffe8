// Stand-in for the sticker server, which cannot be had here: a small HTTPS server on this machine only.
// configs.php and get.php answer a request whose token decrypts to the prefix and a yyyyMMddHHmmss time;
// files/<identifier>/<name> serves a pack's file AES-encrypted, as SecuLib.decrypt(byte[]) expects;
// images/<name> serves the more-app images as they are.
// JDK only, run from the repository root as a single-file source:
//   java stubs/server/StubServer.java <port> <keystore.p12> <key> <iv> <prefix> <baseUrl>
// It reads configs.json, packs.json, files/ and images/ from stubs/server/; "{base}" in configs.json
// stands for <baseUrl>.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Base64;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    private static final Path DIR = Path.of("stubs", "server");
    private static final String JSON = "application/json; charset=utf-8";
    private static final Pattern TOKEN = Pattern.compile("\"token\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");
    private static final Pattern IDENTIFIER = Pattern.compile("\"identifier\"\\s*:\\s*\"([^\"]*)\"");
    private static final Pattern IMAGE = Pattern.compile("(\"(?:tray_image_file|image_file)\"\\s*:\\s*\")([^\"]*\")");

    private final SecretKeySpec mKey;
    private final IvParameterSpec mIv;
    private final String mPrefix;
    private final String mBasePath;
    private final Path mFilesDir;
    private final Path mImagesDir;
    private final byte[] mConfigs;
    private final byte[] mPacks;

    private StubServer(String key, String iv, String prefix, String baseUrl) throws IOException {
        // The app pads a short key with '0' and cuts a long one to 16 characters.
        mKey = new SecretKeySpec((key + "0".repeat(16)).substring(0, 16).getBytes(StandardCharsets.ISO_8859_1), "AES");
        mIv = new IvParameterSpec(iv.getBytes(StandardCharsets.ISO_8859_1));
        mPrefix = prefix;
        mBasePath = URI.create(baseUrl).getPath();
        mFilesDir = DIR.resolve("files").toAbsolutePath().normalize();
        mImagesDir = DIR.resolve("images").toAbsolutePath().normalize();
        mConfigs = Files.readString(DIR.resolve("configs.json")).replace("{base}", baseUrl).getBytes(StandardCharsets.UTF_8);
        mPacks = packsResponse(Files.readString(DIR.resolve("packs.json")), baseUrl).getBytes(StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        char[] password = "changeit".toCharArray();
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(KeyStore.getInstance(new File(args[1]), password), password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        StubServer stub = new StubServer(args[2], args[3], args[4], args[5]);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext(stub.mBasePath, stub::handle);
        server.start();
        System.out.println("stub server listening on " + port);
    }

    // {"data":[{"gson": <pack JSON, HTML-escaped>}, ...]} for the pack objects of packs.json, with their
    // file names turned into URLs of this server.
    private static String packsResponse(String packs, String baseUrl) {
        StringJoiner data = new StringJoiner(",", "{\"data\":[", "]}");
        int depth = 0;
        int start = 0;
        boolean inString = false;
        for (int i = 0; i < packs.length(); i++) {
            char c = packs.charAt(i);
            if (inString) {
                if (c == '\\') {
                    i++;
                } else if (c == '"') {
                    inString = false;
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '{' && depth++ == 0) {
                start = i;
            } else if (c == '}' && --depth == 0) {
                String pack = withUrls(packs.substring(start, i + 1), baseUrl);
                data.add("{\"gson\":" + jsonString(htmlEscape(pack)) + "}");
            }
        }
        return data.toString();
    }

    private static String withUrls(String pack, String baseUrl) {
        Matcher identifier = IDENTIFIER.matcher(pack);
        identifier.find();
        String folder = baseUrl + "files/" + identifier.group(1) + "/";
        return IMAGE.matcher(pack).replaceAll(m -> Matcher.quoteReplacement(m.group(1) + folder + m.group(2)));
    }

    private static String htmlEscape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    private static String jsonString(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t") + "\"";
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(mBasePath.length());
        if (path.equals("configs.php") || path.equals("get.php")) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (!exchange.getRequestMethod().equals("POST")) {
                send(exchange, 405, JSON, "{\"error\":\"POST only\"}".getBytes(StandardCharsets.UTF_8));
            } else if (!isValidToken(body)) {
                send(exchange, 403, JSON, "{\"error\":\"invalid token\"}".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, JSON, path.equals("configs.php") ? mConfigs : mPacks);
            }
        } else if (path.startsWith("files/")) {
            sendFile(exchange, mFilesDir, path.substring("files/".length()), true);
        } else if (path.startsWith("images/")) {
            sendFile(exchange, mImagesDir, path.substring("images/".length()), false);
        } else {
            send(exchange, 404, JSON, "{\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
        }
    }

    // The token is Base64 of AES(prefix + yyyyMMddHHmmss); org.json may have escaped its '/' as "\/".
    private boolean isValidToken(String body) {
        Matcher token = TOKEN.matcher(body);
        if (!token.find()) {
            return false;
        }
        try {
            byte[] encrypted = Base64.getDecoder().decode(token.group(1).replaceAll("\\\\(.)", "$1"));
            String text = new String(crypt(Cipher.DECRYPT_MODE, encrypted), StandardCharsets.UTF_8);
            return text.startsWith(mPrefix) && text.substring(mPrefix.length()).matches("\\d{14}");
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }

    private void sendFile(HttpExchange exchange, Path dir, String name, boolean encrypt) throws IOException {
        Path file = dir.resolve(name).normalize();
        if (!file.startsWith(dir)) {
            send(exchange, 403, JSON, "{\"error\":\"forbidden\"}".getBytes(StandardCharsets.UTF_8));
        } else if (!Files.isRegularFile(file)) {
            send(exchange, 404, JSON, "{\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
        } else {
            try {
                byte[] bytes = Files.readAllBytes(file);
                send(exchange, 200, "application/octet-stream", encrypt ? crypt(Cipher.ENCRYPT_MODE, bytes) : bytes);
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
        }
    }

    private byte[] crypt(int mode, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, mKey, mIv);
        return cipher.doFinal(data);
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
