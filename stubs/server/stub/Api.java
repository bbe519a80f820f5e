// The JSON API of the local stand-in for the app's remote servers (tests and the local start): every endpoint
// under http://api.dental.example/api.svc/ that the app calls, working on data.json plus in-memory state
// (registered users and their tokens, new questions and follow-ups, uploaded images, feedback).
// Replies use the envelope {"success":int,"message":String,"result":...}; failures leave "result" out.
// An endpoint it does not serve answers 404 with the keys it received, in their order, under "received".
package stub;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

final class Api {
    static class City { int id, hotval; String name, group; double latitude, longitude; }
    static class Hosp { String id, hospital, phone, opentime, address, content, businfo, photourl; int city, level; double latitude, longitude; List<String> photos = new ArrayList<>(); }
    static class Doc { String id, hosp, name, intr, docinfo, phone, url; }
    static class User { String userid, email, password, nick, score, faceurl, bondhosp, device, mac; }
    static class Cat { String id, name, pic; List<String> keywords = new ArrayList<>(); }
    static class Reply { int type; String doctorid = "", date, content, img = "", thumb = ""; }
    static class Question { String id, cat, user, date, content, img = "", thumb = ""; int thumbW = 120, thumbH = 120; List<Reply> replys = new ArrayList<>(); }
    private static class Token { final String userid; final long until; Token(String u, long t) { userid = u; until = t; } }
    private static class Upload { final String url, thumb; final int w, h; Upload(String u, String t, int w, int h) { this.url = u; thumb = t; this.w = w; this.h = h; } }

    private final JsonObject data;
    private final Symptoms symptoms;
    private final int pageSize;
    private final List<City> cities;
    private final List<Hosp> hospitals;
    private final List<Doc> doctors;
    private final List<Cat> categories;
    private final List<Question> questions;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final List<Map<String, Object>> feedback = new ArrayList<>();
    private int nextUser = 100001, nextQuestion, nextUpload = 1;

    Api(JsonObject data, Symptoms symptoms) {
        this.data = data;
        this.symptoms = symptoms;
        pageSize = data.get("pageSize").getAsInt();
        cities = list(data, "cities", City.class);
        hospitals = list(data, "hospitals", Hosp.class);
        doctors = list(data, "doctors", Doc.class);
        categories = list(data, "categories", Cat.class);
        questions = list(data, "questions", Question.class);
        for (User u : list(data, "accounts", User.class)) users.put(u.userid, u);
        nextQuestion = 1 + questions.stream().mapToInt(q -> Integer.parseInt(q.id)).max().orElse(0);
        for (Question q : questions) if (q.thumb.isEmpty()) q.thumb = q.img;
    }

    private static <T> List<T> list(JsonObject data, String key, Class<T> type) {
        return StubServer.GSON.fromJson(data.get(key), TypeToken.getParameterized(List.class, type).getType());
    }

    String about() {
        return data.get("about").getAsString();
    }

    synchronized byte[] upload(String name) {
        return uploads.get(name);
    }

    /** Handles one API call; p holds the posted keys, ip the client's address. */
    synchronized Map<String, Object> call(String endpoint, Map<String, String> p, String ip) {
        switch (endpoint) {
            case "autoregister": return autoRegister(p);
            case "login": return login(p);
            case "checkver": return ok(checkver());
            case "questioncategorys":
                return ok(categories.stream().map(c -> m("id", c.id, "name", c.name, "pic", c.pic)).collect(Collectors.toList()));
            case "reqboardlist": {
                List<Object> list = new ArrayList<>();
                data.getAsJsonArray("boards").forEach(b -> list.add(m("url", b.getAsString())));
                return ok(m("list", list));
            }
            case "questionlist": return questionList(p);
            case "questions": return myQuestions(p);
            case "questiondetail": return questionDetail(p);
            case "question": return ask(p);
            case "hospitallist": return hospitalList(p, ip);
            case "getcitylist": return ok(m("list", cities.stream()
                    .sorted(Comparator.comparing((City c) -> "*".equals(c.group) ? "~" : c.group).thenComparing(c -> c.id))
                    .map(c -> m("id", c.id, "name", c.name, "hotval", c.hotval, "group", c.group)).collect(Collectors.toList())));
            case "hospitaldetail": return hospitalDetail(p, ip);
            case "hospdoctorlist": {
                List<Object> docs = doctors.stream().filter(d -> d.hosp.equals(p.get("id")))
                        .map(d -> m("id", d.id, "name", d.name, "intr", d.intr, "url", d.url)).collect(Collectors.toList());
                return ok(page(docs, p));
            }
            case "doctordetail": return doctorDetail(p, ip);
            case "toothlist":
            case "checklist": {
                Map<String, Object> list = symptoms.list(p.getOrDefault("id", ""));
                return list != null ? ok(list) : fail(0, "没有这颗牙");
            }
            case "toothdetail": {
                String title = symptoms.title(p.getOrDefault("id", ""));
                return title != null ? ok(m("ver", "1", "id", p.get("id"), "title", title)) : fail(0, "没有这个症状");
            }
            case "feedback": {
                User u = user(p);
                if (u == null) return fail(-1, "登录已过期");
                String text = unb64(p.get("content")).trim();
                if (text.isEmpty()) return fail(0, "反馈内容为空");
                feedback.add(m("id", feedback.size() + 1, "userid", u.userid, "content", text, "date", now()));
                return ok(m("id", String.valueOf(feedback.size())));
            }
            default:
                Map<String, Object> r = fail(0, "unknown endpoint: " + endpoint);
                r.put("received", p);
                r.put("unknown", true);
                return r;
        }
    }

    // ---- accounts ----

    /** A known device address gets its own account back with a new token; a new one gets a new account. */
    private Map<String, Object> autoRegister(Map<String, String> p) {
        String mac = p.getOrDefault("mac", "");
        for (User known : users.values()) {
            if (!mac.isEmpty() && mac.equals(known.mac)) return ok(session(known));
        }
        User u = new User();
        u.mac = mac;
        u.userid = String.valueOf(nextUser++);
        u.nick = "牙友" + u.userid.substring(u.userid.length() - 4);
        u.score = "0";
        u.faceurl = data.get("defaultFace").getAsString();
        u.bondhosp = "0";
        u.device = p.getOrDefault("os", "") + " " + p.getOrDefault("osver", "") + " " + p.getOrDefault("mf", "") + " "
                + p.getOrDefault("pd", "") + " " + p.getOrDefault("mac", "") + " app " + p.getOrDefault("appver", "");
        users.put(u.userid, u);
        return ok(session(u));
    }

    private Map<String, Object> login(Map<String, String> p) {
        String email = p.getOrDefault("email", "").trim(), pwd = p.getOrDefault("password", "").trim();
        for (User u : users.values()) {
            if (u.email != null && u.email.equalsIgnoreCase(email) && u.password.equalsIgnoreCase(pwd)) return ok(session(u));
        }
        return fail(0, "邮箱或密码错误");
    }

    /** New token for u; "expire" is the token's lifetime in seconds (stub.expire or data tokenSeconds). */
    private Map<String, Object> session(User u) {
        long seconds = Long.getLong("stub.expire", data.get("tokenSeconds").getAsLong());
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, new Token(u.userid, System.currentTimeMillis() + seconds * 1000));
        return m("userid", u.userid, "userID", u.userid, "token", token, "nick", u.nick, "score", u.score,
                "faceurl", u.faceurl, "expire", String.valueOf(seconds), "bondhosp", u.bondhosp);
    }

    /** The user of the posted token, or null when it is unknown or expired. */
    private User user(Map<String, String> p) {
        Token t = tokens.get(p.getOrDefault("token", ""));
        if (t == null) return null;
        if (t.until < System.currentTimeMillis()) {
            tokens.remove(p.get("token"));
            return null;
        }
        return users.get(t.userid);
    }

    private Map<String, Object> checkver() {
        Map<String, Object> r = new LinkedHashMap<>();
        JsonObject v = data.getAsJsonObject("version");
        for (String k : new String[] {"shareurl", "api", "abouturl", "imgurl", "sourceurl", "qrcode", "imurl", "sympurl",
                "bassurl", "appurl", "loginurl", "loginrgb", "ver", "tips", "url"}) {
            r.put(k, v.has(k) ? v.get(k).getAsString() : "");
        }
        r.put("ver", System.getProperty("stub.ver", (String) r.get("ver")));
        r.put("loginurl", System.getProperty("stub.loginurl", (String) r.get("loginurl")));
        return r;
    }

    // ---- questions ----

    private Map<String, Object> questionList(Map<String, String> p) {
        String cat = p.getOrDefault("id", "0"), keyword = unb64(p.get("question")).trim();
        List<Object> list = questions.stream()
                .filter(q -> cat.isEmpty() || cat.equals("0") || q.cat.equals(cat))
                .filter(q -> keyword.isEmpty() || q.content.contains(keyword)
                        || q.replys.stream().anyMatch(r -> r.content.contains(keyword)))
                .sorted(Comparator.comparing(Api::lastTime).reversed()).map(this::questionBean).collect(Collectors.toList());
        return ok(page(list, p));
    }

    /** "My questions": reply 1 = answered by a doctor, 0 = not answered yet, anything else = all. */
    private Map<String, Object> myQuestions(Map<String, String> p) {
        User u = user(p);
        if (u == null) return fail(-1, "登录已过期");
        String reply = p.getOrDefault("reply", "");
        List<Object> list = questions.stream().filter(q -> q.user.equals(u.userid))
                .filter(q -> !(reply.equals("1") || reply.equals("0")) || (doctorReply(q) != null) == reply.equals("1"))
                .sorted(Comparator.comparing(Api::lastTime).reversed()).map(this::questionBean).collect(Collectors.toList());
        return ok(page(list, p));
    }

    private Map<String, Object> questionBean(Question q) {
        Reply r = doctorReply(q);
        Doc d = r != null ? doctor(r.doctorid) : null;
        Hosp h = d != null ? hospital(d.hosp) : null;
        Reply last = q.replys.isEmpty() ? null : q.replys.get(q.replys.size() - 1);
        String logo = last == null ? "0" : isUser(last) ? "2" : "1";
        return m("id", q.id, "newlogo", logo, "content", b64(q.content), "answer", r != null ? b64(r.content) : "",
                "lasttime", lastTime(q), "hospid", h != null ? h.id : "", "doctorid", d != null ? d.id : "",
                "fromdoctor", d != null ? d.name : "", "imgurl", d != null ? d.url : data.get("noDoctorPic").getAsString(),
                "fromhosp", h != null ? h.hospital : "", "havpic", q.img.isEmpty() ? "0" : "1");
    }

    private Map<String, Object> questionDetail(Map<String, String> p) {
        Question q = question(p.get("questionid"));
        if (q == null) return fail(0, "问题不存在");
        User author = users.get(q.user);
        List<Object> replys = new ArrayList<>();
        for (Reply r : q.replys) {
            Doc d = isUser(r) ? null : doctor(r.doctorid);
            String photo = d != null ? d.url : author != null ? author.faceurl : data.get("defaultFace").getAsString();
            replys.add(m("type", r.type, "replyContent", r.content, "date", r.date, "photourl", photo,
                    "thumbImg", r.thumb.isEmpty() ? r.img : r.thumb, "img", r.img, "doctorid", r.doctorid,
                    "thumbW", q.thumbW, "thumbH", q.thumbH));
        }
        return ok(m("userid", q.user, "content", q.content, "date", q.date, "img", q.img, "thumbImg", q.thumb,
                "thumbW", q.thumbW, "thumbH", q.thumbH, "replys", replys));
    }

    /** A new question (questionid "0") or the author's follow-up to an existing one. */
    private Map<String, Object> ask(Map<String, String> p) {
        User u = user(p);
        if (u == null) return fail(-1, "登录已过期");
        String text = unb64(p.get("contents")).trim(), qid = p.getOrDefault("questionid", "0").trim();
        if (text.isEmpty()) return fail(0, "内容不能为空");
        Upload img = storeImage(p.get("img"));
        Question q;
        if (qid.isEmpty() || qid.equals("0")) {
            q = new Question();
            q.id = String.valueOf(nextQuestion++);
            q.cat = category(p.getOrDefault("categoryid", "0"), text);
            q.user = u.userid;
            q.date = now();
            q.content = text;
            if (img != null) {
                q.img = img.url;
                q.thumb = img.thumb;
                q.thumbW = img.w;
                q.thumbH = img.h;
            }
            questions.add(q);
        } else {
            q = question(qid);
            if (q == null) return fail(0, "问题不存在");
            if (!q.user.equals(u.userid)) return fail(0, "只能追问自己的问题");
            Reply r = new Reply();
            r.type = 1;
            r.date = now();
            r.content = text;
            if (img != null) {
                r.img = img.url;
                r.thumb = img.thumb;
            }
            q.replys.add(r);
        }
        return ok(m("docmedal", 0, "questionid", q.id));
    }

    /** The posted category if it exists, else the one whose keywords occur most in the text, else the default. */
    private String category(String posted, String text) {
        String best = data.get("defaultCategory").getAsString();
        int bestHits = 0;
        for (Cat c : categories) {
            if (c.id.equals(posted)) return posted;
            int hits = (int) c.keywords.stream().filter(text::contains).count();
            if (hits > bestHits) {
                bestHits = hits;
                best = c.id;
            }
        }
        return best;
    }

    /** Keeps an uploaded Base64 image as upN.jpg plus a PNG thumbnail (at most 120x120) upN_t.png. */
    private Upload storeImage(String base64) {
        byte[] bytes = unb64bytes(base64);
        if (bytes == null || bytes.length == 0) return null;
        String name = "up" + nextUpload++, img = "http://img.dental.example/";
        uploads.put(name + ".jpg", bytes);
        BufferedImage full = null;
        try {
            full = ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (Exception ignored) {
            // not a readable image: served back as it came
        }
        if (full == null) return new Upload(img + name + ".jpg", img + name + ".jpg", 120, 120);
        double scale = Math.min(1.0, 120.0 / Math.max(full.getWidth(), full.getHeight()));
        int w = Math.max(1, (int) Math.round(full.getWidth() * scale)), h = Math.max(1, (int) Math.round(full.getHeight() * scale));
        BufferedImage thumb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        thumb.getGraphics().drawImage(full.getScaledInstance(w, h, Image.SCALE_SMOOTH), 0, 0, null);
        uploads.put(name + "_t.png", StubServer.encode(thumb, "png"));
        return new Upload(img + name + ".jpg", img + name + "_t.png", w, h);
    }

    private Question question(String id) {
        return questions.stream().filter(q -> q.id.equals(id)).findFirst().orElse(null);
    }

    private static boolean isUser(Reply r) {
        return r.type == 1 || r.type == 3;
    }

    private static Reply doctorReply(Question q) {
        Reply found = null;
        for (Reply r : q.replys) if (!isUser(r)) found = r;
        return found;
    }

    private static String lastTime(Question q) {
        return q.replys.isEmpty() ? q.date : q.replys.get(q.replys.size() - 1).date;
    }

    // ---- hospitals and doctors ----

    private Map<String, Object> hospitalList(Map<String, String> p, String ip) {
        int city = (int) num(p.get("cityid"), 0);
        String keyword = unb64(p.get("hospital")).trim();
        double[] at = position(p, ip);
        List<Object> list = hospitals.stream()
                .filter(h -> city == 0 || h.city == city)
                .filter(h -> keyword.isEmpty() || h.hospital.contains(keyword))
                .sorted(Comparator.comparingDouble(h -> distance(at, h.latitude, h.longitude)))
                .map(h -> m("id", h.id, "hospital", h.hospital, "latitude", h.latitude, "longitude", h.longitude,
                        "photourl", h.photourl, "dist", dist(at, h.latitude, h.longitude), "level", h.level))
                .collect(Collectors.toList());
        return ok(page(list, p));
    }

    private Map<String, Object> hospitalDetail(Map<String, String> p, String ip) {
        Hosp h = hospital(p.get("hospitalid"));
        if (h == null) return fail(0, "医院不存在");
        List<Object> imgs = h.photos.stream().map(u -> m("url", u, "urly", u)).collect(Collectors.toList());
        return ok(m("id", h.id, "hospital", h.hospital, "level", h.level, "phone", h.phone, "opentime", h.opentime,
                "address", h.address, "content", h.content, "businfo", h.businfo, "hospimg", imgs,
                "latitude", h.latitude, "longitude", h.longitude, "dist", dist(position(p, ip), h.latitude, h.longitude)));
    }

    /** dist: from the posted position (the app posts none, so the IP city's centre) to the doctor's hospital. */
    private Map<String, Object> doctorDetail(Map<String, String> p, String ip) {
        Doc d = doctor(p.get("doctorid"));
        if (d == null) return fail(0, "医生不存在");
        Hosp h = hospital(d.hosp);
        Map<String, Object> r = m("id", d.id, "name", d.name, "hospital", h != null ? h.hospital : "", "phone", d.phone,
                "docinfo", d.docinfo, "intr", d.intr, "url", d.url);
        if (h != null) r.put("dist", dist(position(p, ip), h.latitude, h.longitude));
        return ok(r);
    }

    private Hosp hospital(String id) {
        return hospitals.stream().filter(h -> h.id.equals(id)).findFirst().orElse(null);
    }

    private Doc doctor(String id) {
        return doctors.stream().filter(d -> d.id.equals(id)).findFirst().orElse(null);
    }

    /** The posted latitude/longitude, or the centre of the client's IP city when there is no usable fix. */
    private double[] position(Map<String, String> p, String ip) {
        double lat = num(p.get("latitude"), Double.NaN), lon = num(p.get("longitude"), Double.NaN);
        if (valid(lat, lon)) return new double[] {lat, lon};
        City c = ipCity(ip);
        return new double[] {c.latitude, c.longitude};
    }

    private static boolean valid(double lat, double lon) {
        return !Double.isNaN(lat) && !Double.isNaN(lon) && Math.abs(lat) <= 90 && Math.abs(lon) <= 180
                && (Math.abs(lat) > 1e-6 || Math.abs(lon) > 1e-6);
    }

    /** Haversine distance in metres. */
    static double distance(double[] from, double lat, double lon) {
        double dLat = Math.toRadians(lat - from[0]), dLon = Math.toRadians(lon - from[1]);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(from[0])) * Math.cos(Math.toRadians(lat)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    private static String dist(double[] from, double lat, double lon) {
        return String.valueOf(Math.round(distance(from, lat, lon)));
    }

    // ---- IP lookup ----

    private City ipCity(String ip) {
        JsonObject cfg = data.getAsJsonObject("ipLocation");
        int id = cfg.get("defaultCity").getAsInt();
        for (var e : cfg.getAsJsonArray("ranges")) {
            if (ip != null && ip.startsWith(e.getAsJsonObject().get("prefix").getAsString())) {
                id = e.getAsJsonObject().get("city").getAsInt();
                break;
            }
        }
        final int want = id;
        return cities.stream().filter(c -> c.id == want).findFirst().orElse(cities.get(0));
    }

    /** {"status":0,"city":name,"x":longitude,"y":latitude} for the IP (data ipLocation: prefixes, then the default). */
    synchronized Map<String, Object> ipLocation(String ip) {
        City c = ipCity(ip);
        return m("status", 0, "city", c.name, "x", String.valueOf(c.longitude), "y", String.valueOf(c.latitude));
    }

    // ---- helpers ----

    private Map<String, Object> page(List<Object> all, Map<String, String> p) {
        int no = Math.max(1, (int) num(p.get("pageno"), 1));
        int allpage = Math.max(1, (all.size() + pageSize - 1) / pageSize);
        int from = Math.min(all.size(), (no - 1) * pageSize);
        return m("allpage", allpage, "pageno", no, "list", new ArrayList<>(all.subList(from, Math.min(all.size(), from + pageSize))));
    }

    private static double num(String s, double fallback) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    private static Map<String, Object> ok(Object result) {
        return m("success", 1, "message", "成功", "result", result);
    }

    private static Map<String, Object> fail(int code, String message) {
        return m("success", code, "message", message);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    /** Lenient Base64: whitespace dropped, URL-safe letters and missing padding accepted; null if it is not Base64. */
    private static byte[] unb64bytes(String s) {
        if (s == null) return null;
        String t = s.replaceAll("\\s", "").replace('-', '+').replace('_', '/');
        try {
            return Base64.getDecoder().decode(t);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Base64 text decoded as UTF-8; text that is not Base64 of valid UTF-8 is taken as it came. */
    static String unb64(String s) {
        if (s == null) return "";
        byte[] b = unb64bytes(s);
        if (b == null) return s;
        try {
            return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(b)).toString();
        } catch (CharacterCodingException e) {
            return s;
        }
    }
}
