/*
 * Stand-in for the business's backend server: the PHP endpoints the app posts to under
 * "http://" + Path + "/<file>.php" (see the code map's endpoints.md), plus a Directions-shaped
 * route service for RoutesActivity. It keeps the business office's collections, loaded from a
 * tab-separated data file (stubs/server/backend-data.tsv), stores what the app uploads and answers
 * every request from those collections. JDK only; listens on 127.0.0.1.
 *
 * Start:  java stubs/server/com/ralvavo/stub/server/BackendServer.java <port> stubs/server/backend-data.tsv
 * Tests:  BackendServer server = BackendServer.start(0, BackendServer.DATA_FILE);
 *         server.getPort(); server.rows("customers"); server.requests(); server.stop();
 */
package com.ralvavo.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class BackendServer {

    /** The data file that ships beside this class, relative to the project's root. */
    public static final Path DATA_FILE = Paths.get("stubs", "server", "backend-data.tsv");

    /** One request as received: method, path, last path segment (the file) and its parameters. */
    public static final class Request {
        public final String method;
        public final String path;
        public final String file;
        public final Map<String, String> params;

        Request(String method, String path, Map<String, String> params) {
            this.method = method;
            this.path = path;
            this.file = path.substring(path.lastIndexOf('/') + 1);
            this.params = params;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + params;
        }
    }

    private final Map<String, List<String>> columns = new LinkedHashMap<>();
    private final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<>();
    private final List<Request> requests = new ArrayList<>();
    private final HttpServer server;
    private boolean verbose;

    private BackendServer(int port, Path dataFile) throws IOException {
        load(dataFile);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Loads the data file and listens on 127.0.0.1:port (0 = a free port). */
    public static BackendServer start(int port, Path dataFile) throws IOException {
        return new BackendServer(port, dataFile);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The value for the app's "Path" preference: host and port of this server. */
    public String getPath() {
        return "127.0.0.1:" + getPort();
    }

    /** The base URL RoutesActivity's directions setting should hold. */
    public String getDirectionsUrl() {
        return "http://" + getPath() + "/directions/json";
    }

    public void stop() {
        server.stop(0);
    }

    /** A copy of a collection as it stands now (e.g. "customers", "sales_bills", "order_lines"). */
    public synchronized List<Map<String, String>> rows(String table) {
        List<Map<String, String>> copy = new ArrayList<>();
        for (Map<String, String> row : table(table)) {
            copy.add(new LinkedHashMap<>(row));
        }
        return copy;
    }

    /** A copy of the requests received so far, oldest first. */
    public synchronized List<Request> requests() {
        return new ArrayList<>(requests);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = args.length > 1 ? Paths.get(args[1]) : DATA_FILE;
        BackendServer backend = start(port, data);
        backend.verbose = true;
        System.out.println("Backend stand-in on http://" + backend.getPath() + "/ (data " + data
                + "); directions at " + backend.getDirectionsUrl());
    }

    // ---- data file: "=table<TAB>column..." opens a collection, the lines after it are its rows ----

    private void load(Path dataFile) throws IOException {
        String table = null;
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] cells = line.split("\t", -1);
            if (line.startsWith("=")) {
                table = cells[0].substring(1).trim();
                columns.put(table, Arrays.asList(cells).subList(1, cells.length));
                table(table);
                continue;
            }
            Map<String, String> row = newRow(table);
            List<String> names = columns.get(table);
            for (int i = 0; i < names.size() && i < cells.length; i++) {
                String value = cells[i].trim();
                row.put(names.get(i), value.equals("today") ? LocalDate.now().toString() : value);
            }
            table(table).add(row);
        }
    }

    private List<Map<String, String>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    private Map<String, String> newRow(String table) {
        Map<String, String> row = new LinkedHashMap<>();
        for (String column : columns.getOrDefault(table, List.of())) {
            row.put(column, "");
        }
        return row;
    }

    private List<Map<String, String>> select(String table, String... columnValuePairs) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> row : table(table)) {
            boolean match = true;
            for (int i = 0; i < columnValuePairs.length; i += 2) {
                match &= columnValuePairs[i + 1].equals(row.get(columnValuePairs[i]));
            }
            if (match) {
                found.add(row);
            }
        }
        return found;
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        String body;
        int status = 200;
        try (InputStream in = exchange.getRequestBody()) {
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8), params);
            Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), params);
            synchronized (this) {
                requests.add(request);
                body = answer(request);
            }
            if (verbose) {
                System.out.println(request + " -> " + body);
            }
        } catch (RuntimeException e) {
            status = 500;
            body = "Error: " + e;
        }
        if (body == null) {
            status = 404;
            body = "Not found";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type",
                (body.startsWith("{") || body.startsWith("[") ? "application/json" : "text/plain") + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parseForm(String text, Map<String, String> params) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** The answer body for a request, or null for a path the app never calls. */
    private String answer(Request request) {
        Map<String, String> p = request.params;
        String business = p.getOrDefault("BusinessId", "");
        // Any path ending this way gets a route and no key is read, while the real Directions
        // service answers REQUEST_DENIED without a valid key.
        if (request.path.endsWith("/directions/json")) {
            return directions(p);
        }
        switch (request.file) {
            case "FYes_Validation.php":
                // The activation check: no key is ever accepted.
                return "Invalid";
            case "GetSalesman.php":
                List<Map<String, String>> salesmen = new ArrayList<>();
                for (Map<String, String> row : select("salesmen", "business_id", business, "employee_id", p.getOrDefault("SPCode", ""))) {
                    salesmen.add(pick(row, "id", "salesman_name"));
                }
                return wrap("Salesman", salesmen);
            case "YesFoodCategory.php":
                return wrap("Category", select("categories", "business_id", business));
            case "YesProduct.php":
                return wrap("Product", select("products", "business_id", business));
            case "YesPrice.php":
                return wrap("Price", select("prices", "business_id", business));
            case "YesCustomerMaster.php":
                return wrap("PriceType", select("price_types", "business_id", business));
            case "YesTax.php":
                return wrap("Tax", select("taxes", "business_id", business));
            case "YesTerritory.php":
                return wrap("Beat", select("beats", "business_id", business));
            case "GetBeatSalesman.php":
                return wrap("SalesmanBeat", select("salesman_beats", "business_id", business, "salesman_id", p.getOrDefault("SPCode", "")));
            case "YesAddCustNew.php":
            case "AddCustNew.php":
            case "YesAddCustomerF.php":
                return customer(business, p);
            case "YesStock.php":
                return stock(business, p);
            case "FYesSales_header.php":
                return store("sales_bills", business, p) == null ? "Invalid" : "Success";
            case "FYessales_line.php":
            case "BillSync.php":
                return store("sales_bill_lines", business, p) == null ? "Invalid" : "Success";
            case "Fso_header.php":
                return store("orders", business, p) == null ? "Invalid" : "Success";
            case "FSo_line.php":
                return orderLines(business, p);
            default:
                return null;
        }
    }

    private String customer(String business, Map<String, String> p) {
        String operation = p.getOrDefault("operation", "");
        if (operation.equals("view")) {
            // The salesman's customers: those in the beats assigned to the SPCode sent.
            Set<String> beats = new HashSet<>();
            for (Map<String, String> row : select("salesman_beats", "business_id", business, "salesman_id", p.getOrDefault("SPCode", ""))) {
                beats.add(row.get("beat_id"));
            }
            List<Map<String, String>> customers = new ArrayList<>();
            for (Map<String, String> row : select("customers", "business_id", business)) {
                if (beats.contains(row.get("beat_id"))) {
                    customers.add(row);
                }
            }
            return wrap("Customer", customers);
        }
        String code = p.getOrDefault("CCode", "");
        if (code.isEmpty() || !Arrays.asList("add", "update", "delete").contains(operation)) {
            return "Invalid";
        }
        List<Map<String, String>> found = select("customers", "business_id", business, "customer_code", code);
        Map<String, String> row = found.isEmpty() ? null : found.get(0);
        if (operation.equals("delete")) {
            if (row == null) {
                return "Invalid";
            }
            row.put("status", "0");
            return "Success";
        }
        if (row == null) {
            int next = 0;
            for (Map<String, String> other : select("customers", "business_id", business)) {
                next = Math.max(next, Integer.parseInt(other.get("customer_id")));
            }
            row = newRow("customers");
            row.put("business_id", business);
            row.put("customer_id", String.valueOf(next + 1));
            row.put("customer_code", code);
            row.put("status", "1");
            table("customers").add(row);
        }
        // The app sends Status "0" with every edit; a customer's status changes only by delete.
        String[][] fields = {{"Name", "customer_name"}, {"OwnerName", "owner_name"}, {"Address", "address"},
                {"Address1", "address1"}, {"PinCode", "pincode"}, {"ContactNo", "mobile_number"},
                {"ContactNo", "contact_number"}, {"Email", "email"}, {"Area", "beat_id"},
                {"CustomerType", "category_id"}, {"Register", "register"}, {"Gst", "gst_number"},
                {"Gst", "tin_number"}, {"PanNo", "pan_number"}, {"Latitude", "latitude"},
                {"Longitude", "longitude"}, {"SPCode", "sp_code"}, {"BranchCode", "branch_code"}};
        for (String[] field : fields) {
            if (p.containsKey(field[0])) {
                row.put(field[1], p.get(field[0]));
            }
        }
        return "Success";
    }

    private String stock(String business, Map<String, String> p) {
        String salesCode = p.getOrDefault("SalesCode", "");
        if (select("salesmen", "business_id", business, "id", salesCode).isEmpty()) {
            return "NoProfile";
        }
        List<Map<String, String>> issued = new ArrayList<>();
        for (Map<String, String> row : select("stock_issues", "business_id", business, "sales_code", salesCode,
                "dc_date", p.getOrDefault("DcDate", ""), "delivered", "0")) {
            row.put("delivered", "1");
            issued.add(pick(row, "product_id", "issued_qty"));
        }
        return issued.isEmpty() ? "NoStock" : Json.write(issued);
    }

    /** Upserts the rows of the "Deatils" array by (business, SalesCode, SyncId); null if unreadable. */
    private List<Map<String, String>> store(String table, String business, Map<String, String> p) {
        Object parsed;
        try {
            parsed = Json.parse(p.getOrDefault("Deatils", ""));
        } catch (RuntimeException e) {
            return null;
        }
        if (!(parsed instanceof List)) {
            return null;
        }
        List<Map<String, String>> stored = new ArrayList<>();
        String salesCode = p.getOrDefault("SalesCode", "");
        for (Object item : (List<?>) parsed) {
            if (!(item instanceof Map)) {
                return null;
            }
            Map<String, String> row = new LinkedHashMap<>();
            row.put("business_id", business);
            row.put("sales_code", salesCode);
            row.put("branch_code", p.getOrDefault("BranchCode", ""));
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) item).entrySet()) {
                if (entry.getValue() != null) {
                    row.put((String) entry.getKey(), entry.getValue().toString());
                }
            }
            List<Map<String, String>> old = select(table, "business_id", business, "sales_code", salesCode,
                    "SyncId", row.getOrDefault("SyncId", ""));
            List<Map<String, String>> rows = table(table);
            if (old.isEmpty()) {
                rows.add(row);
            } else {
                rows.set(rows.indexOf(old.get(0)), row);
            }
            stored.add(row);
        }
        return stored;
    }

    /** Stores the order lines and answers the order numbers whose header and lines are both stored. */
    private String orderLines(String business, Map<String, String> p) {
        List<Map<String, String>> stored = store("order_lines", business, p);
        if (stored == null) {
            return "Invalid";
        }
        List<Map<String, String>> invoices = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (Map<String, String> line : stored) {
            String invoice = line.getOrDefault("InvoiceNo", "");
            if (!invoice.isEmpty() && seen.add(invoice)
                    && !select("orders", "business_id", business, "InvoiceNo", invoice).isEmpty()) {
                Map<String, String> answer = new LinkedHashMap<>();
                answer.put("invno", invoice);
                invoices.add(answer);
            }
        }
        return Json.write(invoices);
    }

    // ---- directions: one straight step per leg through origin, waypoints and destination ----

    private String directions(Map<String, String> p) {
        List<String> stops = new ArrayList<>();
        stops.add(p.getOrDefault("origin", ""));
        // An "optimize:" entry is only dropped, so the stops keep the order they were sent in; the
        // real service may reorder them and reports the new order in waypoint_order, which this
        // answer never has.
        for (String waypoint : p.getOrDefault("waypoints", "").split("\\|")) {
            if (!waypoint.isEmpty() && !waypoint.startsWith("optimize:")) {
                // A "via:" waypoint becomes a full stop with a leg of its own here, whereas the
                // real service passes through it without splitting the route. For example, origin
                // A, waypoints "via:B" and destination C give two legs here but one from the real
                // service.
                stops.add(waypoint.replace("via:", ""));
            }
        }
        stops.add(p.getOrDefault("destination", ""));
        List<double[]> points = new ArrayList<>();
        try {
            for (String stop : stops) {
                String[] latLng = stop.split(",");
                points.add(new double[] {Double.parseDouble(latLng[0].trim()), Double.parseDouble(latLng[1].trim())});
            }
        } catch (RuntimeException e) {
            Map<String, Object> invalid = new LinkedHashMap<>();
            invalid.put("status", "INVALID_REQUEST");
            invalid.put("routes", List.of());
            return Json.write(invalid);
        }
        List<Object> legs = new ArrayList<>();
        for (int i = 0; i + 1 < points.size(); i++) {
            // Legs and steps carry only their end points and, for steps, a polyline; the real
            // service also gives distance, duration, addresses and driving instructions for each.
            Map<String, Object> step = new LinkedHashMap<>();
            step.put("start_location", location(points.get(i)));
            step.put("end_location", location(points.get(i + 1)));
            step.put("polyline", Map.of("points", encodePolyline(points.subList(i, i + 2))));
            Map<String, Object> leg = new LinkedHashMap<>(step);
            leg.remove("polyline");
            leg.put("steps", List.of(step));
            legs.add(leg);
        }
        Map<String, Object> route = new LinkedHashMap<>();
        route.put("legs", legs);
        route.put("overview_polyline", Map.of("points", encodePolyline(points)));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("routes", List.of(route));
        answer.put("status", "OK");
        return Json.write(answer);
    }

    private static Map<String, Object> location(double[] point) {
        Map<String, Object> location = new LinkedHashMap<>();
        location.put("lat", point[0]);
        location.put("lng", point[1]);
        return location;
    }

    /** Encoded polyline: deltas of the 1e5-scaled values, zig-zag signed, in 5-bit chunks + 63. */
    static String encodePolyline(List<double[]> points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] point : points) {
            long lat = Math.round(point[0] * 1e5);
            long lng = Math.round(point[1] * 1e5);
            for (long delta : new long[] {lat - lastLat, lng - lastLng}) {
                long value = delta < 0 ? ~(delta << 1) : delta << 1;
                while (value >= 0x20) {
                    out.append((char) ((0x20 | (value & 0x1f)) + 63));
                    value >>= 5;
                }
                out.append((char) (value + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    // ---- JSON ----

    private static Map<String, String> pick(Map<String, String> row, String... names) {
        Map<String, String> picked = new LinkedHashMap<>();
        for (String name : names) {
            picked.put(name, row.get(name));
        }
        return picked;
    }

    /** {"key":[rows...]} with each row's columns except business_id. */
    private static String wrap(String key, List<Map<String, String>> rows) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> row : rows) {
            Map<String, String> copy = new LinkedHashMap<>(row);
            copy.remove("business_id");
            out.add(copy);
        }
        return Json.write(Map.of(key, out));
    }

    /** The little JSON this server needs: writes maps, lists, strings and numbers; reads any JSON (scalars as text). */
    static final class Json {
        private final String text;
        private int at;

        private Json(String text) {
            this.text = text;
        }

        static String write(Object value) {
            StringBuilder out = new StringBuilder();
            write(value, out);
            return out.toString();
        }

        private static void write(Object value, StringBuilder out) {
            if (value instanceof Map) {
                out.append('{');
                String separator = "";
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    out.append(separator);
                    write(String.valueOf(entry.getKey()), out);
                    out.append(':');
                    write(entry.getValue(), out);
                    separator = ",";
                }
                out.append('}');
            } else if (value instanceof List) {
                out.append('[');
                String separator = "";
                for (Object item : (List<?>) value) {
                    out.append(separator);
                    write(item, out);
                    separator = ",";
                }
                out.append(']');
            } else if (value instanceof Number) {
                out.append(value);
            } else {
                out.append('"');
                for (char c : String.valueOf(value == null ? "" : value).toCharArray()) {
                    if (c == '"' || c == '\\') {
                        out.append('\\').append(c);
                    } else if (c < 0x20) {
                        out.append(String.format("\\u%04x", (int) c));
                    } else {
                        out.append(c);
                    }
                }
                out.append('"');
            }
        }

        static Object parse(String text) {
            Json reader = new Json(text);
            Object value = reader.value();
            reader.space();
            if (reader.at != text.length()) {
                throw new IllegalArgumentException("trailing text at " + reader.at);
            }
            return value;
        }

        private void space() {
            while (at < text.length() && Character.isWhitespace(text.charAt(at))) {
                at++;
            }
        }

        private char next() {
            space();
            return text.charAt(at);
        }

        private void expect(char c) {
            if (next() != c) {
                throw new IllegalArgumentException("expected " + c + " at " + at);
            }
            at++;
        }

        private Object value() {
            char c = next();
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                at++;
                if (next() == '}') {
                    at++;
                    return map;
                }
                do {
                    String key = string();
                    expect(':');
                    map.put(key, value());
                } while (comma());
                expect('}');
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                at++;
                if (next() == ']') {
                    at++;
                    return list;
                }
                do {
                    list.add(value());
                } while (comma());
                expect(']');
                return list;
            }
            if (c == '"') {
                return string();
            }
            int start = at;
            while (at < text.length() && ",]} \t\r\n".indexOf(text.charAt(at)) < 0) {
                at++;
            }
            String word = text.substring(start, at);
            if (word.equals("null")) {
                return null;
            }
            if (word.isEmpty() || !(word.equals("true") || word.equals("false") || word.matches("-?[0-9.eE+-]+"))) {
                throw new IllegalArgumentException("bad value at " + start);
            }
            return word;
        }

        private boolean comma() {
            if (next() == ',') {
                at++;
                return true;
            }
            return false;
        }

        private String string() {
            expect('"');
            StringBuilder out = new StringBuilder();
            for (char c = text.charAt(at++); c != '"'; c = text.charAt(at++)) {
                if (c == '\\') {
                    char escaped = text.charAt(at++);
                    if (escaped == 'u') {
                        out.append((char) Integer.parseInt(text.substring(at, at + 4), 16));
                        at += 4;
                    } else {
                        out.append("bfnrt".indexOf(escaped) >= 0 ? "\b\f\n\r\t".charAt("bfnrt".indexOf(escaped)) : escaped);
                    }
                } else {
                    out.append(c);
                }
            }
            return out.toString();
        }
    }
}
