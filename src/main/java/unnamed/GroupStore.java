package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.application.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The IM part's groups, read from the app's preferences file "im_groups", where the IM part keeps
 * each group under its id as JSON ({"enterCode":..., "roomtype":...}).
 */
public class GroupStore {
    public static final String PREFS = "im_groups";
    private static GroupStore instance;

    public static synchronized GroupStore getInstance() {
        if (instance == null) {
            instance = new GroupStore();
        }
        return instance;
    }

    /** Null when no group is stored under that id. */
    public SIXmppGroupInfo findGroup(String groupId) {
        SharedPreferences prefs = MyApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String json = groupId == null ? null : prefs.getString(groupId, null);
        if (json == null) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(json);
            SIXmppGroupInfo info = new SIXmppGroupInfo();
            info.groupId = groupId;
            info.enterCode = obj.optString("enterCode");
            info.roomtype = obj.optString("roomtype");
            return info;
        } catch (JSONException e) {
            Log.logException(e);
            return null;
        }
    }
}
