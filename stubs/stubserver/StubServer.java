// Replacement of the app's servers for local runs and tests: http on 127.0.0.1:80 and https on :443
// answer every path the app calls, computed from data.json and from what the app sends.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final Pattern QRCODE = Pattern.compile(".*/qrcode/([0-9]{4})/([0-9]{5})");
    private static final String DRAW_KEY = sha256("YOUR_KEY", 32), DRAW_IV = "abcdkdjsidfjefs";
    private static final String RECEIPT_KEY = sha256("ENCRYPTION_KEY", 32), RECEIPT_IV = "ENCRYPTION_IV";

    private static JsonNode data;
    private static final List<ObjectNode> receipts = new ArrayList<>();
    private static final Map<String, byte[]> receiptImages = new HashMap<>();
    private static final List<String> activeTokens = new ArrayList<>();

    public static void main(String[] args) {
        start();
        System.out.println("StubServer: http://127.0.0.1:80 and https://127.0.0.1:443");
    }

    /** Starts both servers once per JVM (a system property marks it, so a class loader of its own, as Robolectric's, sees it too). */
    public static synchronized void start() {
        if (System.getProperty("stub.started") != null) {
            return;
        }
        try {
            data = MAPPER.readTree(new File(System.getProperty("stub.data", "stubs/stubserver/data.json")));
            for (JsonNode r : data.get("receipts")) {
                ObjectNode receipt = r.deepCopy();
                receipt.put("Code", activeYear() + String.format("%05d", receipts.size() + 1));
                receipts.add(receipt);
            }
            char[] password = "changeit".toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-keystore.p12"))) {
                keyStore.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            ssl.createSSLEngine(); // loads the JDK's TLS tables before Robolectric puts Conscrypt first
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            for (HttpServer server : new HttpServer[]{HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0), https}) {
                server.createContext("/", StubServer::handle);
                server.setExecutor(Executors.newCachedThreadPool());
                server.start();
            }
            System.setProperty("stub.started", "true");
        } catch (Exception e) {
            throw new RuntimeException("StubServer could not start", e);
        }
    }

    /** Tests turn a promotion switch of data.json ("cert-promote-hash", ...) to "1" or "0" (kept as a system property). */
    public static void setPromote(String key, String value) {
        System.setProperty("stub.promote." + key, value);
    }

    private static String promote(String key) {
        return System.getProperty("stub.promote." + key, data.get("promote").get(key).asText());
    }

    /** Tests make every request whose URL holds the text fail as a lost connection (null switches it off). */
    public static void setDown(String urlPart) {
        if (urlPart == null) {
            System.clearProperty("stub.down");
        } else {
            System.setProperty("stub.down", urlPart);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String down = System.getProperty("stub.down");
        if (down != null && exchange.getRequestURI().toString().contains(down)) {
            exchange.close();
            return;
        }
        Object answer;
        int status = 200;
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = params(exchange.getRequestURI().getRawQuery());
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                query.putAll(params(body));
            }
            answer = answer(path, query, body);
            if (answer == null) {
                status = 404;
                answer = "not found: " + path;
            }
        } catch (Exception e) {
            status = 400;
            answer = MAPPER.createObjectNode().put("success", "0").put("error", String.valueOf(e));
        }
        byte[] bytes;
        String type;
        if (answer instanceof byte[]) {
            bytes = (byte[]) answer;
            type = exchange.getRequestURI().getPath().endsWith(".png") ? "image/png" : "image/jpeg";
        } else {
            bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
            type = answer instanceof JsonNode ? "application/json" : answer.toString().startsWith("<") ? "text/html" : "text/plain";
            type += "; charset=utf-8";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static synchronized Object answer(String path, Map<String, String> q, String body) throws Exception {
        String[] segments = path.split("/");
        String last = segments.length > 0 ? segments[segments.length - 1] : "";
        String lan = Arrays.asList("cn", "en", "pt").contains(last) ? last : q.getOrDefault("lan", "cn");
        String route = (path.endsWith("/" + lan) ? path.substring(0, path.length() - lan.length() - 1) : path).toLowerCase();
        Matcher qrcode = QRCODE.matcher(path);
        if (qrcode.matches()) {
            JsonNode shop = find("shops", "qrcode", qrcode.group(2));
            ArrayNode list = MAPPER.createArrayNode();
            if (shop != null) {
                list.add(shopJson(shop, lan));
            }
            return MAPPER.createObjectNode().put("success", shop != null ? "1" : "0").set("data", list);
        }
        switch (route) {
            case "/api/hash/fuelversionios":
                return MAPPER.createObjectNode().put("success", "true");
            case "/api/gcm/activecountshop":
                activeTokens.add(q.getOrDefault("token", ""));
                return MAPPER.createObjectNode().put("success", "true").put("count", activeTokens.size());
            case "/api/shop122/getpromotereceipthashand":
                return MAPPER.createObjectNode().put("promote", promote("cert-promote-hash"));
            case "/api/shop122/getpromote315hash":
                return MAPPER.createObjectNode().put("promote", promote("cert-question-promote-hash"));
            case "/api02/api/qrqs/metadata":
                return MAPPER.createObjectNode().put("promote", promote("cert-qrqs-promote-hash"));
            case "/api/shop122/getreceiptsetting":
                return receiptSetting();
            case "/api/shop122/getreceiptactivedyear":
                return activeYear();
            case "/api/shop122/shopclass":
                return list("classes", null, null, lan);
            case "/api/shop122/shopcatbyclass":
                return list("categories", "classid", q.get("classid"), lan);
            case "/api/shop122/getallcat":
                return list("categories", null, null, lan);
            case "/api/shop122/shopcatbycatid":
                return list("categories", "cid", q.get("catid"), lan);
            case "/api/shop122/shoptypebycat":
                return list("types", "cid", q.get("cid"), lan);
            case "/api/shop122/getshopsbytypeid":
                return list("shops", "tid", q.get("tid"), lan);
            case "/api/shop122/getshopbyshopcode":
                return list("shops", "ShopCode", q.get("shopcode"), lan);
            case "/api/shop122/getshopsbyshopcode":
                return shopsByCodes(q.getOrDefault("ids", ""), lan);
            case "/api/shop122/searchbykeyser":
                return search(q.getOrDefault("input", "").trim().toLowerCase(), lan);
            case "/api/shop122/shoparound":
                return shopsAround(q, lan);
            case "/api/hash/getstationlist_shop":
                return list("apps", null, null, lan);
            case "/api/shop122/getdrawnum":
                return drawNumbers(decrypt(MAPPER.readTree(body).get("data").asText(), DRAW_KEY, DRAW_IV));
            case "/api/shop122/getreceipts":
                return receiptsOf(fields(decrypt(MAPPER.readTree(body).get("data").asText(), RECEIPT_KEY, RECEIPT_IV)), lan);
            case "/api/shop122/submitreceipt":
                return submitReceipt(fields(decrypt(MAPPER.readTree(body).get("data").asText(), RECEIPT_KEY, RECEIPT_IV)), lan);
            case "/api02/api/srg/hoststatus":
                return MAPPER.createObjectNode().put("success", "1").put("data", data.get("srg_host").asText()).put("error", "");
            case "/api/fcm/registershopandroid":
            case "/api/gcm":
                String regId = q.getOrDefault("regId", "");
                if (!regId.isEmpty()) {
                    // kept as a system property, so that Robolectric's class loader sees it too
                    System.setProperty("stub.push." + route + " " + regId, q.toString());
                }
                return MAPPER.createObjectNode().put("success", regId.isEmpty() ? "false" : "true");
            default:
        }
        if (route.matches(".*\\.(png|jpg|jpeg|gif)")) {
            return image(route);
        }
        if (route.matches("/|.*\\.(html|aspx)|/qrqs/.*|/game/.*")) {
            return page(path, q, lan);
        }
        return null;
    }

    private static ObjectNode receiptSetting() {
        JsonNode r = data.get("receipt");
        String start = r.get("activity_start").asText(), end = r.get("activity_end").asText();
        String[] s = start.split("/"), e = end.split("/");
        ObjectNode setting = MAPPER.createObjectNode()
                .put("activity_title_year", activeYear())
                .put("activity_daterange", start + " - " + end)
                .put("range_month", s[1] + "-" + e[1])
                .put("range_year", s[0].equals(e[0]) ? s[0] : s[0] + "-" + e[0])
                .put("activity_start", start)
                .put("activity_end", end);
        return MAPPER.createObjectNode().put("success", "1").put("error", "").set("data", setting);
    }

    private static String activeYear() {
        return data.get("receipt").get("activity_start").asText().split("/")[0];
    }

    /** Rows of a data.json table whose field equals value (all rows when field is null). */
    private static ObjectNode list(String table, String field, String value, String lan) {
        ArrayNode list = MAPPER.createArrayNode();
        for (JsonNode row : data.get(table)) {
            if (field == null || row.get(field).asText().equals(value)) {
                list.add(table.equals("shops") ? shopJson(row, lan) : translated(row, lan));
            }
        }
        return MAPPER.createObjectNode().put("success", "1").set("data", list);
    }

    /** A row with every {cn,en,pt} object replaced by its text in lan. */
    private static ObjectNode translated(JsonNode row, String lan) {
        ObjectNode out = MAPPER.createObjectNode();
        row.fields().forEachRemaining(e -> out.put(e.getKey(), text(e.getValue(), lan)));
        return out;
    }

    private static String text(JsonNode node, String lan) {
        return node.isObject() ? node.path(lan).asText(node.path("cn").asText()) : node.asText();
    }

    private static JsonNode find(String table, String field, String value) {
        for (JsonNode row : data.get(table)) {
            if (row.get(field).asText().equals(value)) {
                return row;
            }
        }
        return null;
    }

    private static ObjectNode shopJson(JsonNode shop, String lan) {
        JsonNode type = find("types", "tid", shop.get("tid").asText());
        JsonNode category = find("categories", "cid", type.get("cid").asText());
        JsonNode region = find("regions", "RegionCode", shop.get("RegionCode").asText());
        JsonNode area = find("areas", "Areaid", region.get("Areaid").asText());
        JsonNode assessment = find("assessments", "AssessmentTypeid", shop.get("AssessmentTypeid").asText());
        ObjectNode o = MAPPER.createObjectNode()
                .put("id", shop.get("id").asText())
                .put("ShopCode", shop.get("ShopCode").asText())
                .put("name", text(shop.get("name"), lan))
                .put("address", text(shop.get("address"), lan))
                .put("phone", shop.get("tel").asText())
                .put("tel", shop.get("tel").asText())
                .put("img_name", shop.get("img_name").asText())
                .put("path_img_name", "ShopImage_r/" + shop.get("img_name").asText())
                .put("Categoryid", category.get("cid").asText())
                .put("cat", text(category.get("c_name"), lan))
                .put("cat_name", text(category.get("c_name"), lan))
                .put("Typeid", type.get("tid").asText())
                .put("type", text(type.get("t_name"), lan))
                .put("type_name", text(type.get("t_name"), lan))
                .put("Areaid", area.get("Areaid").asText())
                .put("area", text(area.get("name"), lan))
                .put("RegionCode", region.get("RegionCode").asText())
                .put("region", text(region.get("name"), lan))
                .put("google_map_x", shop.get("lat").asText())
                .put("google_map_y", shop.get("lon").asText())
                .put("ser_type", text(shop.get("ser"), lan))
                .put("ser", text(shop.get("ser"), lan))
                .put("TotalClick", shop.get("TotalClick").asText())
                .put("business_hours", shop.get("business_hours").asText());
        int n = 1;
        for (JsonNode grade : shop.get("grades")) {
            o.put("Top" + n++ + "YearLevel", grade.asText());
        }
        return o.put("AssessmentTypeid", assessment.get("AssessmentTypeid").asText())
                .put("Assessment_type", text(assessment.get("name"), lan))
                .put("qrcode", shop.get("qrcode").asText());
    }

    private static ObjectNode shopsByCodes(String ids, String lan) {
        ArrayNode list = MAPPER.createArrayNode();
        for (String code : ids.split("\\s*,\\s*")) {
            JsonNode shop = find("shops", "ShopCode", code);
            if (shop != null) {
                list.add(shopJson(shop, lan));
            }
        }
        return MAPPER.createObjectNode().put("success", "1").set("data", list);
    }

    private static ObjectNode search(String keyword, String lan) {
        ArrayNode list = MAPPER.createArrayNode();
        for (JsonNode shop : data.get("shops")) {
            ObjectNode o = shopJson(shop, lan);
            String text = String.join(" ", o.get("ShopCode").asText(), o.get("name").asText(), o.get("address").asText(),
                    o.get("cat").asText(), o.get("type").asText(), o.get("ser").asText()).toLowerCase();
            if (!keyword.isEmpty() && text.contains(keyword)) {
                list.add(o);
            }
        }
        return MAPPER.createObjectNode().put("success", "1").set("data", list);
    }

    /** Shops within limit metres of s_lat/s_lon in the catids categories ("all" or ids), nearest first. */
    private static ObjectNode shopsAround(Map<String, String> q, String lan) {
        double lat = Double.parseDouble(q.get("s_lat")), lon = Double.parseDouble(q.get("s_lon"));
        double limit = Double.parseDouble(q.get("limit"));
        String catids = q.getOrDefault("catids", "all");
        List<String> cats = Arrays.asList(catids.split("\\s*,\\s*"));
        List<ObjectNode> found = new ArrayList<>();
        for (JsonNode shop : data.get("shops")) {
            ObjectNode o = shopJson(shop, lan);
            double distance = distance(lat, lon, shop.get("lat").asDouble(), shop.get("lon").asDouble());
            if ((catids.equals("all") || cats.contains(o.get("Categoryid").asText())) && distance <= limit) {
                found.add(o.put("distance", String.valueOf(Math.round(distance))));
            }
        }
        found.sort((a, b) -> Integer.parseInt(a.get("distance").asText()) - Integer.parseInt(b.get("distance").asText()));
        return MAPPER.createObjectNode().put("success", "1").set("data", MAPPER.createArrayNode().addAll(found));
    }

    /** Haversine distance in metres. */
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    /** "name=..|phone=..|id_num=..|index=N" accounts joined by ":"; each index gets its receipt count. */
    private static ObjectNode drawNumbers(String plain) {
        ObjectNode counts = MAPPER.createObjectNode();
        for (String account : plain.split(":(?=name=)")) {
            Map<String, String> f = fields(account);
            if (f.containsKey("index")) {
                counts.put(f.get("index"), String.valueOf(receiptsFor(f).size()));
            }
        }
        return MAPPER.createObjectNode().set("data", counts);
    }

    private static List<ObjectNode> receiptsFor(Map<String, String> account) {
        List<ObjectNode> found = new ArrayList<>();
        for (ObjectNode r : receipts) {
            if (r.get("name").asText().equals(account.get("name")) && r.get("phone").asText().equals(account.get("phone"))
                    && r.get("id_num").asText().equals(account.get("id_num"))) {
                found.add(r);
            }
        }
        return found;
    }

    private static ObjectNode receiptsOf(Map<String, String> account, String lan) throws Exception {
        ArrayNode list = MAPPER.createArrayNode();
        for (ObjectNode r : receiptsFor(account)) {
            String code = r.get("Code").asText();
            list.addObject().put("Code", code)
                    .put("Shopname", text(find("shops", "ShopCode", r.get("shopcode").asText()).get("name"), lan))
                    .put("Owner", r.get("name").asText())
                    .put("O_phone", r.get("phone").asText())
                    .put("O_id", r.get("id_num").asText())
                    .put("O_cdate", r.get("cdate").asText())
                    .put("O_cmoney", r.get("cmoney").asText())
                    .put("CreateDate", r.get("CreateDate").asText())
                    .put("O_recepitimg", receiptImages.containsKey(code) ? "ReceiptImage/" + code + ".jpg" : "");
        }
        String json = Base64.getEncoder().encodeToString(list.toString().getBytes(StandardCharsets.UTF_8));
        return MAPPER.createObjectNode().put("data", encrypt(json, RECEIPT_KEY, RECEIPT_IV));
    }

    private static ObjectNode submitReceipt(Map<String, String> f, String lan) {
        JsonNode messages = data.get("messages");
        for (String key : new String[]{"shopcode", "name", "phone", "id_num", "cdate", "cmoney"}) {
            if (f.getOrDefault(key, "").trim().isEmpty()) {
                return MAPPER.createObjectNode().put("success", "0").put("error", text(messages.get("missing_field"), lan) + ": " + key);
            }
        }
        JsonNode shop = find("shops", "ShopCode", f.get("shopcode"));
        if (shop == null) {
            return MAPPER.createObjectNode().put("success", "0").put("error", text(messages.get("unknown_shop"), lan));
        }
        String code = activeYear() + String.format("%05d", receipts.size() + 1);
        ObjectNode receipt = MAPPER.createObjectNode().put("Code", code);
        for (String key : new String[]{"shopcode", "name", "phone", "id_num", "cdate", "cmoney"}) {
            receipt.put(key, f.get(key).trim());
        }
        receipts.add(receipt.put("CreateDate", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
        if (!f.getOrDefault("img", "").isEmpty()) {
            receiptImages.put(code, Base64.getMimeDecoder().decode(f.get("img")));
        }
        ObjectNode answer = MAPPER.createObjectNode().put("Code", code).put("Shopname", text(shop.get("name"), lan));
        return MAPPER.createObjectNode().put("success", "1").set("data", answer);
    }

    /** A stored receipt photo, or a plain square whose colour follows the file name. */
    private static byte[] image(String route) throws IOException {
        Matcher receipt = Pattern.compile("/receiptimage/(.*)\\.jpg").matcher(route);
        if (receipt.matches() && receiptImages.containsKey(receipt.group(1))) {
            return receiptImages.get(receipt.group(1));
        }
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color colour = Color.getHSBColor((route.hashCode() & 0xff) / 255f, 0.5f, 0.9f);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                img.setRGB(x, y, colour.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, route.endsWith(".png") ? "png" : "jpg", out);
        return out.toByteArray();
    }

    /** The web pages the app loads: the path, and the shop or category the query names. */
    private static String page(String path, Map<String, String> q, String lan) {
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><h1>")
                .append(path.replace("<", "&lt;")).append("</h1>");
        JsonNode shop = find("shops", "ShopCode", q.getOrDefault("shopcode", ""));
        if (shop != null) {
            html.append("<p>").append(text(shop.get("name"), lan)).append("</p><p>").append(text(shop.get("address"), lan)).append("</p>");
        }
        JsonNode category = find("categories", "cid", q.getOrDefault("cid", ""));
        if (category != null) {
            html.append("<p>").append(text(category.get("c_name"), lan)).append("</p>");
        }
        return html.append("</body></html>").toString();
    }

    /** "k=v|k=v" plain text of the encrypted requests. */
    private static Map<String, String> fields(String plain) {
        Map<String, String> f = new HashMap<>();
        for (String part : plain.split("\\|")) {
            int i = part.indexOf('=');
            if (i > 0) {
                f.put(part.substring(0, i).trim(), part.substring(i + 1));
            }
        }
        return f;
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> p = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    p.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return p;
    }

    // CryptLib's algorithm: AES/CBC/PKCS5Padding, zero-padded 32-byte key and 16-byte iv.
    private static Cipher cipher(int mode, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 32), "AES"),
                new IvParameterSpec(Arrays.copyOf(iv.getBytes(StandardCharsets.UTF_8), 16)));
        return cipher;
    }

    private static String encrypt(String plain, String key, String iv) throws Exception {
        return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    private static String decrypt(String base64, String key, String iv) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    private static String sha256(String text, int length) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.substring(0, length);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
