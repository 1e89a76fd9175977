/*
 * Stand-in for the app's conference server, which cannot be had here. A small JDK HttpServer that
 * keeps conferences, members and registered users in memory and applies each call that
 * ConfClient, CallClient, RegisterChecker and ShareStatClient make (POST <base>/<call>, form
 * parameters, "me" = the caller's number; answers JSON {"status","desc","obj","obj2"}).
 * Whoever starts it seeds it, one line each:
 *   user <mobile> <name>                                a registered user
 *   conf <confno> <name> <password> <owner> [reserveId] a conference; the owner is in it as host
 *   member <confno> <mobile> [state]                    a member: "2" in (default), "1" called, "0" absent
 *   live <rtmp base>                                    where live URLs point (default rtmp://<bind host>/live)
 * By hand: java -cp target/classes unnamed.ConfServer <port> [seed file]
 */
package unnamed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ConfServer {
    public static class Member {
        public String mobile, name = "", state = "2", mic = "1", camera = "0", host = "0";
        public String hand = "0", handSerial = "", liveUrl = "", notice = "", callMode = "";
    }

    public static class Conference {
        public String confno, name, password, owner, reserveId = "", startTime;
        public String muteMode = "0", joinMode = "1", confMode = "1", shareMobile = "", shareTarget = "";
        public String mainScreen = "";
        public final Map<String, Member> members = new LinkedHashMap<>();
    }

    /** mobile -> name */
    public final Map<String, String> users = new LinkedHashMap<>();
    public final Map<String, Conference> conferences = new LinkedHashMap<>();
    /** share channel ("to") -> reports */
    public final Map<String, Integer> shareCounts = new HashMap<>();
    public String liveBase;
    private HttpServer http;
    private int serials;

    public static void main(String[] args) throws IOException {
        ConfServer server = new ConfServer();
        if (args.length > 1) {
            for (String line : Files.readAllLines(Paths.get(args[1]))) {
                server.seed(line);
            }
        }
        System.out.println("Conference server at " + server.start(Integer.parseInt(args[0])));
    }

    /** One seed line (see the top of this file); blank lines and lines starting with # are skipped. */
    public synchronized void seed(String line) {
        String[] w = line.trim().split("\\s+");
        if (w[0].equals("user")) {
            users.put(w[1], w[2]);
        } else if (w[0].equals("conf")) {
            Conference c = new Conference();
            c.confno = w[1];
            c.name = w[2];
            c.password = w[3];
            c.owner = w[4];
            c.reserveId = w.length > 5 ? w[5] : "";
            c.startTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
            conferences.put(c.confno, c);
            add(c, c.owner).host = "1";
        } else if (w[0].equals("member")) {
            add(conferences.get(w[1]), w[2]).state = w.length > 3 ? w[3] : "2";
        } else if (w[0].equals("live")) {
            liveBase = w[1];
        }
    }

    /** Listens on the loopback address (port 0: any free port); returns the base URL. */
    public String start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.start();
        if (liveBase == null) {
            liveBase = "rtmp://" + http.getAddress().getHostString() + "/live";
        }
        return url();
    }

    public String url() {
        return "http://" + http.getAddress().getHostString() + ":" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        Map<String, Object> answer;
        try {
            answer = handle(exchange.getRequestURI().getPath().substring(1), p);
        } catch (RuntimeException e) { // e.g. a parameter left out
            answer = fail("Bad call: " + e);
        }
        byte[] out = json(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private synchronized Map<String, Object> handle(String call, Map<String, String> p) {
        String me = p.getOrDefault("me", ""), mobile = p.get("mobile");
        switch (call) {
            case "checkUser":
                return answer("0", "ok", users.containsKey(mobile) ? "1" : "0", null);
            case "reportShare":
                shareCounts.merge(p.get("to"), 1, Integer::sum);
                return ok();
            case "queryReserveInvite":
                for (Conference c : conferences.values()) {
                    if (!c.reserveId.isEmpty() && c.reserveId.equals(p.get("reserveId"))) {
                        return answer("0", "ok", "Reserved conference " + invite(c), null);
                    }
                }
                return fail("No reserved conference " + p.get("reserveId"));
        }
        String no = call.equals("queryLiveInvite") ? p.get("liveId") : p.get("confno");
        Conference c = conferences.get(no);
        if (c == null) {
            return fail("No conference " + no);
        }
        Member m = mobile == null ? null : c.members.get(mobile);
        if (m == null && Arrays.asList("notifyMember", "operateMember", "renameMember", "setHost",
                "setMainScreen", "setMemberHandState", "updateMemberState").contains(call)) {
            return fail("No member " + mobile + " in conference " + no);
        }
        Member own = c.members.get(me);
        if (own == null && (call.equals("exitConf") || call.equals("setHandState"))) {
            return fail(me + " is not in conference " + no);
        }
        switch (call) {
            case "changeMember":
                for (String each : p.get("mobiles").split(",")) {
                    if ("add".equals(p.get("action"))) {
                        if (!c.members.containsKey(each)) {
                            add(c, each).state = "0";
                        }
                    } else if ("delete".equals(p.get("action"))) {
                        remove(c, each);
                    } else {
                        return fail("Unknown action " + p.get("action"));
                    }
                }
                return ok();
            case "callMember":
                for (String each : mobile.split(",")) {
                    Member called = add(c, each);
                    called.state = "2"; // the stand-in's phones answer at once
                    called.callMode = p.get("callmode");
                }
                return ok();
            case "destroyConf":
                conferences.remove(no);
                return ok();
            case "exitConf":
                own.state = "0";
                if (me.equals(c.shareMobile)) {
                    c.shareMobile = "";
                    c.confMode = "1";
                }
                return ok();
            case "notifyMember":
                m.notice = p.get("type");
                if ("default".equals(m.notice)) {
                    m.state = "1";
                }
                return ok();
            case "operateMember":
                switch (p.get("operation")) {
                    case "mute": m.mic = "0"; break;
                    case "unmute": m.mic = "1"; break;
                    case "reverse_mute": m.mic = "1".equals(m.mic) ? "0" : "1"; break;
                    case "kick": remove(c, mobile); break;
                    case "floor": m.mic = "1"; m.hand = "0"; break;
                    default: return fail("Unknown operation " + p.get("operation"));
                }
                return ok();
            case "queryConfInfo":
                return answer("0", "ok", info(c), null);
            case "queryConfInvite":
                return answer("0", "ok", "Conference " + invite(c), null);
            case "queryLiveInvite":
                String page = url() + "/live/" + no + "?flag=" + p.get("flag");
                return answer("0", "ok", "Live broadcast of conference " + c.name + ": " + page, page);
            case "queryShareInfo":
                Map<String, Object> share = map("pushUrl", liveBase + "/" + no + "_" + me);
                share.put("events", List.of(shareEvent(c)));
                return answer("0", "ok", share, null);
            case "renameMember":
                m.name = p.get("name");
                return ok();
            case "sendConfAction":
                String action = p.get("action");
                if (action.startsWith("confirmMuteAll") || action.equals("cancelMute")) {
                    // The one who mutes all keeps the own mic; cancelling opens every mic.
                    c.muteMode = action.equals("cancelMute") ? "0" : action.endsWith("Force") ? "2" : "1";
                    for (Member each : c.members.values()) {
                        if (c.muteMode.equals("0") || !each.mobile.equals(me)) {
                            each.mic = c.muteMode.equals("0") ? "1" : "0";
                        }
                    }
                } else if (action.equals("openJoinMember") || action.equals("closeJoinMember")) {
                    c.joinMode = action.startsWith("open") ? "1" : "0";
                } else {
                    return fail("Unknown action " + action);
                }
                return ok();
            case "setHandState":
                own.hand = p.get("state");
                if ("2".equals(own.hand)) {
                    own.handSerial = String.valueOf(++serials);
                }
                return ok();
            case "setHost":
                boolean grant = "1".equals(p.get("permit"));
                for (Member each : c.members.values()) {
                    if (grant || each == m) {
                        each.host = each == m && grant ? "1" : "0";
                    }
                }
                return ok();
            case "setMainScreen":
                c.mainScreen = mobile;
                return ok();
            case "setMemberHandState":
                m.hand = p.get("state");
                return ok();
            case "setShareState":
                if ("2".equals(p.get("state"))) {
                    if (!c.shareMobile.isEmpty() && !c.shareMobile.equals(me)) {
                        return answer("3", c.shareMobile + " is sharing", null, null);
                    }
                    c.confMode = "2";
                    c.shareMobile = me;
                    c.shareTarget = p.get("target");
                    return ok();
                }
                if (c.shareMobile.isEmpty()) {
                    return answer("2", "Nobody is sharing", null, null);
                }
                c.confMode = "1";
                c.shareMobile = "";
                return ok();
            case "updateMemberState":
                if (!p.get("mic").isEmpty()) {
                    m.mic = p.get("mic");
                }
                if (!p.get("camera").isEmpty()) {
                    m.camera = p.get("camera");
                    m.liveUrl = "1".equals(m.camera) ? liveBase + "/" + no + "_" + mobile : "";
                }
                return ok();
            default:
                return fail("Unknown call " + call);
        }
    }

    private Member add(Conference c, String mobile) {
        return c.members.computeIfAbsent(mobile, k -> {
            Member m = new Member();
            m.mobile = k;
            m.name = users.getOrDefault(k, "");
            return m;
        });
    }

    private void remove(Conference c, String mobile) {
        c.members.remove(mobile);
        if (mobile.equals(c.mainScreen)) {
            c.mainScreen = "";
        }
        if (mobile.equals(c.shareMobile)) {
            c.shareMobile = "";
            c.confMode = "1";
        }
    }

    private String invite(Conference c) {
        return c.name + " by " + users.getOrDefault(c.owner, c.owner) + ", started " + c.startTime
                + ": number " + c.confno + ", password " + c.password;
    }

    /** Conference info, full member list (Base64 of JSON), and the share and main-screen events. */
    private Map<String, Object> info(Conference c) {
        List<Object> list = new ArrayList<>();
        for (Member m : c.members.values()) {
            list.add(map("mobile", m.mobile, "name", m.name, "state", m.state, "micState", m.mic,
                    "cameraState", m.camera, "host", m.host, "handState", m.hand, "handSerial", m.handSerial));
        }
        Map<String, Object> info = map("confId", c.confno, "confno", c.confno, "confName", c.name,
                "confPass", c.password, "confStartTime", c.startTime,
                "confCreatorName", users.getOrDefault(c.owner, c.owner),
                "count", String.valueOf(c.members.size()), "muteMode", c.muteMode, "joinMode", c.joinMode,
                "dataType", "1", "memberlist", base64(json(list)));
        info.put("events", List.of(shareEvent(c), map("type", "55", "opt", "1", "main_screen", c.mainScreen)));
        return info;
    }

    private Map<String, Object> shareEvent(Conference c) {
        List<Object> lives = new ArrayList<>();
        for (Member m : c.members.values()) {
            if (!m.liveUrl.isEmpty()) {
                lives.add(map("live_user_id", m.mobile, "live_url", m.liveUrl));
            }
        }
        return map("type", "55", "opt", "2", "conf_mode", c.confMode, "shareMobile", c.shareMobile,
                "event", "live_list", "live_list", base64(json(lives)));
    }

    private static Map<String, Object> ok() {
        return answer("0", "ok", null, null);
    }

    private static Map<String, Object> fail(String desc) {
        return answer("1", desc, null, null);
    }

    private static Map<String, Object> answer(String status, String desc, Object obj, Object obj2) {
        Map<String, Object> answer = map("status", status, "desc", desc);
        if (obj != null) {
            answer.put("obj", obj);
        }
        if (obj2 != null) {
            answer.put("obj2", obj2);
        }
        return answer;
    }

    private static Map<String, Object> map(String... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }

    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /** JSON of maps, lists and strings. */
    private static String json(Object o) {
        StringBuilder b = new StringBuilder();
        if (o instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                b.append(b.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
            }
            return b.length() == 0 ? "{}" : b.append('}').toString();
        }
        if (o instanceof List) {
            for (Object each : (List<?>) o) {
                b.append(b.length() == 0 ? "[" : ",").append(json(each));
            }
            return b.length() == 0 ? "[]" : b.append(']').toString();
        }
        b.append('"');
        for (char ch : String.valueOf(o).toCharArray()) {
            if (ch == '"' || ch == '\\') {
                b.append('\\').append(ch);
            } else if (ch < 0x20) {
                b.append(String.format("\\u%04x", (int) ch));
            } else {
                b.append(ch);
            }
        }
        return b.append('"').toString();
    }
}
