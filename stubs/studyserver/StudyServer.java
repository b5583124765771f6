// Stand-in for the study's server (a host these machines lack), written from the app's calls: the OAuth
// token for both study URL shapes, the study's config, the forms with their OpenRosa media manifests,
// messages, device updates, result, log and debug uploads, and an analysis (a StartAnalysisAction's URL). It
// answers from a study folder and stores what the app sends in a store folder. Start: java -cp app/target/classes studyserver.StudyServer PORT FOLDER STORE
package studyserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The study folder holds study.xml (the study as XML2DatabasePopulator reads it; the server sets the
 * participant's ids and makes the forms' relative downloadUrl/manifestUrl absolute), forms/NAME.xml with
 * their media in forms/NAME-media/, messages.txt ("PARTICIPANT_ID or *: text" a line) and server.properties
 * (client_id and client_secret of the OAuth client it accepts, proband.N=AUTH for the known participants).
 * Participants, devices and tokens it hands out are kept in STORE/state.properties; uploads go to
 * STORE/results|logs|debug/PARTICIPANT_ID/ and device reports to STORE/devices/DEVICE_ID.json.
 */
public class StudyServer {
    private static final String API = "/api/v2";
    private static final String OPEN_ROSA = "X-OpenRosa-Version";
    private static final Pattern STUDY_PATH = Pattern.compile(API + "/studies/(\\d+)/(.+)");
    private static final Pattern SCOPE = Pattern.compile("/studies/(\\d+)/probands/(\\d+)");

    private final File folder;
    private final File store;
    private final Properties settings = new Properties();
    private final Properties state = new Properties();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    /** Set by a test: the next form download is answered 503 (a passing outage), once. */
    public volatile boolean refuseNextForm;

    public StudyServer(File folder, File store) throws IOException {
        this.folder = folder;
        this.store = store;
        try (InputStream in = new FileInputStream(new File(folder, "server.properties"))) {
            settings.load(in);
        }
        File stateFile = new File(store, "state.properties");
        if (stateFile.exists()) {
            try (InputStream in = new FileInputStream(stateFile)) {
                state.load(in);
            }
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 3) {
            System.err.println("usage: StudyServer PORT STUDY_FOLDER STORE_FOLDER");
            System.exit(2);
        }
        StudyServer s = new StudyServer(new File(args[1]), new File(args[2]));
        s.start(Integer.parseInt(args[0]));
        System.out.println("Study URL: " + s.studyUrl());
        for (String key : s.settings.stringPropertyNames()) {
            if (key.startsWith("proband.")) {
                System.out.println("Participant " + key.substring(8) + ": " + s.participantUrl(key.substring(8)));
            }
        }
    }

    /** Listens on 127.0.0.1 at the port (0: a free one). */
    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The general study URL (the QR code every participant of the study scans). */
    public String studyUrl() throws Exception {
        return "http://127.0.0.1:" + getPort() + API + "/studies/" + studyId() + "/qrcode";
    }

    /** The dedicated URL of one known participant. */
    public String participantUrl(String proband) throws Exception {
        return "http://127.0.0.1:" + getPort() + tokenPath(proband);
    }

    private String tokenPath(String proband) throws Exception {
        return API + "/oauth/token?scope=/studies/" + studyId() + "/probands/" + proband + "&auth=" + authOf(proband);
    }

    private synchronized String authOf(String proband) {
        String auth = settings.getProperty("proband." + proband);
        return auth != null ? auth : state.getProperty("proband." + proband);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Matcher m = STUDY_PATH.matcher(path);
            if (path.equals(API + "/oauth/token")) {
                expect(ex, "POST");
                token(ex);
            } else if (path.startsWith(API + "/devices/")) {
                expect(ex, "POST");
                device(ex, path.substring((API + "/devices/").length()));
            } else if (!m.matches() || !m.group(1).equals(studyId())) {
                throw new Failure(404, "No such study or call: " + path);
            } else if (m.group(2).equals("qrcode")) {
                expect(ex, "POST");
                qrcode(ex);
            } else if (m.group(2).startsWith("forms/")) {
                expect(ex, "GET");
                form(ex, m.group(1), m.group(2).substring(6));
            } else if (m.group(2).equals("analysis")) {
                expect(ex, "POST");
                analysis(ex);
            } else {
                String[] p = m.group(2).split("/");
                if (p.length != 3 || !p[0].equals("probands")) throw new Failure(404, "No such call: " + path);
                String proband = p[1];
                expect(ex, p[2].equals("config") || p[2].equals("messages") ? "GET" : "POST");
                checkToken(ex, proband, p[2].equals("messages"));
                switch (p[2]) {
                    case "config": config(ex, proband); break;
                    case "messages": messages(ex, proband); break;
                    case "results": results(ex, proband); break;
                    case "logs": files(ex, new File(store, "logs/" + proband), false); break;
                    case "debug": files(ex, new File(store, "debug/" + proband), true); break;
                    default: throw new Failure(404, "No such call: " + path);
                }
            }
        } catch (Failure f) {
            if (f.error.equals("invalid_token")) ex.getResponseHeaders().set("WWW-Authenticate", "Bearer error=\"invalid_token\"");
            send(ex, f.status, "application/json", json("error", f.error, "error_description", f.getMessage()));
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void expect(HttpExchange ex, String method) throws Failure {
        if (!ex.getRequestMethod().equals(method)) throw new Failure(405, ex.getRequestMethod());
    }

    // ---- OAuth: client credentials, for the general study URL and the participant's own URL ----

    /** Checks the OAuth client and grant; returns the device's unique id. */
    private Map<String, String> clientCredentials(HttpExchange ex) throws Exception {
        Map<String, String> form = query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        if (!"client_credentials".equals(form.get("grant_type"))) {
            throw new Failure(400, "unsupported_grant_type", "grant_type must be client_credentials");
        }
        if (!settings.getProperty("client_id").equals(form.get("client_id"))
                || !settings.getProperty("client_secret").equals(form.get("client_secret"))) {
            throw new Failure(401, "invalid_client", "Unknown client");
        }
        if (form.get("device_unique_id") == null || form.get("device_unique_id").isEmpty()) {
            throw new Failure(400, "invalid_request", "device_unique_id missing");
        }
        return form;
    }

    /** The general URL registers the device as a participant (once) and sends it on to that one's token URL. */
    private void qrcode(HttpExchange ex) throws Exception {
        String device = clientCredentials(ex).get("device_unique_id");
        String proband;
        synchronized (this) {
            proband = state.getProperty("device." + device);
            if (proband == null) {
                int next = 1;
                for (String key : union()) {
                    if (key.startsWith("proband.")) next = Math.max(next, Integer.parseInt(key.substring(8)) + 1);
                }
                proband = String.valueOf(next);
                state.setProperty("proband." + proband, newSecret(12));
                state.setProperty("device." + device, proband);
                saveState();
            }
        }
        ex.getResponseHeaders().set("Location", tokenPath(proband));
        send(ex, 302, "application/json", new byte[0]);
    }

    private void token(HttpExchange ex) throws Exception {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        Matcher scope = SCOPE.matcher(String.valueOf(q.get("scope")));
        if (!scope.matches() || !scope.group(1).equals(studyId())) {
            throw new Failure(400, "invalid_scope", "No such study: " + q.get("scope"));
        }
        String proband = scope.group(2);
        String auth = authOf(proband);
        String device = clientCredentials(ex).get("device_unique_id");
        if (auth == null || !auth.equals(q.get("auth"))) {
            throw new Failure(401, "invalid_grant", "Wrong participant or auth code");
        }
        String token = newSecret(32);
        synchronized (this) {
            state.setProperty("token." + token, proband + " " + device);
            saveState();
        }
        send(ex, 200, "application/json", json("access_token", token, "token_type", "bearer",
                "instance_url", base(ex), "study_id", studyId(), "proband_id", proband));
    }

    /** Checks the bearer token (the messages web view sends it bare) against the study and participant. */
    private String[] checkToken(HttpExchange ex, String proband, boolean bareAllowed) throws Failure {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        String token = header == null ? null
                : header.startsWith("Bearer ") ? header.substring(7) : bareAllowed ? header : null;
        String holder;
        synchronized (this) {
            holder = token == null ? null : state.getProperty("token." + token);
        }
        if (holder == null) throw new Failure(401, "invalid_token", "Missing or unknown token");
        String[] pd = holder.split(" ");
        if (proband != null && !pd[0].equals(proband)) {
            throw new Failure(403, "insufficient_scope", "The token is not participant " + proband + "'s");
        }
        return pd;
    }

    // ---- the study, its forms and messages ----

    private Document studyXml() throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(folder, "study.xml"));
    }

    private String studyId() throws Exception {
        return studyXml().getDocumentElement().getAttribute("id");
    }

    private void config(HttpExchange ex, String proband) throws Exception {
        Document doc = studyXml();
        Element root = doc.getDocumentElement();
        root.setAttribute("probandId", proband);
        root.setAttribute("probandSimpleId", proband);
        URI formsBase = URI.create(base(ex) + API + "/studies/" + root.getAttribute("id") + "/");
        for (Element p : formProperties(doc)) {
            String name = p.getAttribute("name");
            if (name.equals("downloadUrl") || name.equals("manifestUrl")) {
                p.setAttribute("value", formsBase.resolve(p.getAttribute("value")).toString());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
        send(ex, 200, "application/xml; charset=utf-8", out.toByteArray());
    }

    private static List<Element> formProperties(Document doc) {
        List<Element> list = new ArrayList<>();
        NodeList forms = doc.getElementsByTagName("Form");
        for (int i = 0; i < forms.getLength(); i++) {
            NodeList props = ((Element) forms.item(i)).getElementsByTagName("Property");
            for (int j = 0; j < props.getLength(); j++) list.add((Element) props.item(j));
        }
        return list;
    }

    /** forms/NAME.xml, forms/NAME.xml/manifest, forms/NAME.xml/media/FILE; OpenRosa requests only. */
    private void form(HttpExchange ex, String study, String rest) throws Exception {
        if (ex.getRequestHeaders().getFirst(OPEN_ROSA) == null) {
            throw new Failure(400, "invalid_request", OPEN_ROSA + " header missing");
        }
        ex.getResponseHeaders().set(OPEN_ROSA, "1.0");
        String[] p = rest.split("/");
        File form = safe(new File(folder, "forms"), p[0]);
        if (!form.isFile()) throw new Failure(404, "No such form: " + p[0]);
        File media = new File(form.getParentFile(), p[0].substring(0, p[0].lastIndexOf('.')) + "-media");
        if (p.length == 1 && refuseNextForm) {
            refuseNextForm = false;
            throw new Failure(503, "temporarily_unavailable", "Try again");
        } else if (p.length == 1) {
            send(ex, 200, "text/xml; charset=utf-8", Files.readAllBytes(form.toPath()));
        } else if (p.length == 2 && p[1].equals("manifest")) {
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<manifest xmlns=\"http://openrosa.org/xforms/xformsManifest\">\n");
            File[] files = media.listFiles(File::isFile);
            for (File f : files == null ? new File[0] : files) {
                xml.append("<mediaFile><filename>").append(escape(f.getName())).append("</filename><hash>md5:")
                        .append(md5(Files.readAllBytes(f.toPath()))).append("</hash><downloadUrl>")
                        .append(escape(base(ex) + API + "/studies/" + study + "/forms/" + p[0] + "/media/" + f.getName()))
                        .append("</downloadUrl></mediaFile>\n");
            }
            send(ex, 200, "text/xml; charset=utf-8", xml.append("</manifest>\n").toString().getBytes(StandardCharsets.UTF_8));
        } else if (p.length == 3 && p[1].equals("media") && safe(media, p[2]).isFile()) {
            send(ex, 200, "application/octet-stream", Files.readAllBytes(safe(media, p[2]).toPath()));
        } else {
            throw new Failure(404, "No such form file: " + rest);
        }
    }

    private void messages(HttpExchange ex, String proband) throws Exception {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><body>");
        File file = new File(folder, "messages.txt");
        int n = 0;
        for (String line : file.exists() ? Files.readAllLines(file.toPath()) : List.<String>of()) {
            int colon = line.indexOf(':');
            String to = colon < 0 ? "" : line.substring(0, colon).trim();
            if (to.equals("*") || to.equals(proband)) {
                html.append("<p>").append(escape(line.substring(colon + 1).trim())).append("</p>");
                n++;
            }
        }
        html.append(n == 0 ? "<p>No messages.</p>" : "").append("</body></html>");
        send(ex, 200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** An analysis of the participant the query names (server, studyId, participantId): how many results they sent. */
    private void analysis(HttpExchange ex) throws Exception {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        if (!base(ex).equals(q.get("server"))) throw new Failure(404, "Not this server: " + q.get("server"));
        String proband = q.get("participantId");
        if (!studyId().equals(q.get("studyId")) || proband == null || authOf(proband) == null) {
            throw new Failure(404, "No such participant: " + proband);
        }
        String[] results = new File(store, "results/" + proband).list();
        send(ex, 200, "application/json", json("results", String.valueOf(results == null ? 0 : results.length)));
    }

    // ---- what the app reports and uploads ----

    private void device(HttpExchange ex, String deviceId) throws Exception {
        String device = checkToken(ex, null, false)[1];
        if (!device.equals(deviceId)) throw new Failure(403, "insufficient_scope", "The token is not device " + deviceId + "'s");
        byte[] body = ex.getRequestBody().readAllBytes();
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (!text.startsWith("{") || !text.endsWith("}")
                || !text.matches("(?s).*\"status\"\\s*:\\s*\"(running|paused|uncoupled|unknown|finished)\".*")) {
            throw new Failure(400, "invalid_request", "A JSON object with a device status is expected");
        }
        write(new File(store, "devices/" + safe(new File("."), deviceId).getName() + ".json"), body);
        send(ex, 200, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
    }

    /** An OpenRosa submission: xml_submission_file of one of the study's forms, plus its attachments. */
    private void results(HttpExchange ex, String proband) throws Exception {
        Map<String, Part> parts = multipart(ex);
        Part xml = parts.get("xml_submission_file");
        if (xml == null || xml.fileName == null) throw new Failure(400, "invalid_request", "xml_submission_file missing");
        String formId = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.data)).getDocumentElement().getAttribute("id");
        boolean known = false;
        for (Element p : formProperties(studyXml())) {
            known |= p.getAttribute("name").equals("formID") && p.getAttribute("value").equals(formId);
        }
        if (!known) throw new Failure(400, "invalid_request", "Not a form of this study: " + formId);
        store(parts, numbered(new File(store, "results/" + proband)));
        send(ex, 201, "text/xml; charset=utf-8", ("<OpenRosaResponse xmlns=\"http://openrosa.org/http/response\">"
                + "<message>Submission received</message></OpenRosaResponse>").getBytes(StandardCharsets.UTF_8));
    }

    /** Log and debug uploads: every file part into the folder. */
    private void files(HttpExchange ex, File dir, boolean numbered) throws Exception {
        Map<String, Part> parts = multipart(ex);
        if (parts.values().stream().noneMatch(part -> part.fileName != null)) {
            throw new Failure(400, "invalid_request", "No files");
        }
        store(parts, numbered ? numbered(dir) : dir);
        send(ex, 200, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
    }

    private static void store(Map<String, Part> parts, File dir) throws Exception {
        for (Part part : parts.values()) {
            if (part.fileName != null) write(safe(dir, new File(part.fileName).getName()), part.data);
        }
    }

    private static final class Part {
        String fileName;
        byte[] data;
    }

    /** Parses a multipart/form-data body into its parts by name. */
    private static Map<String, Part> multipart(HttpExchange ex) throws Exception {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (!type.startsWith("multipart/form-data") || !b.find()) {
            throw new Failure(400, "invalid_request", "multipart/form-data expected");
        }
        byte[] body = ex.getRequestBody().readAllBytes();
        byte[] delimiter = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, Part> parts = new HashMap<>();
        int at = indexOf(body, delimiter, 0);
        while (at >= 0 && at + delimiter.length + 2 <= body.length && body[at + delimiter.length] != '-') {
            int headersStart = at + delimiter.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, ("\r\n--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1), headersEnd);
            if (headersEnd < 0 || next < 0) throw new Failure(400, "invalid_request", "Broken multipart body");
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("(?i)content-disposition:.*?[; ]name=\"([^\"]*)\"").matcher(headers);
            Matcher file = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(headers);
            Part part = new Part();
            part.fileName = file.find() ? file.group(1) : null;
            part.data = Arrays.copyOfRange(body, headersEnd + 4, next);
            if (name.find()) parts.put(name.group(1), part);
            at = next + 2;
        }
        return parts;
    }

    // ---- helpers ----

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    /** A file named by the client inside dir, never outside it. */
    private static File safe(File dir, String name) throws Failure {
        if (name.isEmpty() || name.equals(".") || name.equals("..") || name.contains("/") || name.contains("\\")) {
            throw new Failure(400, "invalid_request", "Bad name: " + name);
        }
        return new File(dir, name);
    }

    /** The next free DIR/1, DIR/2, ... */
    private static synchronized File numbered(File dir) {
        int n = 1;
        while (new File(dir, String.valueOf(n)).exists()) n++;
        File f = new File(dir, String.valueOf(n));
        f.mkdirs();
        return f;
    }

    private static void write(File file, byte[] data) throws IOException {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    private synchronized List<String> union() {
        List<String> keys = new ArrayList<>(settings.stringPropertyNames());
        keys.addAll(state.stringPropertyNames());
        return keys;
    }

    private synchronized void saveState() throws IOException {
        store.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(store, "state.properties"))) {
            state.store(out, "Participants, devices and tokens the study server handed out");
        }
    }

    private String newSecret(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < length; i++) s.append(chars.charAt(random.nextInt(chars.length())));
        return s.toString();
    }

    private static String base(HttpExchange ex) {
        return "http://" + ex.getRequestHeaders().getFirst("Host");
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(data)) hex.append(String.format("%02x", x));
        return hex.toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static byte[] json(String... keyValues) {
        StringBuilder s = new StringBuilder("{");
        for (int i = 0; i < keyValues.length; i += 2) {
            s.append(i == 0 ? "" : ",").append('"').append(keyValues[i]).append("\":\"")
                    .append(keyValues[i + 1].replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        }
        return s.append('}').toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }

    /** An error answered as OAuth-style JSON with its HTTP status. */
    private static final class Failure extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;
        final String error;

        Failure(int status, String message) {
            this(status, status == 404 ? "not_found" : status == 405 ? "method_not_allowed" : "invalid_request", message);
        }

        Failure(int status, String error, String message) {
            super(message);
            this.status = status;
            this.error = error;
        }
    }
}
