/*
 * Runs the conference screen. It builds a ConferenceController, seeds it from the launch extra and
 * wires the toolbar buttons to controller menus and tasks. Every conference-change broadcast from
 * ConfCache recomputes whether the screen is in the conference from the call state, then refreshes
 * the controller. Screen sharing runs as a chain of callbacks: the share state is set on the
 * server, the push address is queried, and then capture starts. Hanging up runs an exit or destroy
 * task, and its callback stops recording, leaves the call and finishes the activity.
 */
package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.ConfEnterData;
import com.ralreno.oncon.data.ConfInfoData;
import com.umeng.socialize.utils.ContextUtil;

import java.io.Serializable;

/**
 * The conference screen. Started with a ConfEnterData or a ConfInfoData under EXTRA_DATA, it runs
 * a ConferenceController, loads the members and refreshes on every conference-changed broadcast.
 */
public class ConferenceActivity extends Activity {
    /**
     * Key of the Serializable extra that onCreate reads.
     */
    public static final String EXTRA_DATA = "data";
    /**
     * Created in onCreate before the receiver is registered and before any click handler can run,
     * since both of them use it.
     */
    public ConferenceController controller;
    /**
     * The same instance is passed to showConfMenu on every press of the more button, for the life
     * of the activity.
     */
    public final GlassState glass = new GlassState();

    private final BroadcastReceiver changeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The screen is in the conference while its call is up.
            controller.confState.setInConf(controller.isCallActive());
            controller.refresh();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conference);
        ContextUtil.setContext(this);
        // initData runs before the launch data is applied, so the init methods work on a
        // controller that has already been set up.
        controller = new ConferenceController(this);
        controller.initData();
        Serializable data = getIntent().getSerializableExtra(EXTRA_DATA);
        // Any extra that is not a ConfEnterData goes to the ConfInfoData branch; a missing extra
        // is null, which passes the cast and reaches initFromInfo as null.
        if (data instanceof ConfEnterData) {
            controller.initFromEnterData((ConfEnterData) data);
        } else {
            controller.initFromInfo((ConfInfoData) data);
        }
        // When the controller reports that screen capture has stopped, endShare stops recording
        // and sets the share state back on the server.
        controller.setScreenStopListener(this::endShare);
        IntentFilter filter = new IntentFilter(ConfCache.ACTION_CONF_CHANGED);
        // From API 33 a runtime receiver must state whether it is exported; not exported limits it
        // to the app's own broadcasts, which matches ConfCache sending with setPackage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(changeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(changeReceiver, filter);
        }

        // The list shows at once and follows when the fresh members arrive.
        findViewById(R.id.conf_members).setOnClickListener(v -> {
            controller.refreshMembers();
            controller.showMemberDialog();
        });
        findViewById(R.id.conf_invite).setOnClickListener(v -> controller.showInviteMenu());
        findViewById(R.id.conf_share).setOnClickListener(v -> controller.shareConfInvite());
        findViewById(R.id.conf_settings).setOnClickListener(v -> controller.showSettingsDialog());
        findViewById(R.id.conf_more).setOnClickListener(v -> controller.showConfMenu(glass, (operation, success) -> {
            // A started share asks the server where to push (pendingLiveUrl), then for the capture.
            if ("startShare".equals(operation)) {
                // State "2" with the own number as target; the share-info query runs only when the
                // callback reports started.
                controller.toggleShare("2", myNumber(), (state, started) -> {
                    if (started) {
                        // An inner task of the controller that runs on its confState; capture
                        // starts only when the query reports found.
                        controller.new ShareInfoTask(controller.confState, (query, found) -> {
                            if (found) {
                                controller.startScreenShare();
                            }
                        }).execute();
                    }
                });
            } else if ("endShare".equals(operation)) {
                endShare();
            }
        }));
        // The menu reports the choice; the exit or destroy task reports its result, then the
        // screen leaves the call and closes.
        ConferenceController.ResultCallback done = (operation, success) -> {
            // Screen recording stops before the call is left, so capture does not outlive the
            // conference.
            controller.stopScreenRecord();
            controller.leaveConf();
            finish();
        };
        findViewById(R.id.conf_hangup).setOnClickListener(v -> controller.showHangupMenu((operation, success) -> {
            // Only "OP_DESTROY_MEETING" runs destroyMeeting; any other operation runs exitConf.
            // Both report to done, which ignores the operation and success values and always
            // leaves and closes.
            if ("OP_DESTROY_MEETING".equals(operation)) {
                controller.destroyMeeting(done);
            } else {
                controller.exitConf(done);
            }
        }));
        // First load of the member list when the screen opens.
        controller.refreshMembers();
    }

    private String myNumber() {
        // Bound phone number of the signed-in account, used as the share target.
        return AccountData.getInstance().getBindphonenumber();
    }

    /**
     * Also serves as the screen-stop listener. It sends state "1" with a null callback, so nothing
     * follows the request.
     */
    private void endShare() {
        controller.stopScreenRecord();
        controller.toggleShare("1", myNumber(), null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result on without filtering; the controller decides what to do from
        // requestCode.
        controller.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the superclass teardown, so no broadcast reaches a destroyed screen.
        unregisterReceiver(changeReceiver);
        super.onDestroy();
    }
}
