// Stand-in for the app's card/geolocation web service and retailer-list PDF host, for local runs and
// tests only: it is NOT the real service. Every answer is computed from stubs/server/data.xml.
// Serves https://localhost:8443 with the key in stubs/server/localhost.p12 (paths relative to the
// working directory, the repo root). Run alone: java stubs/server/StubServer.java
// Tests call stubs.server.StubServer.start().
package stubs.server;

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import javax.net.ssl.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.*;

public final class StubServer {
    static final String DIR = "stubs/server/", OK = "SUCCESSFUL", BAD = "FAILED_INVALID_CARD_DETAILS";
    static final DateTimeFormatter HTTP_DATE =
            DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).withZone(ZoneOffset.UTC);
    /** Request root element expected for each POST path. */
    static final Map<String, String> ROOTS = new HashMap<String, String>();
    static {
        ROOTS.put("/cardsystem/balance", "balanceEnquiryRequest");
        ROOTS.put("/cardsystem/balanceandstatus", "balanceEnquiryAndStatusRequest");
        ROOTS.put("/cardsystem/transactions", "statementEnquiryRequest");
        ROOTS.put("/cardsystem/registerforsms", "registerForSmsRequest");
        ROOTS.put("/geolocation/geocode", "geocodeRequest");
        ROOTS.put("/geolocation/getStoresByDistance", "getStoresByDistanceRequest");
    }
    /** SMS registrations made since start: pan -> registeredService element. */
    static final Map<String, String> SMS = new ConcurrentHashMap<String, String>();
    static Element data;
    /** When set, bodies go out chunked, with no Content-Length, as from a server that streams them. */
    public static volatile boolean chunked;
    static boolean started;
    static HttpsServer server;

    private StubServer() {}

    public static void main(String[] a) throws InterruptedException {
        start();
        System.out.println("Stub server on https://localhost:8443/ (Ctrl-C to stop)");
        Thread.currentThread().join(); // the server threads are daemons; keep this JVM alive
    }

    /** Starts the server once in this JVM; returns quietly if port 8443 is already taken. */
    public static synchronized void start() {
        if (started) return;
        try {
            data = parse(Files.readAllBytes(Paths.get(DIR + "data.xml")));
            char[] pw = "changeit".toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(DIR + "localhost.p12")) { ks.load(in, pw); }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pw);
            SSLContext ssl = SSLContext.getInstance("TLS"); // no provider name: Conscrypt may come first
            ssl.init(kmf.getKeyManagers(), null, null);
            try {
                server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 8443), 0);
            } catch (BindException e) {
                started = true; // already served, e.g. by a copy of this class in another class loader
                return;
            }
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            server.createContext("/", StubServer::handle);
            // The dispatcher thread inherits daemon status from the thread that calls start().
            Thread t = new Thread(server::start, "stub-server-start");
            t.setDaemon(true);
            t.start();
            t.join();
            started = true;
        } catch (Exception e) {
            throw new IllegalStateException("stub server failed to start", e);
        }
    }

    /** Stops the server this JVM started, so that nothing listens until the next start(). */
    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
        started = false;
    }

    static void handle(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath(), m = x.getRequestMethod();
            if (m.equals("POST")) {
                String root = ROOTS.get(path);
                if (root == null) { send(x, 404, "text/plain", "no such service"); return; }
                String answer;
                try {
                    Element q = parse(readAll(x.getRequestBody()));
                    if (!q.getNodeName().equals(root)) throw new IllegalArgumentException("expected " + root);
                    answer = answer(root, q);
                } catch (Exception e) {
                    send(x, 400, "text/plain", "bad request: " + e);
                    return;
                }
                send(x, 200, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + answer);
            } else if (m.equals("GET") || m.equals("HEAD")) {
                Path pdf = Paths.get(DIR + path.substring(path.lastIndexOf('/') + 1));
                if (path.matches("/retailers/[A-Za-z_]+\\.pdf") && Files.isRegularFile(pdf)) {
                    byte[] b = Files.readAllBytes(pdf);
                    x.getResponseHeaders().set("Last-Modified",
                            HTTP_DATE.format(Files.getLastModifiedTime(pdf).toInstant()));
                    send(x, 200, "application/pdf", b);
                    return;
                }
                for (Element p : els(data, "page")) {
                    if (p.getAttribute("path").equals(path)) {
                        String title = esc(p.getAttribute("title"));
                        send(x, 200, "text/html; charset=utf-8", "<html><head><title>" + title + "</title></head><body><h1>"
                                + title + "</h1><p>" + esc(p.getTextContent().trim()) + "</p></body></html>");
                        return;
                    }
                }
                send(x, 404, "text/plain", "not found");
            } else {
                send(x, 405, "text/plain", "method not allowed");
            }
        } catch (RuntimeException e) {
            send(x, 500, "text/plain", "error: " + e);
        } finally {
            x.close();
        }
    }

    /** The answer XML for a well-formed request with the expected root element. */
    static String answer(String root, Element q) {
        String resp = root.replace("Request", "Response");
        StringBuilder b = new StringBuilder();
        Element card = null;
        for (Element c : els(data, "card")) if (c.getAttribute("pan").equals(t(q, "pan"))) card = c;
        boolean cscOk = card != null && card.getAttribute("securityCode").equals(t(q, "securityCode"));
        if (root.equals("balanceEnquiryRequest")) {
            e(b, "resultCode", cscOk ? OK : BAD);
        } else if (root.equals("balanceEnquiryAndStatusRequest")) {
            e(b, "resultCode", card != null ? OK : BAD);
            if (card != null) {
                e(b, "cardStatus", card.getAttribute("status"));
                e(b, "availableBalance", card.getAttribute("balance"));
                e(b, "currencyCode", card.getAttribute("currency"));
            }
            e(b, "successful", card != null);
        } else if (root.equals("statementEnquiryRequest")) {
            e(b, "resultCode", cscOk ? OK : BAD);
            if (cscOk) {
                b.append("<statementTransactions>");
                for (Element tx : els(card, "transaction")) {
                    b.append("<statementTransaction>");
                    e(b, "createdDateTime", tx.getAttribute("createdDateTime"));
                    e(b, "retailerName", tx.getAttribute("retailerName"));
                    e(b, "type", tx.getAttribute("type"));
                    e(b, "transactionAmount", tx.getAttribute("amount"));
                    b.append("</statementTransaction>");
                }
                b.append("</statementTransactions>");
                e(b, "txnCurrency", card.getAttribute("currency"));
            }
            e(b, "successful", cscOk);
        } else if (root.equals("registerForSmsRequest")) {
            String phone = String.valueOf(t(q, "phoneNumber")).replace(" ", "");
            if (phone.matches("07\\d{9}")) phone = "44" + phone.substring(1);
            String threshold = t(q, "thresholdAmount");
            long pence = threshold == null || threshold.isEmpty() ? 0 : Long.parseLong(threshold);
            boolean ok = card != null && phone.matches("447\\d{9}");
            e(b, "resultCode", ok ? OK : BAD);
            if (ok) {
                String pan = card.getAttribute("pan");
                StringBuilder r = new StringBuilder("<registeredService>");
                e(r, "cardIdentifier", pan.substring(pan.length() - 4));
                e(r, "thresholdAmount", pence);
                e(r, "thresholdNotificationSent", false);
                e(r, "createdDateTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
                e(r, "channel", "SMS");
                e(r, "registeredSMSService", t(q, "serviceTypes"));
                String reg = r.append("</registeredService>").toString();
                SMS.put(pan, reg); // re-registering replaces
                b.append(reg);
            }
        } else if (root.equals("geocodeRequest")) {
            String s = t(q, "addressSearchString");
            s = s == null ? "" : s.toLowerCase(Locale.ROOT);
            b.append("<matchedLocations>");
            for (Element p : els(data, "place")) {
                if (!s.isEmpty() && (p.getAttribute("name").toLowerCase(Locale.ROOT).contains(s)
                        || p.getAttribute("postcode").toLowerCase(Locale.ROOT).contains(s))) {
                    b.append("<matchedLocation>");
                    for (String n : new String[] {"lat", "lng", "formattedAddress"}) e(b, n, p.getAttribute(n));
                    b.append("</matchedLocation>");
                }
            }
            b.append("</matchedLocations>");
        } else {
            stores(q, b);
            resp = "geoGetStoresByDistanceResponse";
        }
        return "<" + resp + ">" + b + "</" + resp + ">";
    }

    /** getStoresByDistance: matching stores in range, nearest first, grouped by retailer. */
    static void stores(Element q, StringBuilder b) {
        double lat = Double.parseDouble(t(q, "lat")), lng = Double.parseDouble(t(q, "lng"));
        String cvt = t(q, "cardVoucherType"), scheme = t(q, "cardScheme");
        if (cvt == null) throw new IllegalArgumentException("cardVoucherType missing");
        Long wantScheme = scheme == null || scheme.isEmpty() ? null : Long.valueOf(scheme);
        String r = t(q, "radius"), mx = t(q, "maxStores");
        double radius = r == null || r.isEmpty() ? 0 : Double.parseDouble(r);
        int max = mx == null || mx.isEmpty() ? 0 : Integer.parseInt(mx);
        List<String> types = new ArrayList<String>();
        for (Element bt : els(q, "businessTypes")) types.add(bt.getTextContent().trim());
        boolean anyType = types.isEmpty() || types.contains("ALL");

        List<Object[]> found = new ArrayList<Object[]>(); // {distance, retailer, store}
        for (Element ret : els(data, "retailer")) {
            boolean schemeOk = wantScheme == null;
            for (String s : ret.getAttribute("schemes").trim().split("\\s+"))
                if (!s.isEmpty() && wantScheme != null && Long.parseLong(s) == wantScheme) schemeOk = true;
            boolean takes = cvt.contains("CARD") && ret.getAttribute("cards").equals("true") && schemeOk
                    || cvt.contains("VOUCHER") && ret.getAttribute("vouchers").equals("true");
            boolean typeOk = anyType;
            for (String ty : ret.getAttribute("types").split("\\s+")) typeOk |= types.contains(ty);
            if (!takes || !typeOk) continue;
            for (Element st : els(ret, "store")) {
                double d = miles(lat, lng, Double.parseDouble(st.getAttribute("lat")), Double.parseDouble(st.getAttribute("lng")));
                if (radius <= 0 || d <= radius) found.add(new Object[] {d, ret, st});
            }
        }
        found.sort((x, y) -> Double.compare((Double) x[0], (Double) y[0]));
        if (max > 0 && found.size() > max) found = found.subList(0, max);

        Map<Element, StringBuilder> byRetailer = new LinkedHashMap<Element, StringBuilder>();
        int rank = 0;
        for (Object[] f : found) {
            StringBuilder s = byRetailer.get(f[1]);
            if (s == null) byRetailer.put((Element) f[1], s = new StringBuilder());
            Element st = (Element) f[2];
            s.append("<stores>");
            for (String n : new String[] {"addressLine1", "addressLine2", "addressLine3", "addressLine4"})
                e(s, n, st.getAttribute(n));
            e(s, "distance", String.format(Locale.ROOT, "%.2f", (Double) f[0]));
            for (String n : new String[] {"formattedAddress", "lat", "lng", "phoneNumber", "postCode"})
                e(s, n, st.getAttribute(n));
            e(s, "rank", ++rank);
            s.append("</stores>");
        }
        e(b, "resultCode", OK);
        e(b, "lat", lat);
        e(b, "lng", lng);
        for (Map.Entry<Element, StringBuilder> en : byRetailer.entrySet()) {
            Element ret = en.getKey();
            b.append("<retailers>");
            e(b, "cardVoucherType", cvt); // the retailer takes what was asked for
            for (String n : new String[] {"companyName", "retailerId", "retailerIdentifier", "retailerName"})
                e(b, n, ret.getAttribute(n));
            b.append(en.getValue());
            e(b, "webUrl", ret.getAttribute("webUrl"));
            for (String ty : ret.getAttribute("types").trim().split("\\s+")) {
                String id = "";
                for (Element bt : els(data, "businessType")) if (bt.getAttribute("name").equals(ty)) id = bt.getAttribute("id");
                b.append("<retailerBusinessTypes>");
                e(b, "retailerBusinessTypeID", ret.getAttribute("retailerId") + id);
                e(b, "businessType", ty);
                e(b, "businessTypeId", id);
                b.append("</retailerBusinessTypes>");
            }
            b.append("</retailers>");
        }
    }

    /** Great-circle distance in miles (haversine). */
    static double miles(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 3958.8 * Math.asin(Math.sqrt(h));
    }

    static Element parse(byte[] xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement();
    }

    /** Elements named tag under p. */
    static List<Element> els(Element p, String tag) {
        NodeList l = p.getElementsByTagName(tag);
        Element[] a = new Element[l.getLength()];
        for (int i = 0; i < a.length; i++) a[i] = (Element) l.item(i);
        return Arrays.asList(a);
    }

    /** Trimmed text of the first element named n under q, or null. */
    static String t(Element q, String n) {
        NodeList l = q.getElementsByTagName(n);
        return l.getLength() == 0 ? null : l.item(0).getTextContent().trim();
    }

    /** Appends element n with value v, unless v is null or empty. */
    static void e(StringBuilder b, String n, Object v) {
        String s = v == null ? "" : v.toString();
        if (!s.isEmpty()) b.append('<').append(n).append('>').append(esc(s)).append("</").append(n).append('>');
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) o.write(buf, 0, n);
        return o.toByteArray();
    }

    static void send(HttpExchange x, int code, String type, String body) throws IOException {
        send(x, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.getResponseHeaders().set("Connection", "close"); // the app's client does no stale-connection check
        boolean head = x.getRequestMethod().equals("HEAD");
        if (head) x.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        x.sendResponseHeaders(code, head ? -1 : chunked ? 0 : body.length);
        if (!head) try (OutputStream o = x.getResponseBody()) { o.write(body); }
    }
}
