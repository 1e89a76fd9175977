package unnamed;

import android.text.TextUtils;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One member of the current conference. state is "0" absent, "1" being called, "2" in the
 * conference. Host and speaker are one flag.
 */
public class ConfMember implements Serializable {
    public String mobile;
    public String name = "";
    public String state = "";
    public String handState = "";
    public String handSerial = "";
    /** Fields of the compact "ml" list. */
    public String userId;
    public String status;
    public String finished;
    /** Live state ("1" = live) and its biz id, set by ConfManager.updateMemberStatus. */
    public String liveState;
    public String bizId;
    public long updateTime;
    public MemberMedia media = new MemberMedia();
    private boolean speaker;

    /**
     * Reads one entry of the server's member list. Keys that are absent keep the old value, so a
     * partial list changes only what it names. A mic state that was never sent follows the mute
     * mode: open while muteMode is "0", closed otherwise.
     */
    public void update(JSONObject jo, String muteMode) {
        name = jo.optString("name", name);
        state = jo.optString("state", state);
        handState = jo.optString("handState", handState);
        handSerial = jo.optString("handSerial", handSerial);
        if (jo.has("host")) {
            speaker = "1".equals(jo.optString("host"));
        }
        String mic = jo.optString("micState", null);
        if (mic != null) {
            media.micState = mic;
        } else if (TextUtils.isEmpty(media.micState)) {
            media.micState = "0".equals(muteMode) ? "1" : "0";
        }
        media.cameraState = jo.optString("cameraState", media.cameraState);
    }

    public String getDisplayName() {
        return TextUtils.isEmpty(name) ? mobile : name;
    }

    public boolean isSpeaker() {
        return speaker;
    }

    public void setSpeaker(boolean speaker) {
        this.speaker = speaker;
    }

    public void setHost(boolean host) {
        setSpeaker(host);
    }

    public boolean isOnline() {
        return "2".equals(state);
    }

    /** Speaking means the mic is open. */
    public boolean isSpeaking() {
        return isMicOpen();
    }

    public boolean isMicOpen() {
        return "1".equals(media.micState);
    }

    public boolean isCameraOpen() {
        return "1".equals(media.cameraState);
    }

    public boolean hasVideo() {
        return isCameraOpen();
    }
}
