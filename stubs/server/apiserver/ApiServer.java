// Stand-in for the shop's API server (not reachable here): a local HTTP server (JDK only) computing each answer from the request and data.json.
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/**
 * Paths: GET api/gnb?pageUrl, api/lnb, api/fnb?pageUrl, api/search?brndShopId, api/autocomplete?keyword;
 * POST (form) api/lnb/mybrand, api/push/read|agree|logout|login; POST (multipart "image") api/imagesearch/detect.
 * The member is the value of the login cookie named in data.json.
 */
public class ApiServer {
    private final Map<String, Object> data;
    private final Map<String, Boolean> myBrands = new ConcurrentHashMap<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final List<String> pushReads = new CopyOnWriteArrayList<>();
    private final Map<String, String> pushAgreements = new ConcurrentHashMap<>();
    private final Map<String, String> pushMembers = new ConcurrentHashMap<>();
    private HttpServer server;

    public ApiServer() throws IOException {
        this(Paths.get(System.getProperty("apiserver.data", "stubs/server/data.json")));
    }

    @SuppressWarnings("unchecked")
    public ApiServer(Path dataFile) throws IOException {
        data = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
        for (Map<String, Object> b : list(data, "brands")) {
            myBrands.put(str(b, "id"), Boolean.TRUE.equals(b.get("myBrand")));
        }
    }

    public static void main(String[] args) throws IOException {
        ApiServer s = args.length > 1 ? new ApiServer(Paths.get(args[1])) : new ApiServer();
        s.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API stand-in on " + s.getUrl() + " (run the app with -Dbeanpole.host=" + s.getUrl() + ")");
    }

    /** Starts on the port (0: a free one) of 127.0.0.1 and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** e.g. http://127.0.0.1:PORT, the value for the app's host setting. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Every request as "METHOD path?query", in arrival order. */
    public List<String> getRequests() {
        return requests;
    }

    /** Read marks as "token/msgId", in arrival order. */
    public List<String> getPushReads() {
        return new ArrayList<>(pushReads);
    }

    /** "Y"/"N" as last sent for the token, or null. */
    public String getPushAgreement(String token) {
        return pushAgreements.get(token);
    }

    /** Member linked to the token ("" after logout or a login call without member), or null. */
    public String getPushMember(String token) {
        return pushMembers.get(token);
    }

    public boolean isMyBrand(String brandId) {
        return Boolean.TRUE.equals(myBrands.get(brandId));
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        requests.add(ex.getRequestMethod() + " " + ex.getRequestURI());
        Map<String, String> q = form(ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("application/x-www-form-urlencoded")) {
            q.putAll(form(new String(body, StandardCharsets.UTF_8)));
        }
        String member = member(ex.getRequestHeaders().getFirst("Cookie"));
        Object answer;
        switch (path) {
            case "/api/gnb": answer = ok(gnb(pagePath(q.get("pageUrl")), member)); break;
            case "/api/lnb": answer = ok(lnb()); break;
            case "/api/fnb": answer = ok(fnb(pagePath(q.get("pageUrl")))); break;
            case "/api/search": answer = ok(search(q.get("brndShopId"))); break;
            case "/api/autocomplete": answer = ok(autoComplete(q.get("keyword"))); break;
            case "/api/lnb/mybrand": answer = ok(toggleMyBrand(q.get("brndShopId"), member)); break;
            case "/api/push/read": answer = push(pushReads, q.get("token"), q.get("msgId")); break;
            case "/api/push/agree": answer = pushSet(pushAgreements, q.get("token"), q.get("agreeYn")); break;
            case "/api/push/logout": answer = pushSet(pushMembers, q.get("token"), ""); break;
            case "/api/push/login": answer = pushSet(pushMembers, q.get("token"), member == null ? "" : member); break;
            case "/api/imagesearch/detect": answer = detect(multipartPart(type, body, "image")); break;
            default:
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
        }
        byte[] out = Json.write(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    // ---- answers

    @SuppressWarnings("unchecked")
    private Map<String, Object> gnb(String page, String member) {
        Map<String, Object> brand = brandOf(page);
        Map<String, Object> g = new LinkedHashMap<>();
        List<Object> tabs = new ArrayList<>();
        if (brand != null) {
            for (Map<String, Object> t : list(brand, "tabs")) {
                tabs.add(obj("name", t.get("name"), "outptLinkUrl", t.get("path"), "selectedYn", t.get("path").equals(page)));
            }
            g.put("brandShopId", brand.get("id"));
            g.put("brandName", brand.get("name"));
            g.put("brandLogoUrl", brand.get("logo"));
            g.put("brandLinkUrl", brand.get("home"));
        }
        g.put("status", tabs.isEmpty() ? 0 : 1);
        g.put("mainTabs", tabs);
        List<Object> more = new ArrayList<>();
        for (Map<String, Object> m : list(data, "moreMenu")) {
            String p = str(m, "path");
            more.add(obj("name", m.get("name"), "outptLinkUrl", p, "selected", page.equals(p) || page.startsWith(p + "/")));
        }
        g.put("moreMenu", more);
        g.put("cartLinkUrl", data.get("cartUrl"));
        Object cart = member == null ? null : ((Map<String, Object>) data.get("carts")).get(member);
        g.put("cartCount", cart == null ? 0 : cart);
        Map<String, Object> banner = (Map<String, Object>) ((Map<String, Object>) data.get("gnbBanners")).get(page);
        if (banner != null) {
            g.put("bannerImgUrl", banner.get("imgUrl"));
            g.put("bannerLinkUrl", banner.get("linkUrl"));
        }
        g.put("searchBtn", obj("actionLoggingFunc", "action_logging({'tagStep':'gnbSearch','page':'" + page + "'})"));
        return g;
    }

    private List<Object> lnb() {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> b : list(data, "brands")) {
            String id = str(b, "id");
            out.add(obj("type", "brand", "brndShopId", id, "name", b.get("name"), "linkUrl", b.get("home"),
                    "imgUrl", b.get("logo"), "myBrandYn", isMyBrand(id)));
        }
        for (Map<String, Object> c : list(data, "categories")) {
            out.add(obj("type", "category", "name", c.get("name"), "linkUrl", c.get("path"), "externalLinkRef", ""));
        }
        for (Map<String, Object> l : list(data, "links")) {
            out.add(obj("type", "link", "name", l.get("name"), "linkUrl", l.get("path"), "externalLinkRef", l.get("externalLinkRef")));
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private List<Object> fnb(String page) {
        Map<String, Object> perPage = (Map<String, Object>) data.get("fnb");
        List<Map<String, Object>> items = (List<Map<String, Object>>) perPage.getOrDefault(page, perPage.get("default"));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> it : items) {
            out.add(obj("name", it.get("name"), "outptLinkUrl", it.get("path"), "popupCd", it.get("popupCd"),
                    "nClickLoggingUrl", "FNB", "nClickLoggingParams", "page=" + page + "&item=" + it.get("name")));
        }
        return out;
    }

    private Map<String, Object> search(String brandId) {
        Map<String, Object> brand = brandById(brandId);
        List<Map<String, Object>> ads = brand != null && !list(brand, "adCorner").isEmpty() ? list(brand, "adCorner") : list(data, "adCorner");
        return obj("popularKeywords", data.get("popularKeywords"), "searchAdCorner", ads);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> autoComplete(String keyword) {
        String k = keyword == null ? "" : keyword.trim().toLowerCase();
        List<Object> words = new ArrayList<>();
        for (Object w : (List<Object>) data.get("words")) {
            if (!k.isEmpty() && w.toString().toLowerCase().contains(k) && words.size() < 10) {
                words.add(w);
            }
        }
        return obj("keyword", keyword, "words", words);
    }

    private Map<String, Object> toggleMyBrand(String brandId, String member) {
        if (member == null) {
            return obj("resultCd", "501", "resultMsg", "Please log in first.", "brandId", brandId);
        }
        Map<String, Object> brand = brandById(brandId);
        if (brand == null) {
            return obj("resultCd", "500", "resultMsg", "This brand is not in the shop any more.", "brandId", brandId,
                    "redirectUrl", data.get("brandListUrl"));
        }
        boolean now = !isMyBrand(brandId);
        myBrands.put(brandId, now);
        return obj("resultCd", "200", "resultMsg", brand.get("name") + (now ? " was added to my brands." : " was removed from my brands."),
                "brandId", brandId, "myBrandYn", now);
    }

    private Map<String, Object> push(List<String> records, String token, String msgId) {
        if (token == null || msgId == null) return obj("resultCd", "400");
        records.add(token + "/" + msgId);
        return ok(obj("resultCd", "200"));
    }

    private Map<String, Object> pushSet(Map<String, String> records, String token, String value) {
        if (token == null || value == null) return obj("resultCd", "400");
        records.put(token, value);
        return ok(obj("resultCd", "200"));
    }

    /** Regions of what differs from the picture's corner colour: the whole of it split into an upper and a lower box. */
    private Map<String, Object> detect(byte[] image) throws IOException {
        BufferedImage img = image == null ? null : ImageIO.read(new ByteArrayInputStream(image));
        if (img == null) {
            return obj("resultCd", "9001", "result", null);
        }
        int bg = img.getRGB(0, 0);
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = -1, maxY = -1;
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                if (differs(img.getRGB(x, y), bg)) {
                    minX = Math.min(minX, x);
                    minY = Math.min(minY, y);
                    maxX = Math.max(maxX, x);
                    maxY = Math.max(maxY, y);
                }
            }
        }
        Map<String, Object> result = new LinkedHashMap<>();
        List<Object> roi = new ArrayList<>();
        if (maxX >= 0) {
            int w = maxX - minX + 1, h = maxY - minY + 1, half = h / 2;
            Map<String, Object> top = rect(minX, minY, w, Math.max(half, 1), 1);
            Map<String, Object> bottom = rect(minX, minY + half, w, h - half, 2);
            roi.add(top);
            if (half > 0) roi.add(bottom);
            result.put("neck", rect(minX + w / 4, minY, Math.max(w / 2, 1), Math.max(h / 10, 1), 0));
            result.put("top", top);
            result.put("bottom", bottom);
        }
        result.put("numofroi", roi.size());
        result.put("roi", roi);
        return obj("resultCd", "0000", "imgId", sha1(image).substring(0, 16), "result", result);
    }

    // ---- helpers

    private static boolean differs(int a, int b) {
        int d = 0;
        for (int s = 0; s < 24; s += 8) d += Math.abs(((a >> s) & 0xff) - ((b >> s) & 0xff));
        return d > 48;
    }

    private static Map<String, Object> rect(int x, int y, int w, int h, int classIdx) {
        return obj("x", x, "y", y, "width", w, "height", h, "classIdx", classIdx);
    }

    private Map<String, Object> brandOf(String page) {
        for (Map<String, Object> b : list(data, "brands")) {
            String prefix = "/" + b.get("id");
            if (page.equals(prefix) || page.startsWith(prefix + "/")) return b;
        }
        return null;
    }

    private Map<String, Object> brandById(String id) {
        for (Map<String, Object> b : list(data, "brands")) {
            if (b.get("id").equals(id)) return b;
        }
        return null;
    }

    private String member(String cookieHeader) {
        if (cookieHeader == null) return null;
        for (String c : cookieHeader.split(";")) {
            String[] kv = c.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals(data.get("loginCookie")) && !kv[1].isEmpty()) return kv[1];
        }
        return null;
    }

    /** Path of a page URL, relative or absolute; "/" for none. */
    private static String pagePath(String pageUrl) {
        try {
            String p = pageUrl == null ? null : URI.create(pageUrl.trim()).getPath();
            return p == null || p.isEmpty() ? "/" : p;
        } catch (IllegalArgumentException e) {
            return "/";
        }
    }

    private static Map<String, Object> ok(Object d) {
        return obj("resultCd", "200", "data", d);
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v == null ? Collections.emptyList() : (List<Map<String, Object>>) v;
    }

    private static String str(Map<String, Object> m, String key) {
        return String.valueOf(m.get(key));
    }

    private static Map<String, String> form(String raw) throws IOException {
        Map<String, String> m = new HashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            m.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return m;
    }

    private static byte[] readAll(HttpExchange ex) throws IOException {
        return ex.getRequestBody().readAllBytes();
    }

    /** Content of the multipart/form-data part with the given name, or null. */
    private static byte[] multipartPart(String contentType, byte[] body, String name) {
        int b = contentType.indexOf("boundary=");
        if (!contentType.startsWith("multipart/form-data") || b < 0) return null;
        byte[] delim = ("--" + contentType.substring(b + 9).replace("\"", "").split(";")[0].trim()).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int headStart = pos + delim.length + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            int next = indexOf(body, delim, headStart);
            if (headEnd < 0 || next < 0) return null;
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.ISO_8859_1);
            if (head.contains("name=\"" + name + "\"")) {
                int from = headEnd + 4, to = next - 2;
                byte[] part = new byte[Math.max(to - from, 0)];
                System.arraycopy(body, from, part, 0, part.length);
                return part;
            }
            pos = next;
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static String sha1(byte[] bytes) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-1").digest(bytes)) b.append(String.format("%02x", x));
            return b.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
