package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * The conference server's calls (see ServerRequest). Status "0" is success; the share state also
 * answers "2" (nobody shares) and "3" (another member shares).
 */
public class ConfClient {
    private final Context context;

    public ConfClient(Context context) {
        this.context = context;
    }

    /** action "add" or "delete"; mobiles comma-joined. */
    public ResponseInfo changeMember(String action, String confId, String confHost, String mobiles) {
        return post("changeMember", "action", action, "confno", confId, "host", confHost,
                "mobiles", mobiles);
    }

    public ResponseInfo destroyConf(String confId, String host) {
        return post("destroyConf", "confno", confId, "host", host);
    }

    /** The own number leaves the conference. */
    public ResponseInfo exitConf(String confId, String host) {
        return post("exitConf", "confno", confId, "host", host);
    }

    /** type "default" = call invite, "im" = message notice. */
    public ResponseInfo notifyMember(String confId, String mobile, String type) {
        return post("notifyMember", "confno", confId, "mobile", mobile, "type", type);
    }

    /** operation "mute", "reverse_mute", "unmute", "kick" or "floor". */
    public ResponseInfo operateMember(String operation, String confId, String targetMobile) {
        return post("operateMember", "operation", operation, "confno", confId,
                "mobile", targetMobile);
    }

    /**
     * Fills conf through applyConfInfo and applyMemberInfo (a full member list), then applies the
     * share mode, live list and main screen as conference events.
     */
    public ResponseInfo queryConfInfo(ConfManager conf) {
        ResponseInfo info = post("queryConfInfo", "confno", conf.confId);
        JSONObject obj = answer(info);
        if (obj != null) {
            try {
                HashMap<String, String> map = toMap(obj);
                conf.applyConfInfo(map);
                conf.applyMemberInfo(map);
                applyEvents(conf, obj);
            } catch (Exception e) {
                fail(info, e);
            }
        }
        return info;
    }

    /** obj is the invite text. */
    public ResponseInfo queryConfInvite(String confId) {
        return post("queryConfInvite", "confno", confId);
    }

    /** obj is the invite text, obj2 the web URL of the live broadcast. */
    public ResponseInfo queryLiveInvite(String liveId, String flag) {
        return post("queryLiveInvite", "liveId", liveId, "flag", flag);
    }

    /** obj is the invite text. */
    public ResponseInfo queryReserveInvite(String reserveId) {
        return post("queryReserveInvite", "reserveId", reserveId);
    }

    /**
     * Applies the share mode and live list to conf and sets its pendingLiveUrl, the URL this
     * device's screen share is pushed to.
     */
    public ResponseInfo queryShareInfo(ConfManager conf) {
        ResponseInfo info = post("queryShareInfo", "confno", conf.confId);
        JSONObject obj = answer(info);
        if (obj != null) {
            try {
                applyEvents(conf, obj);
                conf.pendingLiveUrl = obj.optString("pushUrl");
            } catch (Exception e) {
                fail(info, e);
            }
        }
        return info;
    }

    public ResponseInfo renameMember(ConfManager conf, ConfMember member, String newName) {
        return post("renameMember", "confno", conf.confId, "mobile", member.mobile, "name", newName);
    }

    /** "confirmMuteAll", "confirmMuteAllForce", "cancelMute", "openJoinMember", "closeJoinMember". */
    public ResponseInfo sendConfAction(String confId, String action) {
        return post("sendConfAction", "confno", confId, "action", action);
    }

    /** The own hand: "2" raises, "3" lowers. */
    public ResponseInfo setHandState(String confId, String state) {
        return post("setHandState", "confno", confId, "state", state);
    }

    /** permit "1" makes the member the host, "0" takes it back. */
    public ResponseInfo setHost(String confId, String mobile, String permit) {
        return post("setHost", "confno", confId, "mobile", mobile, "permit", permit);
    }

    public ResponseInfo setMainScreen(String confId, String mobile) {
        return post("setMainScreen", "confno", confId, "mobile", mobile);
    }

    public ResponseInfo setMemberHandState(String confId, String mobile, String handState,
            String serial) {
        return post("setMemberHandState", "confno", confId, "mobile", mobile,
                "state", handState, "serial", serial);
    }

    /** state "2" starts the own share, any other ends the share. */
    public ResponseInfo setShareState(String confId, String state, String target) {
        return post("setShareState", "confno", confId, "state", state, "target", target);
    }

    /** opt: mic "1"/"0"; addmem: camera "1"/"0"; "" leaves that one as it is. */
    public ResponseInfo updateMemberState(String confId, ConfMember member, String opt,
            String addmem) {
        return post("updateMemberState", "confno", confId, "mobile", member.mobile,
                "mic", opt, "camera", addmem);
    }

    private ResponseInfo post(String call, String... params) {
        return ServerRequest.post(context, call, params);
    }

    private static JSONObject answer(ResponseInfo info) {
        return "0".equals(info.getStatus()) && info.getObj() instanceof JSONObject
                ? (JSONObject) info.getObj() : null;
    }

    private static void applyEvents(ConfManager conf, JSONObject obj) throws Exception {
        JSONArray events = obj.optJSONArray("events");
        for (int i = 0; events != null && i < events.length(); i++) {
            conf.applyLiveInfo(toMap(events.getJSONObject(i)));
        }
    }

    private static HashMap<String, String> toMap(JSONObject obj) {
        HashMap<String, String> map = new HashMap<>();
        for (Iterator<String> keys = obj.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, obj.optString(key));
        }
        return map;
    }

    private static void fail(ResponseInfo info, Exception e) {
        info.setStatus(ServerRequest.FAILED);
        info.setDesc("Bad answer: " + e);
    }
}
