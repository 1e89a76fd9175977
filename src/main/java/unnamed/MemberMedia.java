package unnamed;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A member's media: mic and camera ("1" open, "0" closed), the live URL ("" when not streaming)
 * and the audio types.
 */
public class MemberMedia implements Serializable {
    public String micState = "";
    public String cameraState = "0";
    public String liveUrl = "";
    public String audioTypeNew;
    public String audioTypeOld;

    /** Reads one live_list entry ("live_user_id", "live_url"). */
    public void update(JSONObject jb) {
        liveUrl = jb.optString("live_url", liveUrl);
    }
}
