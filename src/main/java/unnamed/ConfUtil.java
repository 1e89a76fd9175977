package unnamed;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.ralreno.oncon.application.MyApplication;

import org.linphone.core.Call;

public class ConfUtil {
    /** Queues a conference-change event; ConfCacheFlushTask sends the queue as one broadcast. */
    public static void notifyConfChanged(ConfManager conf) {
        ConfCache.queue(conf);
        TaskRunner.run(new ConfCacheFlushTask(MyApplication.getInstance()));
    }

    /** The call placed to the conference's number, or null. */
    public static Call findCall(String confId) {
        for (Call call : SipManager.getCalls()) {
            if (call.getTo().equals(confId)) {
                return call;
            }
        }
        return null;
    }

    /** Opens or closes the local mic. */
    public static void setMicEnabled(ConfManager conf, boolean enabled) {
        SipManager.getAudioRouter().getAudioManager().setMicrophoneMute(!enabled);
    }

    /** "openMicMe" opens the local mic and "closeMic" closes it; other commands are ignored. */
    public static void sendCommand(ConfManager conf, String command, Object arg) {
        if ("openMicMe".equals(command)) {
            setMicEnabled(conf, true);
        } else if ("closeMic".equals(command)) {
            setMicEnabled(conf, false);
        }
    }

    /** The sound settings, where the call's volume is set. */
    public static void openSettings(Context context, boolean fromConf) {
        context.startActivity(new Intent(Settings.ACTION_SOUND_SETTINGS).putExtra("from_conf", fromConf));
    }
}
