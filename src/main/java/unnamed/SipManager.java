package unnamed;

import android.content.Context;
import android.media.AudioManager;

import com.ralreno.oncon.application.MyApplication;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.linphone.core.Call;
import org.linphone.core.RegistrationState;

/**
 * The app's SIP layer. The SIP host's events come in through onRegistrationStateChanged and
 * onCallStateChanged, as linphone's core listener delivers them; the call controller, the call
 * manager and the audio router act on the calls kept here.
 */
public class SipManager {
    private static volatile RegistrationState registrationState = RegistrationState.None;
    private static final List<Call> calls = new CopyOnWriteArrayList<>();
    private static volatile Call currentCall;
    private static final CallController callController = new CallController();
    private static final CallManager callManager = new CallManager();
    private static final AudioRouter audioRouter = new AudioRouter();

    public static void onRegistrationStateChanged(RegistrationState state) {
        registrationState = state;
    }

    /**
     * A call that is not ending becomes the current call; an ended one stops being current, and a
     * released one is dropped.
     */
    public static synchronized void onCallStateChanged(Call call, Call.State state) {
        call.setState(state);
        if (state == Call.State.End || state == Call.State.Released) {
            if (currentCall == call) {
                currentCall = null;
            }
            if (state == Call.State.Released) {
                calls.remove(call);
            }
        } else {
            if (!calls.contains(call)) {
                calls.add(call);
            }
            currentCall = call;
        }
    }

    public static RegistrationState getRegistrationState() {
        return registrationState;
    }

    public static List<Call> getCalls() {
        return calls;
    }

    public static Call getCurrentCall() {
        return currentCall;
    }

    public static boolean isInCall() {
        return currentCall != null;
    }

    public static void releaseCall() {
        Call call = currentCall;
        if (call != null) {
            onCallStateChanged(call, Call.State.Released);
        }
    }

    public static CallController getCallController() {
        return callController;
    }

    public static CallManager getCallManager() {
        return callManager;
    }

    public static AudioRouter getAudioRouter() {
        return audioRouter;
    }

    static void terminate(Call call) {
        if (call != null) {
            onCallStateChanged(call, Call.State.End);
            onCallStateChanged(call, Call.State.Released);
        }
    }

    public static class CallController {
        public void hangUp() {
            terminate(currentCall);
        }

        /** Leaves the conference dialled at confNumber, ending its call unless keepCall is set. */
        public void leave(String confNumber, boolean keepCall) {
            if (!keepCall) {
                terminate(ConfUtil.findCall(confNumber));
            }
        }

        public void stop() {
            terminate(currentCall);
        }
    }

    public static class CallManager {
        public void terminateCurrentCallOrConferenceOrAll() {
            if (currentCall != null) {
                terminate(currentCall);
            } else {
                for (Call call : calls) {
                    terminate(call);
                }
            }
        }
    }

    /** Routes the call's audio; the headsets are those the AudioManager reports. */
    public static class AudioRouter {
        public AudioManager getAudioManager() {
            return (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
        }

        public boolean isBluetoothHeadsetConnected() {
            AudioManager audioManager = getAudioManager();
            return audioManager.isBluetoothScoOn() || audioManager.isBluetoothA2dpOn();
        }

        public boolean isHeadsetConnected() {
            return getAudioManager().isWiredHeadsetOn();
        }
    }
}
