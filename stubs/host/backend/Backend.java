/*
 * STAND-IN for the company's back-end server (the program that the app's class Api talks to),
 * which can't be had here.
 *
 * It answers Api's wire protocol (the calls listed below) over HTTP on 127.0.0.1 and
 * runs the app's SQL, as sent, on a real MariaDB (127.0.0.1:3306, user root, empty password by
 * default) in a database created from stubs/backend.sql, the server tables the app's code reads
 * and writes. It adds no rules of its own: every statement runs as given.
 *
 *   POST /ler        body SQL                   -> 200 JSON array of row objects (keys = column
 *                                                  labels, values strings, NULL "", dates
 *                                                  yyyy-MM-dd, datetimes yyyy-MM-dd HH:mm:ss,
 *                                                  booleans/bits 0/1, decimals plain)
 *   POST /exec       body SQL                   -> 200 ""
 *   POST /trans      body JSON array of SQL     -> 200 "", or 500 after a rollback
 *   POST /pdf/{id}   body Base64 PDF            -> 200 "{base}/pdf/{id}.pdf"
 *   GET  /pdf/{id}.pdf                          -> the PDF (application/pdf)
 *   GET  /cep/{cep}                             -> 200 {Logr,Bairro,Cidade,UF,CodMun} from table
 *                                                  ceps, 404 when unknown
 *   POST /danfe      body the nfeProc XML       -> 200 the Base64 DANFE / DANFCE PDF (Danfe.java)
 *   POST /sefaz/...                             -> the SEFAZ stand-in (stubs/host/sefaz/Sefaz.java)
 * A statement of /exec (the body) or of /trans (an element) is plain SQL, or the JSON text of an
 * array of strings ["SQL with ? placeholders", "value1", ...] (Api.Comando): the values are bound
 * to the ?s in order through a JDBC PreparedStatement, never spliced into the SQL.
 * Any error -> HTTP 500 with the exception message as text/plain UTF-8. Bodies are UTF-8.
 *
 * Use from tests: Backend b = Backend.start(0, "janus_test"); ... b.url() ... b.stop();
 * Manual run: java backend.Backend [port=8095] [database=janus_backend]
 * Overrides (system properties): backend.dburl (default jdbc:mariadb://127.0.0.1:3306, or
 * backend.host / backend.port), backend.user (root), backend.password (""), backend.schema
 * (stubs/backend.sql, relative to the working directory = the Maven project dir).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class Backend {

    static {
        // Each Robolectric sandbox has its own class loader: register the driver from this one.
        try {
            Class.forName("org.mariadb.jdbc.Driver");
        } catch (ClassNotFoundException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** One HTTP call as the handlers see it. */
    public static final class Request {
        public final String method;
        /** Path without the query, percent-decoding left to the handler (see {@link #rest}). */
        public final String rawPath;
        public final Map<String, List<String>> headers;
        public final byte[] body;
        /** The part of the raw path after the route's prefix (e.g. the id of /pdf/{id}). */
        public final String rest;

        Request(String method, String rawPath, Map<String, List<String>> headers, byte[] body, String rest) {
            this.method = method;
            this.rawPath = rawPath;
            this.headers = headers;
            this.body = body;
            this.rest = rest;
        }

        /** The body as UTF-8 text. */
        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }
    }

    /** What a handler answers. */
    public static final class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply text(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply ok(String text) {
            return text(200, text);
        }

        public static Reply json(String json) {
            return new Reply(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A route's handler; an exception becomes HTTP 500 with its message. */
    @FunctionalInterface
    public interface Handler {
        Reply handle(Request request, Backend backend) throws Exception;
    }

    private final String dbPrefix;     // jdbc:mariadb://host:port
    private final String database;
    private final String user;
    private final String password;
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private final Map<String, byte[]> pdfs = new ConcurrentHashMap<>();
    private HttpServer server;
    private ExecutorService executor;

    private Backend(String database) {
        String prefix = System.getProperty("backend.dburl");
        if (prefix == null || prefix.isBlank()) {
            prefix = "jdbc:mariadb://" + System.getProperty("backend.host", "127.0.0.1") + ":"
                    + System.getProperty("backend.port", "3306");
        }
        while (prefix.endsWith("/")) prefix = prefix.substring(0, prefix.length() - 1);
        this.dbPrefix = prefix;
        this.database = database;
        this.user = System.getProperty("backend.user", "root");
        this.password = System.getProperty("backend.password", "");
    }

    // ------------------------------------------------------------------------------------------
    // Handler map: path -> handler. A key ending in "/" takes every path below it (the rest is
    // Request.rest); other keys match exactly.
    // ------------------------------------------------------------------------------------------
    private void routes() {
        handlers.put("/ler", Backend::ler);
        handlers.put("/exec", Backend::exec);
        handlers.put("/trans", Backend::trans);
        handlers.put("/pdf/", Backend::pdf);
        handlers.put("/cep/", Backend::cep);

        // ---- The DANFE and the SEFAZ stand-in ----------------------------------------------
        // POST /danfe (body the nfeProc XML -> 200 the Base64 PDF, model 55 or 65 read from it):
        handlers.put("/danfe", Danfe::danfe);
        // The SEFAZ stand-in's services (/sefaz/...), on this same server
        sefaz.Sefaz.rotas(this);
        // ---------------------------------------------------------------------------------------
    }

    /** Adds or replaces a route at run time (same rules as the map in routes()). */
    public void route(String path, Handler handler) {
        handlers.put(path, handler);
    }

    // ------------------------------------------------------------------------------------------
    // Life cycle
    // ------------------------------------------------------------------------------------------

    /**
     * (Re)creates the database (DROP DATABASE IF EXISTS, CREATE DATABASE, stubs/backend.sql) and
     * starts the server on 127.0.0.1:port (0: a free port).
     */
    public static Backend start(int port, String database) {
        if (database == null || !database.matches("[A-Za-z0-9_]+")) {
            throw new IllegalArgumentException("database name: " + database);
        }
        Backend b = new Backend(database);
        try {
            b.createDatabase();
            b.routes();
            b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            b.executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend-http");
                t.setDaemon(true);
                return t;
            });
            b.server.setExecutor(b.executor);
            b.server.createContext("/", b::dispatch);
            b.server.start();
            return b;
        } catch (Exception e) {
            b.stop();
            throw new IllegalStateException("Backend start: " + e.getMessage(), e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String database() {
        return database;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            try {
                executor.awaitTermination(2, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            executor = null;
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8095;
        String db = args.length > 1 ? args[1] : "janus_backend";
        Backend b = start(port, db);
        System.out.println("Back-end stand-in on " + b.url() + " (database " + db + ")");
        Thread.currentThread().join();   // the HTTP server runs until the process is stopped
    }

    // ------------------------------------------------------------------------------------------
    // Database
    // ------------------------------------------------------------------------------------------

    private String jdbcUrl(String db, boolean multi) {
        // tinyInt1isBit=false: TINYINT(1) comes back as the number stored, not as a boolean
        return dbPrefix + "/" + db + "?allowMultiQueries=" + multi
                + "&tinyInt1isBit=false&characterEncoding=UTF-8";
    }

    /** A new connection to the back-end's database. */
    public Connection connect() throws SQLException {
        return DriverManager.getConnection(jdbcUrl(database, false), user, password);
    }

    private void createDatabase() throws IOException, SQLException {
        Path schema = Paths.get(System.getProperty("backend.schema", "stubs/backend.sql"));
        if (!Files.isRegularFile(schema)) {
            throw new IOException("schema not found: " + schema.toAbsolutePath()
                    + " (run from the project directory or set -Dbackend.schema)");
        }
        String ddl = new String(Files.readAllBytes(schema), StandardCharsets.UTF_8);
        try (Connection c = DriverManager.getConnection(jdbcUrl("", false), user, password);
             Statement s = c.createStatement()) {
            s.execute("DROP DATABASE IF EXISTS `" + database + "`");
            s.execute("CREATE DATABASE `" + database + "` CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci");
        }
        try (Connection c = DriverManager.getConnection(jdbcUrl(database, true), user, password);
             Statement s = c.createStatement()) {
            boolean rs = s.execute(ddl);
            while (rs || s.getUpdateCount() != -1) {
                rs = s.getMoreResults();
            }
        }
    }

    /** Runs one statement directly (for tests to seed the database). */
    public void exec(String sql) {
        try (Connection c = connect(); Statement s = c.createStatement()) {
            s.execute(sql);
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + " [" + sql + "]", e);
        }
    }

    /** Runs a query directly: rows as column label -> value, in the same form as /ler. */
    public List<Map<String, String>> query(String sql) {
        try (Connection c = connect(); Statement s = c.createStatement()) {
            return s.execute(sql) ? rows(s.getResultSet()) : new ArrayList<>();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + " [" + sql + "]", e);
        }
    }

    private static List<Map<String, String>> rows(ResultSet rs) throws SQLException {
        List<Map<String, String>> out = new ArrayList<>();
        ResultSetMetaData md = rs.getMetaData();
        int n = md.getColumnCount();
        while (rs.next()) {
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 1; i <= n; i++) {
                row.put(md.getColumnLabel(i), value(rs, md, i));
            }
            out.add(row);
        }
        return out;
    }

    /** A column's value as the wire carries it. */
    private static String value(ResultSet rs, ResultSetMetaData md, int i) throws SQLException {
        int type = md.getColumnType(i);
        switch (type) {
            case Types.BIT:
            case Types.BOOLEAN: {
                Object o = rs.getObject(i);
                if (o == null) return "";
                if (o instanceof Boolean) return ((Boolean) o) ? "1" : "0";
                if (o instanceof byte[]) {
                    long v = 0;
                    for (byte x : (byte[]) o) v = (v << 8) | (x & 0xff);
                    return Long.toString(v);
                }
                if (o instanceof Number) return Long.toString(((Number) o).longValue());
                return o.toString();
            }
            case Types.DECIMAL:
            case Types.NUMERIC: {
                BigDecimal d = rs.getBigDecimal(i);
                return d == null ? "" : d.toPlainString();
            }
            case Types.FLOAT:
            case Types.REAL:
            case Types.DOUBLE: {
                double d = rs.getDouble(i);
                if (rs.wasNull()) return "";
                if (Double.isNaN(d) || Double.isInfinite(d)) return Double.toString(d);
                BigDecimal b = new BigDecimal(Double.toString(d)).stripTrailingZeros();
                return b.scale() < 0 ? b.setScale(0).toPlainString() : b.toPlainString();
            }
            case Types.DATE: {
                String s = rs.getString(i);
                return s == null ? "" : s;
            }
            case Types.TIMESTAMP:
            case Types.TIMESTAMP_WITH_TIMEZONE: {
                String s = rs.getString(i);
                if (s == null) return "";
                s = s.replace('T', ' ');
                if (s.length() > 19 && s.charAt(19) == '.') s = s.substring(0, 19);
                return s;
            }
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case Types.BLOB: {
                byte[] b = rs.getBytes(i);
                return b == null ? "" : new String(b, StandardCharsets.UTF_8);
            }
            default: {
                String s = rs.getString(i);
                return s == null ? "" : s;
            }
        }
    }

    // ------------------------------------------------------------------------------------------
    // HTTP
    // ------------------------------------------------------------------------------------------

    private void dispatch(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            byte[] body;
            try (InputStream in = ex.getRequestBody()) {
                body = in.readAllBytes();
            }
            String raw = ex.getRequestURI().getRawPath();
            String key = null;
            if (handlers.containsKey(raw)) {
                key = raw;
            } else {
                for (String k : handlers.keySet()) {
                    if (k.endsWith("/") && raw.startsWith(k) && (key == null || k.length() > key.length())) {
                        key = k;
                    }
                }
            }
            if (key == null) {
                reply = Reply.text(404, "not found: " + raw);
            } else {
                Request req = new Request(ex.getRequestMethod(), raw, ex.getRequestHeaders(), body,
                        raw.substring(key.length()));
                reply = handlers.get(key).handle(req, this);
            }
        } catch (Throwable e) {
            String m = e.getMessage();
            reply = Reply.text(500, m == null || m.isEmpty() ? e.toString() : m);
        }
        byte[] b = reply.body == null ? new byte[0] : reply.body;
        if (reply.contentType != null) ex.getResponseHeaders().set("Content-Type", reply.contentType);
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(reply.status, head || b.length == 0 ? -1 : b.length);
        try (OutputStream os = ex.getResponseBody()) {
            if (!head) os.write(b);
        }
    }

    private static void requireMethod(Request r, String method) {
        if (!method.equalsIgnoreCase(r.method)) {
            throw new IllegalArgumentException("method " + r.method + " not allowed on " + r.rawPath);
        }
    }

    /** The address the client used, for links it can follow. */
    private String base(Request r) {
        String host = r.header("Host");
        return host == null || host.isBlank() ? url() : "http://" + host;
    }

    // POST /ler: SQL -> JSON array of row objects
    private static Reply ler(Request r, Backend b) throws SQLException {
        requireMethod(r, "POST");
        String sql = r.text();
        StringBuilder sb = new StringBuilder("[");
        try (Connection c = b.connect(); Statement s = c.createStatement()) {
            if (s.execute(sql)) {
                boolean first = true;
                for (Map<String, String> row : rows(s.getResultSet())) {
                    if (!first) sb.append(',');
                    first = false;
                    sb.append(jsonObject(row));
                }
            }
        }
        return Reply.json(sb.append(']').toString());
    }

    // POST /exec: one statement
    private static Reply exec(Request r, Backend b) throws SQLException {
        requireMethod(r, "POST");
        try (Connection c = b.connect(); Statement s = c.createStatement()) {
            executar(c, s, r.text());
        }
        return Reply.ok("");
    }

    // POST /trans: JSON array of statements, all or nothing
    private static Reply trans(Request r, Backend b) throws SQLException {
        requireMethod(r, "POST");
        List<String> sqls = parseStringArray(r.text());
        if (sqls.isEmpty()) return Reply.ok("");
        try (Connection c = b.connect()) {
            c.setAutoCommit(false);
            try (Statement s = c.createStatement()) {
                for (String sql : sqls) {
                    executar(c, s, sql);
                }
                c.commit();
            } catch (SQLException | RuntimeException e) {
                try {
                    c.rollback();
                } catch (SQLException ignored) {
                    // the connection is closed below; the first error is the one reported
                }
                throw e;
            }
        }
        return Reply.ok("");
    }

    /** Runs one statement: plain SQL, or ["SQL", "value1", ...] with the values bound to the SQL's ?s. */
    private static void executar(Connection c, Statement s, String sql) throws SQLException {
        if (!sql.startsWith("[")) {
            s.execute(sql);
            return;
        }
        List<String> p = parseStringArray(sql);
        try (PreparedStatement ps = c.prepareStatement(p.get(0))) {
            for (int i = 1; i < p.size(); i++) ps.setString(i, p.get(i));
            ps.execute();
        }
    }

    // POST /pdf/{id}: Base64 PDF -> its URL; GET /pdf/{id}.pdf: the PDF
    private static Reply pdf(Request r, Backend b) {
        String id = URLDecoder.decode(r.rest, StandardCharsets.UTF_8);
        if ("GET".equalsIgnoreCase(r.method) || "HEAD".equalsIgnoreCase(r.method)) {
            if (!id.endsWith(".pdf")) return Reply.text(404, "not found: " + r.rawPath);
            byte[] pdf = b.pdfs.get(id.substring(0, id.length() - 4));
            if (pdf == null) return Reply.text(404, "not found: " + r.rawPath);
            return new Reply(200, "application/pdf", pdf);
        }
        requireMethod(r, "POST");
        if (id.isEmpty() || id.contains("/")) throw new IllegalArgumentException("invalid pdf id: " + id);
        String b64 = r.text().replaceAll("\\s", "");
        byte[] pdf = Base64.getDecoder().decode(b64);
        if (pdf.length == 0) throw new IllegalArgumentException("empty PDF");
        b.pdfs.put(id, pdf);
        return Reply.ok(b.base(r) + "/pdf/" + URLEncoder.encode(id, StandardCharsets.UTF_8).replace("+", "%20") + ".pdf");
    }

    // GET /cep/{cep}: the address of a postal code from table ceps
    private static Reply cep(Request r, Backend b) throws SQLException {
        requireMethod(r, "GET");
        String cep = URLDecoder.decode(r.rest, StandardCharsets.UTF_8).replaceAll("\\D", "");
        if (cep.isEmpty()) return Reply.text(404, "CEP not found");
        try (Connection c = b.connect();
             PreparedStatement ps = c.prepareStatement(
                     "SELECT Logr, Bairro, Cidade, UF, CodMun FROM ceps WHERE CEP = ?")) {
            ps.setString(1, cep);
            try (ResultSet rs = ps.executeQuery()) {
                List<Map<String, String>> found = rows(rs);
                if (found.isEmpty()) return Reply.text(404, "CEP not found: " + cep);
                return Reply.json(jsonObject(found.get(0)));
            }
        }
    }

    // ------------------------------------------------------------------------------------------
    // JSON (just what the protocol needs: objects of strings out, an array of strings in)
    // ------------------------------------------------------------------------------------------

    private static String jsonObject(Map<String, String> row) {
        StringBuilder sb = new StringBuilder("{");
        boolean first = true;
        for (Map.Entry<String, String> e : row.entrySet()) {
            if (!first) sb.append(',');
            first = false;
            jsonString(sb, e.getKey());
            sb.append(':');
            jsonString(sb, e.getValue());
        }
        return sb.append('}').toString();
    }

    private static void jsonString(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            switch (ch) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '\b': sb.append("\\b"); break;
                case '\f': sb.append("\\f"); break;
                default:
                    if (ch < 0x20 || ch == '\u2028' || ch == '\u2029') {
                        sb.append(String.format("\\u%04x", (int) ch));
                    } else {
                        sb.append(ch);
                    }
            }
        }
        sb.append('"');
    }

    /** Parses a JSON array whose elements are all strings. */
    static List<String> parseStringArray(String json) {
        List<String> out = new ArrayList<>();
        int[] p = {0};
        skipWs(json, p);
        expect(json, p, '[');
        skipWs(json, p);
        if (p[0] < json.length() && json.charAt(p[0]) == ']') {
            p[0]++;
        } else {
            while (true) {
                skipWs(json, p);
                out.add(readString(json, p));
                skipWs(json, p);
                if (p[0] < json.length() && json.charAt(p[0]) == ',') {
                    p[0]++;
                    continue;
                }
                expect(json, p, ']');
                break;
            }
        }
        skipWs(json, p);
        if (p[0] != json.length()) throw new IllegalArgumentException("JSON: text after the array");
        return Collections.unmodifiableList(out);
    }

    private static void skipWs(String s, int[] p) {
        while (p[0] < s.length() && Character.isWhitespace(s.charAt(p[0]))) p[0]++;
    }

    private static void expect(String s, int[] p, char c) {
        if (p[0] >= s.length() || s.charAt(p[0]) != c) {
            throw new IllegalArgumentException("JSON: expected '" + c + "' at " + p[0]);
        }
        p[0]++;
    }

    private static String readString(String s, int[] p) {
        expect(s, p, '"');
        StringBuilder sb = new StringBuilder();
        while (true) {
            if (p[0] >= s.length()) throw new IllegalArgumentException("JSON: unterminated string");
            char c = s.charAt(p[0]++);
            if (c == '"') return sb.toString();
            if (c != '\\') {
                sb.append(c);
                continue;
            }
            if (p[0] >= s.length()) throw new IllegalArgumentException("JSON: bad escape");
            char e = s.charAt(p[0]++);
            switch (e) {
                case '"': sb.append('"'); break;
                case '\\': sb.append('\\'); break;
                case '/': sb.append('/'); break;
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                case 'n': sb.append('\n'); break;
                case 'r': sb.append('\r'); break;
                case 't': sb.append('\t'); break;
                case 'u':
                    if (p[0] + 4 > s.length()) throw new IllegalArgumentException("JSON: bad \\u escape");
                    sb.append((char) Integer.parseInt(s.substring(p[0], p[0] + 4), 16));
                    p[0] += 4;
                    break;
                default:
                    throw new IllegalArgumentException("JSON: bad escape \\" + e);
            }
        }
    }
}
