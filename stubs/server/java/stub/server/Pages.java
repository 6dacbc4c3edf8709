// Stand-in for the server's web portal pages: small HTML pages that show what the stub server holds.
package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

final class Pages {

    /**
     * Check type -> name and the suffix of its result page detectDetails{suffix}.html.
     */
    private static final String[][] TYPES = {
            {"01", "血氧", "xy"}, {"02", "心电", "xd"}, {"03", "血压", "xya"}, {"04", "体温", "tw"},
            {"06", "血糖", "xt"}, {"07", "体脂", "tz"}, {"08", "舌象", null},
    };

    private Pages() {
    }

    static String esc(String s) {
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String[] type(String code) {
        for (String[] t : TYPES) {
            if (t[0].equals(code)) {
                return t;
            }
        }
        return new String[]{code, "检测", null};
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
    }

    static String notFound(String what) {
        return page("未找到", "<p>" + esc(what) + "</p>");
    }

    private static String table(JsonObject o) {
        StringBuilder b = new StringBuilder("<table>");
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            b.append("<tr><th>").append(esc(e.getKey())).append("</th><td>").append(esc(str(o, e.getKey()))).append("</td></tr>");
        }
        return b.append("</table>").toString();
    }

    private static String name(JsonObject user) {
        return user == null ? "未登录" : "02".equals(str(user, "accountStatus")) ? "游客" : str(user, "userName");
    }

    /**
     * The portal's index: the signed-in user and the tests, started through the page bridge
     * apppage.show(10 + type); the extended portal adds the full inspection, show(3).
     */
    static String index(JsonObject user, boolean full) {
        StringBuilder b = new StringBuilder("<p>").append(esc(name(user))).append("</p><ul>");
        if (full) {
            b.append("<li><a href=\"javascript:apppage.show(3)\">全套检测</a></li>");
        }
        for (String[] t : TYPES) {
            b.append("<li><a href=\"javascript:apppage.show(").append(10 + Integer.parseInt(t[0])).append(")\">")
                    .append(t[1]).append("</a></li>");
        }
        return page("首页", b.append("</ul>").toString());
    }

    /**
     * One stored result (detectDetails*.html) or tongue (hisDataSxjyDetails.html).
     */
    static String detail(JsonObject r) {
        String code = str(r, "checkType");
        String body = table(r);
        if ("02".equals(code)) {
            body += "<p><a href=\"javascript:ecg.showEcg('" + esc(str(r, "analysisId")) + "')\">心电图</a></p>";
        }
        if (str(r, "imagePath") != null) {
            body = "<img src=\"" + esc(str(r, "imagePath")) + "\" width=\"400\">" + body;
        }
        return page(type(code)[1] + "结果", body);
    }

    /**
     * A list of results and tongues, each linked to its page (history, full report).
     */
    static String list(String title, JsonObject user, List<JsonObject> items, String base) {
        StringBuilder b = new StringBuilder("<p>").append(esc(name(user))).append("</p><ul>");
        for (JsonObject r : items) {
            String[] t = type(str(r, "checkType"));
            String url = t[2] != null ? "webpage/health/detectDetails" + t[2] + ".html?analysisId=" + str(r, "analysisId")
                    : "webpage/health/hisDataSxjyDetails.html?tongueId=" + str(r, "id");
            b.append("<li><a href=\"").append(esc(base + url)).append("\">").append(t[1]).append("</a></li>");
        }
        if (items.isEmpty()) {
            b.append("<li>暂无记录</li>");
        }
        return page(title, b.append("</ul>").toString());
    }

    static String profile(JsonObject user) {
        if (user == null) {
            return notFound("未登录");
        }
        String pic = str(user, "userLocalPic");
        return page("我的资料", (pic != null ? "<img src=\"" + esc(pic) + "\" width=\"200\">" : "") + table(user));
    }

    /**
     * The pad's notices: the call-backs booked on it.
     */
    static String notices(List<JsonObject> bookings) {
        StringBuilder b = new StringBuilder("<ul>");
        for (JsonObject o : bookings) {
            b.append("<li>预约回电 ").append(esc(str(o, "userPhone"))).append(" ").append(esc(str(o, "time"))).append("</li>");
        }
        if (bookings.isEmpty()) {
            b.append("<li>暂无公告</li>");
        }
        return page("公告", b.append("</ul>").toString());
    }

    static String cart(JsonObject user, int count) {
        return page("购物车", "<p>" + esc(name(user)) + "</p><p>共 " + count + " 件商品</p>");
    }
}
