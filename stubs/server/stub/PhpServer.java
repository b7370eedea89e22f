// Stand-in of the app's PHP server, which can't be had here: it answers the same paths on this
// machine, keeping members, boards, notices, addresses, live info and thumbnails in memory, seeded
// from seed.xml beside it. The RTMP and media servers are not rebuilt.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

public class PhpServer {

    static final String SEED = "stubs/server/stub/seed.xml";
    static final String[] KINDS = {"", "개인 회원", "교회 회원", "기관/단체 회원"};

    private final HttpServer server;
    private final List<Map<String, String>> provinces = new ArrayList<>();
    private final List<Map<String, String>> districts = new ArrayList<>();
    private final List<Map<String, String>> boards = new ArrayList<>();
    private final List<Map<String, String>> notices = new ArrayList<>();
    private final List<Map<String, String>> members = new ArrayList<>();
    private final Map<String, byte[]> thumbs = new HashMap<>();
    /** The address of each request, as a web server's access log keeps it. */
    public final List<String> log = new ArrayList<>();

    public PhpServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        reset();
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Listens at the port of server_address in the app's strings.xml. */
    public static void main(String[] args) throws Exception {
        String strings = new String(Files.readAllBytes(new File("src/main/res/values/strings.xml").toPath()), StandardCharsets.UTF_8);
        Matcher matcher = Pattern.compile("server_address\">[^<]*:(\\d+)").matcher(strings);
        if (!matcher.find()) throw new IllegalStateException("no port in server_address");
        new PhpServer(Integer.parseInt(matcher.group(1))).start();
        System.out.println("Server stand-in listening on port " + matcher.group(1));
    }

    /** Drops all changes and loads the seed data again. */
    public synchronized void reset() {
        for (List<Map<String, String>> table : List.of(provinces, districts, boards, notices, members)) table.clear();
        thumbs.clear();
        log.clear();
        try {
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(SEED)).getDocumentElement().getElementsByTagName("*");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element element = (Element) nodes.item(i);
                Map<String, String> row = new HashMap<>();
                NamedNodeMap attributes = element.getAttributes();
                for (int j = 0; j < attributes.getLength(); j++) {
                    row.put(attributes.item(j).getNodeName(), attributes.item(j).getNodeValue());
                }
                switch (element.getTagName()) {
                    case "province": provinces.add(row); break;
                    case "district": row.put("province", ((Element) element.getParentNode()).getAttribute("no")); districts.add(row); break;
                    case "board": boards.add(row); break;
                    case "notice": notices.add(row); break;
                    case "member": members.add(member(row)); break;
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("can't read " + SEED, e);
        }
    }

    private static Map<String, String> member(Map<String, String> row) {
        for (String name : new String[] {"email", "minister", "number", "address1", "address2", "title", "last", "suspended", "onair"}) row.putIfAbsent(name, "");
        for (String name : new String[] {"count", "total", "hit"}) row.putIfAbsent(name, "0");
        row.putIfAbsent("bitrate", "1000000");
        return row;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        log.add(exchange.getRequestURI().toString());
        Map<String, String> q = params(exchange.getRequestURI().getRawQuery());
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] image = null;
        if (type != null && type.startsWith("multipart/form-data")) {
            image = multipart(new String(body, StandardCharsets.ISO_8859_1), type.substring(type.indexOf("boundary=") + 9), q);
        } else if (body.length > 0) {
            q.putAll(params(new String(body, StandardCharsets.ISO_8859_1)));
        }
        String host = exchange.getRequestHeaders().getFirst("Host");
        List<Map<String, String>> rows = new ArrayList<>();
        Map<String, String> m = find(members, "no", q.get("member_no"));
        switch (path) {
            case "/member_login.php": rows.add(login(q.get("user_id"), q.get("user_pw"))); break;
            case "/member_find.php": {
                Map<String, String> found = find(members, "phone", q.get("user_phone"));
                rows.add(found == null ? row("return", "2") : row("return", "1", "user_id", found.get("id")));
                break;
            }
            case "/member_insert.php": rows.add(row("return", insert(q))); break;
            case "/member_info.php":
                if (m != null) {
                    boolean info = !m.get("cate").equals("1");
                    Map<String, String> province = find(provinces, "no", m.get("address1"));
                    Map<String, String> district = find(districts, "no", m.get("address2"));
                    rows.add(row("kind", KINDS[Integer.parseInt(m.get("cate"))], "userid", m.get("id"), "nickname", m.get("nickname"),
                            "phone", m.get("phone"), "email", m.get("email"), "info_number", m.get("number"), "info_minister", m.get("minister"),
                            "info_address", info && province != null && district != null ? province.get("title") + " " + district.get("title") : ""));
                }
                break;
            case "/password.php":
                if (m == null || empty(q.get("member_pw1")) || empty(q.get("member_pw2"))) rows.add(row("return", "0"));
                else if (!m.get("pw").equals(q.get("member_pw1"))) rows.add(row("return", "3"));
                else { m.put("pw", q.get("member_pw2")); rows.add(row("return", "1")); }
                break;
            case "/member_delete.php":
                if (m == null || empty(q.get("member_pw1"))) rows.add(row("return", "0"));
                else if (!m.get("pw").equals(q.get("member_pw1"))) rows.add(row("return", "3"));
                else { members.remove(m); rows.add(row("return", "1")); }
                break;
            case "/side.php":
                for (Map<String, String> board : boards) rows.add(row("no", board.get("no"), "title", board.get("title"), "image", board.get("image")));
                break;
            case "/notice.php":
                List<Map<String, String>> list = new ArrayList<>();
                for (Map<String, String> notice : notices) if (notice.get("cate").equals(q.get("cate"))) list.add(notice);
                list.sort((a, b) -> a.get("date").equals(b.get("date"))
                        ? Integer.parseInt(b.get("no")) - Integer.parseInt(a.get("no")) : b.get("date").compareTo(a.get("date")));
                for (Map<String, String> notice : list) rows.add(row("no", notice.get("no"), "title", notice.get("title"), "date", notice.get("date")));
                break;
            case "/notice_insert.php":
                if (empty(q.get("title")) || empty(q.get("content"))) rows.add(row("return", "0"));
                else if (find(members, "no", q.get("member")) == null) rows.add(row("return", "2"));
                else {
                    notices.add(row("no", next(notices), "cate", "3", "member", q.get("member"), "date", now("yyyy-MM-dd"), "title", q.get("title"), "content", q.get("content")));
                    rows.add(row("return", "1"));
                }
                break;
            case "/content.php": {
                Map<String, String> notice = find(notices, "no", q.get("no"));
                if (notice == null) { send(exchange, 404, "text/plain", new byte[0]); return; }
                send(exchange, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(notice.get("title"))
                        + "</title></head><body><h1>" + escape(notice.get("title")) + "</h1><p>" + notice.get("date") + "</p><p>"
                        + escape(notice.get("content")) + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
                return;
            }
            case "/location1.php":
                for (Map<String, String> province : provinces) rows.add(row("no", province.get("no"), "title", province.get("title")));
                break;
            case "/location2.php":
                for (Map<String, String> district : districts) if (district.get("province").equals(q.get("no"))) rows.add(row("no", district.get("no"), "title", district.get("title")));
                break;
            case "/live_info.php":
                if (m != null) rows.add(row("url", "rtmp://" + host.replaceAll(":\\d+$", "") + "/live/" + m.get("no"), "bit5", m.get("bitrate"), "title", m.get("title"),
                        "count", m.get("count"), "total", m.get("total"), "hit", m.get("hit"), "last", m.get("last")));
                break;
            case "/member_setting.php":
                if (m == null) rows.add(row("return", "0"));
                else {
                    if (image != null) thumbs.put(m.get("no"), image);
                    else {
                        m.put("title", q.getOrDefault("title", ""));
                        m.put("count", String.valueOf(Integer.parseInt(m.get("count")) + 1));
                        m.put("last", now("yyyy-MM-dd HH:mm"));
                        m.put("onair", "1");
                    }
                    rows.add(row("return", "1"));
                }
                break;
            case "/media.php":
                for (Map<String, String> channel : members) {
                    if (channel.get("cate").equals("1")) continue;
                    boolean thumb = thumbs.containsKey(channel.get("no"));
                    rows.add(row("no", channel.get("no"), "title", channel.get("nickname"), "sub", channel.get("title"),
                            "image", thumb ? "http://" + host + "/profile_thumb/" + channel.get("no") + ".png" : "", "profile", "",
                            "url", "http://" + host.replaceAll(":\\d+$", "") + "/live/" + channel.get("no") + "/playlist.m3u8", "url2", "",
                            "ok", thumb ? "1" : "0", "state", channel.get("onair").equals("1") ? "1" : "0"));
                }
                break;
            default:
                byte[] thumb = path.matches("/profile_thumb/\\d+\\.png") ? thumbs.get(path.replaceAll("\\D", "")) : null;
                if (thumb == null) send(exchange, 404, "text/plain", new byte[0]);
                else send(exchange, 200, "image/png", thumb);
                return;
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"euc-kr\"?>\n<list>\n");
        for (Map<String, String> row : rows) {
            xml.append("<local");
            for (Map.Entry<String, String> entry : row.entrySet()) {
                xml.append(' ').append(entry.getKey()).append("=\"").append(escape(entry.getValue() == null ? "" : entry.getValue())).append('"');
            }
            xml.append(" />\n");
        }
        xml.append("</list>\n");
        send(exchange, 200, "text/xml; charset=euc-kr", xml.toString().getBytes(Charset.forName("EUC-KR")));
    }

    private Map<String, String> login(String id, String pw) {
        if (empty(id) || empty(pw)) return row("return", "0");
        Map<String, String> m = find(members, "id", id);
        if (m == null || !m.get("pw").equals(pw)) return row("return", "3");
        if (m.get("suspended").equals("1")) return row("return", "1");
        return row("return", "2", "member_no", m.get("no"), "member_id", m.get("id"), "member_nickname", m.get("nickname"));
    }

    private String insert(Map<String, String> q) {
        String cate = q.get("cate");
        if (!"1".equals(cate) && !"2".equals(cate) && !"3".equals(cate) || empty(q.get("user_id")) || empty(q.get("user_pw"))) return "0";
        if (find(members, "id", q.get("user_id")) != null) return "1";
        if (find(members, "nickname", q.get("user_nickname")) != null) return "2";
        if (find(members, "phone", q.get("user_phone")) != null) return "3";
        if (!empty(q.get("user_email")) && find(members, "email", q.get("user_email")) != null) return "4";
        Map<String, String> m = row("no", next(members), "cate", cate, "id", q.get("user_id"), "pw", q.get("user_pw"),
                "nickname", q.getOrDefault("user_nickname", ""), "phone", q.getOrDefault("user_phone", ""), "email", q.get("user_email"));
        if (!cate.equals("1")) {
            m.putAll(row("minister", q.get("info_minister"), "number", q.get("info_number"), "address1", q.get("info_address1"), "address2", q.get("info_address2")));
        }
        m.values().removeIf(value -> value == null);
        members.add(member(m));
        return "5";
    }

    /** Reads the multipart fields into q and returns the uploaded file's bytes, or null. */
    private static byte[] multipart(String body, String boundary, Map<String, String> q) {
        byte[] file = null;
        for (String part : body.split(Pattern.quote("--" + boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String headers = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (headers.contains("filename=")) file = content.getBytes(StandardCharsets.ISO_8859_1);
            else if (name.find()) q.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        return file;
    }

    private static Map<String, String> params(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null) return params;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    private static Map<String, String> row(String... namesAndValues) {
        Map<String, String> row = new LinkedHashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) row.put(namesAndValues[i], namesAndValues[i + 1]);
        return row;
    }

    private static Map<String, String> find(List<Map<String, String>> table, String name, String value) {
        for (Map<String, String> row : table) if (value != null && value.equals(row.get(name))) return row;
        return null;
    }

    private static String next(List<Map<String, String>> table) {
        int max = 0;
        for (Map<String, String> row : table) max = Math.max(max, Integer.parseInt(row.get("no")));
        return String.valueOf(max + 1);
    }

    private static boolean empty(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static String now(String format) {
        return new SimpleDateFormat(format).format(new Date());
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
