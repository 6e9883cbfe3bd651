/*
 * Serves a small fixed catalogue, read from a local folder, over plain HTTP on a loopback port,
 * whereas the real archive.org serves its whole collection. Only the requests the app's archive
 * client makes are answered, and every other path gets the HttpServer's own not-found reply.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Stand-in for the archive site that serves the LibriVox audiobooks (https://archive.org), as far
 * as the app's archive client (api.archive.DaisyReader and TrackList) uses it:
 * <ul>
 * <li>/advancedsearch.php?q=..&amp;fl[]=..&amp;sort[]=..&amp;rows=..&amp;page=..&amp;output=xml
 * searches the catalogue with a Lucene-style query (field:word, field:(words), "phrases", word*,
 * AND, OR, NOT, parentheses; words side by side must all match), sorts and pages the hits, and
 * answers Solr-style XML;</li>
 * <li>/details/&lt;identifier&gt;?output=json answers the item's metadata and its files, keyed by
 * "/" and the file name;</li>
 * <li>/download/&lt;identifier&gt;/&lt;file name&gt; answers the file itself.</li>
 * </ul>
 * The catalogue is read from stubs/data/archive (relative to the working directory): one folder
 * per item, named by its identifier, holding the item's files and item.json with its "metadata"
 * and its audio "files" (name, title and track number each).
 */
public final class ArchiveServer {

    /** The app's setting for the archive host. */
    public static final String PROPERTY = "com.draletro.mobile.daisy.api.archive.baseUrl";

    private static final File DATA = new File("stubs/data/archive");
    private static final List<String> MULTI_VALUED = Arrays.asList("creator", "collection", "subject");

    private static HttpServer server;
    private static String baseUrl;

    private final List<Item> catalogue;

    private ArchiveServer(List<Item> catalogue) {
        this.catalogue = catalogue;
    }

    /**
     * Starts the server once on a free port of 127.0.0.1 and points the app's archive setting at
     * it.
     * @return the base URL, e.g. http://127.0.0.1:40123
     */
    public static synchronized String start() throws IOException {
        if (server == null) {
            final ArchiveServer archive = new ArchiveServer(load(DATA));
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            s.createContext("/advancedsearch.php", new HttpHandler() {
                public void handle(HttpExchange exchange) throws IOException {
                    archive.search(exchange);
                }
            });
            s.createContext("/details/", new HttpHandler() {
                public void handle(HttpExchange exchange) throws IOException {
                    archive.details(exchange);
                }
            });
            s.createContext("/download/", new HttpHandler() {
                public void handle(HttpExchange exchange) throws IOException {
                    archive.download(exchange);
                }
            });
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "archive stand-in");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            server = s;
            baseUrl = "http://127.0.0.1:" + s.getAddress().getPort();
        }
        System.setProperty(PROPERTY, baseUrl);
        return baseUrl;
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Archive stand-in at " + start());
    }

    // ---- catalogue

    /** One item: its identifier, its metadata (String or List of String values) and its audio files. */
    private static final class Item {
        final String identifier;
        final Map<String, Object> metadata = new LinkedHashMap<String, Object>();
        final List<Track> files = new ArrayList<Track>();

        Item(String identifier) {
            this.identifier = identifier;
            metadata.put("identifier", identifier);
        }

        /** The values of a field, or all values when field is null. */
        List<String> values(String field) {
            List<String> values = new ArrayList<String>();
            for (Map.Entry<String, Object> e : metadata.entrySet()) {
                if (field == null || e.getKey().equalsIgnoreCase(field)) {
                    if (e.getValue() instanceof List) {
                        for (Object v : (List<?>) e.getValue()) {
                            values.add(String.valueOf(v));
                        }
                    } else {
                        values.add(String.valueOf(e.getValue()));
                    }
                }
            }
            return values;
        }

        Track file(String name) {
            for (Track t : files) {
                if (t.file.getName().equals(name)) {
                    return t;
                }
            }
            return null;
        }
    }

    private static final class Track {
        final File file;
        final String title;
        final String track;

        Track(File file, String title, String track) {
            this.file = file;
            this.title = title;
            this.track = track;
        }
    }

    private static List<Item> load(File dir) throws IOException {
        File[] folders = dir.listFiles();
        if (folders == null) {
            throw new IOException("No catalogue at " + dir.getAbsolutePath());
        }
        Arrays.sort(folders);
        List<Item> items = new ArrayList<Item>();
        for (File folder : folders) {
            File json = new File(folder, "item.json");
            if (!json.isFile()) {
                continue;
            }
            JSONObject root;
            try (Reader in = new InputStreamReader(new FileInputStream(json), "UTF-8")) {
                root = (JSONObject) new JSONParser().parse(in);
            } catch (ParseException e) {
                throw new IOException("Unreadable " + json + ": " + e, e);
            }
            Item item = new Item(folder.getName());
            JSONObject metadata = (JSONObject) root.get("metadata");
            for (Object key : metadata.keySet()) {
                Object value = metadata.get(key);
                item.metadata.put((String) key, value instanceof JSONArray ? new ArrayList<Object>((JSONArray) value) : String.valueOf(value));
            }
            for (Object o : (JSONArray) root.get("files")) {
                JSONObject f = (JSONObject) o;
                File file = new File(folder, (String) f.get("name"));
                if (!file.isFile()) {
                    throw new IOException("Missing " + file);
                }
                item.files.add(new Track(file, (String) f.get("title"), (String) f.get("track")));
            }
            items.add(item);
        }
        return items;
    }

    // ---- search

    private void search(HttpExchange exchange) throws IOException {
        Map<String, List<String>> params = params(exchange.getRequestURI().getRawQuery());
        String q = first(params, "q", null);
        if (q == null || q.trim().length() == 0) {
            send(exchange, 400, "text/plain", "No query given");
            return;
        }
        // Any output other than xml is refused here with 400, whereas the real advancedsearch.php
        // also answers json and other formats.
        if (!"xml".equals(first(params, "output", "xml"))) {
            send(exchange, 400, "text/plain", "Only output=xml is served here");
            return;
        }
        int rows;
        int page;
        Query query;
        try {
            rows = Integer.parseInt(first(params, "rows", "50"));
            page = Integer.parseInt(first(params, "page", "1"));
            if (rows < 0 || page < 1) {
                throw new IllegalArgumentException("rows must be 0 or more, page 1 or more");
            }
            // Range clauses such as date:[a TO b], which the real search accepts, are not
            // understood here; the tokenizer reads their parts as separate plain words that must
            // all match.
            query = new QueryParser(q).parse();
        } catch (IllegalArgumentException e) {
            send(exchange, 400, "text/plain", "Bad request: " + e.getMessage());
            return;
        }

        List<Item> hits = new ArrayList<Item>();
        for (Item item : catalogue) {
            if (query.matches(item)) {
                hits.add(item);
            }
        }
        List<String> sorts = new ArrayList<String>();
        for (String s : params.getOrDefault("sort[]", Collections.<String>emptyList())) {
            sorts.addAll(Arrays.asList(s.split(",")));
        }
        Collections.sort(hits, order(sorts));

        List<String> fields = params.getOrDefault("fl[]", Collections.<String>emptyList());
        int start = (page - 1) * rows;
        StringBuilder xml = new StringBuilder();
        xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response>\n");
        // QTime is always 0 here, whereas the real response reports the time the query took.
        xml.append("<lst name=\"responseHeader\"><int name=\"status\">0</int><int name=\"QTime\">0</int><lst name=\"params\">");
        xml.append(field("str", "query", q)).append(field("str", "rows", String.valueOf(rows))).append(field("str", "start", String.valueOf(start)));
        xml.append("</lst></lst>\n");
        xml.append("<result name=\"response\" numFound=\"").append(hits.size()).append("\" start=\"").append(start).append("\">\n");
        for (int i = start; i < Math.min(hits.size(), start + rows); i++) {
            xml.append("<doc>");
            Item item = hits.get(i);
            for (String name : fields.isEmpty() ? new ArrayList<String>(item.metadata.keySet()) : fields) {
                List<String> values = item.values(name);
                if (values.isEmpty()) {
                    continue;
                }
                if (MULTI_VALUED.contains(name)) {
                    xml.append("<arr name=\"").append(escape(name)).append("\">");
                    for (String v : values) {
                        xml.append("<str>").append(escape(v)).append("</str>");
                    }
                    xml.append("</arr>");
                } else {
                    xml.append(field(name.endsWith("date") ? "date" : "str", name, values.get(0)));
                }
            }
            xml.append("</doc>\n");
        }
        xml.append("</result>\n</response>\n");
        send(exchange, 200, "text/xml; charset=UTF-8", xml.toString());
    }

    /** Orders by each "field asc|desc" in turn (items without the field last), then by identifier. */
    private static Comparator<Item> order(final List<String> sorts) {
        return new Comparator<Item>() {
            public int compare(Item a, Item b) {
                for (String sort : sorts) {
                    String[] parts = sort.trim().split("\\s+");
                    if (parts[0].length() == 0) {
                        continue;
                    }
                    boolean descending = parts.length > 1 && parts[1].equalsIgnoreCase("desc");
                    List<String> va = a.values(parts[0]);
                    List<String> vb = b.values(parts[0]);
                    int c;
                    if (va.isEmpty() || vb.isEmpty()) {
                        c = va.isEmpty() == vb.isEmpty() ? 0 : (va.isEmpty() ? 1 : -1);
                    } else {
                        c = va.get(0).compareToIgnoreCase(vb.get(0));
                        c = descending ? -c : c;
                    }
                    if (c != 0) {
                        return c;
                    }
                }
                return a.identifier.compareTo(b.identifier);
            }
        };
    }

    /** A parsed query: tells whether an item matches. */
    private interface Query {
        boolean matches(Item item);
    }

    /**
     * Parses the query language: or := and ("OR" and)*; and := not (["AND"] not)*;
     * not := "NOT" not | primary; primary := "(" or ")" | field ":" primary | "phrase" | word.
     * A field applies to everything in the clause that follows it. Throws IllegalArgumentException
     * on a syntax error.
     */
    private static final class QueryParser {
        private final List<String> tokens = new ArrayList<String>();
        private int pos = 0;

        QueryParser(String q) {
            int i = 0;
            while (i < q.length()) {
                char c = q.charAt(i);
                if (Character.isWhitespace(c)) {
                    i++;
                } else if (c == '(' || c == ')') {
                    tokens.add(String.valueOf(c));
                    i++;
                } else if (c == '"') {
                    int end = q.indexOf('"', i + 1);
                    if (end < 0) {
                        throw new IllegalArgumentException("unclosed quote");
                    }
                    tokens.add(q.substring(i, end + 1));
                    i = end + 1;
                } else {
                    int j = i;
                    while (j < q.length() && !Character.isWhitespace(q.charAt(j)) && "()\"".indexOf(q.charAt(j)) < 0) {
                        if (q.charAt(j) == ':' && j > i && q.substring(i, j).matches("[A-Za-z_]+")) {
                            break;
                        }
                        j++;
                    }
                    if (j < q.length() && q.charAt(j) == ':') {
                        j++;
                    }
                    tokens.add(q.substring(i, j));
                    i = j;
                }
            }
        }

        Query parse() {
            Query q = or(null);
            if (pos < tokens.size()) {
                throw new IllegalArgumentException("unexpected " + tokens.get(pos));
            }
            return q;
        }

        private boolean at(String token) {
            return pos < tokens.size() && tokens.get(pos).equals(token);
        }

        private Query or(String field) {
            final Query left = and(field);
            if (!at("OR")) {
                return left;
            }
            pos++;
            final Query right = or(field);
            return item -> left.matches(item) || right.matches(item);
        }

        private Query and(String field) {
            Query result = not(field);
            while (pos < tokens.size() && !at(")") && !at("OR")) {
                if (at("AND")) {
                    pos++;
                }
                final Query left = result;
                final Query right = not(field);
                result = item -> left.matches(item) && right.matches(item);
            }
            return result;
        }

        private Query not(String field) {
            if (at("NOT")) {
                pos++;
                final Query q = not(field);
                return item -> !q.matches(item);
            }
            return primary(field);
        }

        private Query primary(final String field) {
            if (pos >= tokens.size()) {
                throw new IllegalArgumentException("the query ends early");
            }
            String t = tokens.get(pos++);
            if (t.equals("(")) {
                Query q = or(field);
                if (!at(")")) {
                    throw new IllegalArgumentException("missing )");
                }
                pos++;
                return q;
            }
            if (t.equals(")") || t.equals("AND") || t.equals("OR")) {
                throw new IllegalArgumentException("unexpected " + t);
            }
            if (t.endsWith(":") && !t.startsWith("\"")) {
                return primary(t.substring(0, t.length() - 1));
            }
            final boolean prefix = t.endsWith("*") && !t.startsWith("\"");
            final List<String> words = words(t);
            if (words.isEmpty()) {
                return item -> false;
            }
            return item -> {
                for (String value : item.values(field)) {
                    if (contains(words(value.replaceAll("<[^>]*>", " ")), words, prefix)) {
                        return true;
                    }
                }
                return false;
            };
        }

        // Whether the words stand side by side in text; the last may be a prefix
        private static boolean contains(List<String> text, List<String> words, boolean prefix) {
            for (int i = 0; i + words.size() <= text.size(); i++) {
                int k = 0;
                while (k < words.size()) {
                    String w = text.get(i + k);
                    boolean last = k == words.size() - 1;
                    if (!(w.equals(words.get(k)) || (last && prefix && w.startsWith(words.get(k))))) {
                        break;
                    }
                    k++;
                }
                if (k == words.size()) {
                    return true;
                }
            }
            return false;
        }
    }

    /** The lower-cased runs of letters and digits. */
    private static List<String> words(String text) {
        List<String> words = new ArrayList<String>();
        for (String w : text.toLowerCase().split("[^\\p{L}\\p{N}]+")) {
            if (w.length() > 0) {
                words.add(w);
            }
        }
        return words;
    }

    // ---- details and downloads

    private Item item(String identifier) {
        for (Item item : catalogue) {
            if (item.identifier.equals(identifier)) {
                return item;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private void details(HttpExchange exchange) throws IOException {
        Item item = item(exchange.getRequestURI().getPath().substring("/details/".length()));
        if (item == null) {
            send(exchange, 404, "text/plain", "No such item");
            return;
        }
        // Without output=json this answers 400, whereas the real /details/ page answers with HTML.
        if (!"json".equals(first(params(exchange.getRequestURI().getRawQuery()), "output", ""))) {
            send(exchange, 400, "text/plain", "Only output=json is served here");
            return;
        }
        JSONObject metadata = new JSONObject();
        for (String name : item.metadata.keySet()) {
            JSONArray values = new JSONArray();
            values.addAll(item.values(name));
            metadata.put(name, values);
        }
        JSONObject files = new JSONObject();
        for (Track t : item.files) {
            JSONObject f = new JSONObject();
            // Only the catalogue's audio files are listed, each marked original. The real file
            // list also holds derived and metadata files.
            f.put("source", "original");
            f.put("format", t.file.getName().toLowerCase().endsWith(".mp3") ? "MP3" : "Unknown");
            f.put("title", t.title);
            f.put("track", t.track);
            f.put("size", String.valueOf(t.file.length()));
            files.put("/" + t.file.getName(), f);
        }
        JSONObject root = new JSONObject();
        root.put("dir", "/items/" + item.identifier);
        root.put("metadata", metadata);
        root.put("files", files);
        send(exchange, 200, "application/json; charset=UTF-8", root.toJSONString());
    }

    private void download(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring("/download/".length()).split("/", 2);
        Item item = item(path[0]);
        Track track = item == null || path.length < 2 ? null : item.file(path[1]);
        if (track == null) {
            send(exchange, 404, "text/plain", "No such file");
            return;
        }
        boolean head = exchange.getRequestMethod().equalsIgnoreCase("HEAD");
        exchange.getResponseHeaders().set("Content-Type", track.file.getName().toLowerCase().endsWith(".mp3") ? "audio/mpeg" : "application/octet-stream");
        exchange.getResponseHeaders().set("Content-Length", String.valueOf(track.file.length()));
        // The file is sent directly with status 200, whereas the real site answers a download with
        // a redirect to a storage server.
        exchange.sendResponseHeaders(200, head ? -1 : track.file.length());
        try (OutputStream out = exchange.getResponseBody()) {
            if (!head) {
                try (InputStream in = new FileInputStream(track.file)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
    }

    // ---- helpers

    private static Map<String, List<String>> params(String rawQuery) throws IOException {
        Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                if (pair.length() == 0) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                params.computeIfAbsent(name, k -> new ArrayList<String>()).add(value);
            }
        }
        return params;
    }

    private static String first(Map<String, List<String>> params, String name, String otherwise) {
        List<String> values = params.get(name);
        return values == null || values.isEmpty() ? otherwise : values.get(0);
    }

    private static String field(String type, String name, String value) {
        return "<" + type + " name=\"" + escape(name) + "\">" + escape(value) + "</" + type + ">";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
