// Tooth symptoms for the local stand-in for the app's remote servers (tests and the local start): the symptom
// list of every tooth (h11..h48, r51..r85, hall, rall), built from the grouping rules in data.json "teeth"
// (dentition, tooth type, upper/lower arch, whole mouth), and the HTML pages served at /app/sickinfo/<id>.
// Pages hold no raw '#' or '%' because the app shows them with WebView.loadData.
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Symptoms {
    /** Section-header item id, SymptemListAdapter.SECTAG in the app. */
    static final String SECTAG = "sec";
    private static final String PAGE_URL = "http://www.toothapp.example/app/sickinfo/";

    private final JsonObject teeth, symptoms;

    /** A tooth id split up; type is null for the whole mouth (hall, rall). */
    private static final class Tooth {
        String id, dent, quadrant, name, type;
    }

    Symptoms(JsonObject data) {
        teeth = data.getAsJsonObject("teeth");
        symptoms = data.getAsJsonObject("symptoms");
    }

    private Tooth tooth(String id) {
        if (id == null || id.length() < 3) return null;
        JsonObject dent = teeth.getAsJsonObject(id.substring(0, 1));
        if (dent == null) return null;
        Tooth t = new Tooth();
        t.id = id;
        t.dent = id.substring(0, 1);
        if (id.substring(1).equals("all")) {
            t.name = dent.get("allName").getAsString();
            return t;
        }
        if (id.length() != 3) return null;
        t.quadrant = id.substring(1, 2);
        JsonElement quad = dent.getAsJsonObject("quadrants").get(t.quadrant);
        JsonElement pos = dent.getAsJsonObject("positions").get(id.substring(2));
        if (quad == null || pos == null) return null;
        t.name = quad.getAsString() + pos.getAsJsonArray().get(0).getAsString();
        t.type = pos.getAsJsonArray().get(1).getAsString();
        return t;
    }

    private boolean applies(JsonObject section, Tooth t) {
        if (section.has("dentition") && !section.get("dentition").getAsString().equals(t.dent)) return false;
        if (t.type == null) return !section.has("types") && !section.has("arch");
        if (section.has("whole") && section.get("whole").getAsBoolean()) return false;
        if (section.has("types") && !contains(section.getAsJsonArray("types"), t.type)) return false;
        boolean upper = teeth.get("upperQuadrants").getAsString().contains(t.quadrant);
        return !section.has("arch") || section.get("arch").getAsString().equals(upper ? "upper" : "lower");
    }

    private static boolean contains(JsonArray a, String s) {
        for (JsonElement e : a) if (e.getAsString().equals(s)) return true;
        return false;
    }

    /** The sections of a tooth: each is {title, symptom ids}, a symptom listed once per tooth. */
    private List<Object[]> sections(Tooth t) {
        List<Object[]> out = new ArrayList<>();
        Set<String> seen = new LinkedHashSet<>();
        for (JsonElement e : teeth.getAsJsonArray("sections")) {
            JsonObject s = e.getAsJsonObject();
            if (!applies(s, t)) continue;
            List<String> ids = new ArrayList<>();
            for (JsonElement id : s.getAsJsonArray("symptoms")) if (seen.add(id.getAsString())) ids.add(id.getAsString());
            if (!ids.isEmpty()) out.add(new Object[] {s.get("title").getAsString(), ids});
        }
        return out;
    }

    private String icon(Tooth t) {
        return t.type == null ? teeth.get("allIcon").getAsString()
                : teeth.getAsJsonObject("types").getAsJsonObject(t.type).get("icon").getAsString();
    }

    /** SymptemBean {id, content, icon, list:[{id,text}]} for a tooth id, or null for an unknown id. */
    @SuppressWarnings("unchecked")
    Map<String, Object> list(String id) {
        Tooth t = tooth(id);
        if (t == null) return null;
        List<Object> items = new ArrayList<>();
        items.add(Api.m("id", "-1", "text", t.name + "概况"));
        for (Object[] s : sections(t)) {
            items.add(Api.m("id", SECTAG, "text", s[0]));
            for (String sid : (List<String>) s[1]) items.add(Api.m("id", sid, "text", name(sid)));
        }
        return Api.m("id", t.id, "content", t.name, "icon", icon(t), "list", items);
    }

    private String name(String symptomId) {
        return symptoms.getAsJsonObject(symptomId).get("name").getAsString();
    }

    /** Title of a symptom or tooth id, or null when it is neither. */
    String title(String id) {
        if (symptoms.has(id)) return name(id);
        Tooth t = tooth(id);
        return t != null ? t.name : null;
    }

    /** The HTML page of a symptom or a tooth, or null for an unknown id. */
    @SuppressWarnings("unchecked")
    String html(String id) {
        StringBuilder b = new StringBuilder();
        if (symptoms.has(id)) {
            JsonObject s = symptoms.getAsJsonObject(id);
            b.append("<img src=\"").append(esc(s.get("img").getAsString())).append("\" style=\"width:170px\">");
            b.append("<p>").append(esc(s.get("summary").getAsString())).append("</p>");
            b.append("<h3>常见原因</h3>").append(ul(s.getAsJsonArray("causes")));
            b.append("<h3>处理建议</h3>").append(ul(s.getAsJsonArray("advice")));
            List<String> where = new ArrayList<>();
            for (JsonElement e : teeth.getAsJsonArray("sections")) {
                if (contains(e.getAsJsonObject().getAsJsonArray("symptoms"), id)) where.add(e.getAsJsonObject().get("title").getAsString());
            }
            b.append("<h3>所属分类</h3><p>").append(esc(String.join("、", where))).append("</p>");
            b.append("<p style=\"color:gray\">以上内容仅供参考，请以医生面诊为准。</p>");
            return page(name(id), b.toString());
        }
        Tooth t = tooth(id);
        if (t == null) return null;
        b.append("<img src=\"").append(esc(icon(t))).append("\" style=\"width:170px\">");
        if (t.type != null) {
            JsonObject type = teeth.getAsJsonObject("types").getAsJsonObject(t.type);
            b.append("<p>牙位编号 ").append(esc(t.id.substring(1))).append("，属于").append(esc(type.get("name").getAsString()))
                    .append("。").append(esc(type.get("desc").getAsString())).append("</p>");
        } else {
            b.append("<p>").append(esc(t.name)).append("的常见问题如下。</p>");
        }
        for (Object[] s : sections(t)) {
            b.append("<h3>").append(esc((String) s[0])).append("</h3><ul>");
            for (String sid : (List<String>) s[1]) {
                b.append("<li><a href=\"").append(PAGE_URL).append(sid).append("?h=1\">").append(esc(name(sid))).append("</a></li>");
            }
            b.append("</ul>");
        }
        return page(t.name, b.toString());
    }

    private static String ul(JsonArray items) {
        StringBuilder b = new StringBuilder("<ul>");
        for (JsonElement e : items) b.append("<li>").append(esc(e.getAsString())).append("</li>");
        return b.append("</ul>").toString();
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head>"
                + "<body style=\"font-family:sans-serif;color:rgb(51,51,51);line-height:1.6\"><h2>" + esc(title) + "</h2>"
                + body + "</body></html>";
    }

    /** HTML-escapes text and swaps '#' and '%' (which WebView.loadData would misread) for their full-width forms. */
    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("#", "＃").replace("%", "％");
    }
}
