/*
 * Drives the user actions of an in-conference screen. It builds popup menus and dialogs anchored
 * to the activity's topLayout view, turns menu choices into server requests, and starts screen
 * sharing through the media projection service. Each request runs as an AsyncTask: doInBackground
 * calls confClient (or a call or registration client), and onPostExecute, on the main thread,
 * reports the outcome by toast, by ResultCallback, or both. A response status of "0" counts as
 * success in every task, and all tasks but StopShareTask hide the progress dialog their caller
 * showed. confState and confClient must be set before any menu or task is used, since most paths
 * dereference them without a null check.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.CreateGroupActivity;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.app.im.contact.ContactMsgCenterActivity2;
import com.ralreno.oncon.app.im.ui.IMGroupVideoConfMemInviteActivity;
import com.ralreno.oncon.app.im.ui.IMMessageListActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.ConfEnterData;
import com.ralreno.oncon.data.ConfInfoData;
import com.ralreno.oncon.data.LiveInfoData;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.ContextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.brivora.screenrecorder.tools.screenTools;

import org.linphone.core.Call;
import org.linphone.core.RegistrationState;

/**
 * Controller for conference operations.
 */
public class ConferenceController extends BaseController implements screenTools.OpenListener, screenTools.WriteErrorListener {
    /**
     * Shared monitor for the lazy, one-time creation of memberDialog, settingsDialog and
     * renameDialog, so that two callers cannot each build their own instance.
     */
    public static final Object LOCK = new Object();

    /**
     * The constructor's context cast to Activity. Every popup anchors to its topLayout view, and
     * startActivityForResult calls go through it, so their results come back to onActivityResult.
     */
    public Activity activity;

    /**
     * The conference model that menus read and tasks update. It is set by setConfState,
     * initFromEnterData or initFromInfo. Only isHost and isJoinLocked check it for null, so it
     * must be assigned before any menu opens.
     */
    public ConfManager confState;
    /**
     * Reservation id read by inviteFromReserve and by ConfInviteTask when it builds the share
     * dialog. Which getter fills it depends on the init method and on AppConfig.USE_RESERVE_ID.
     */
    public String reserveId;
    /**
     * Server client created in initData. Most tasks call it from their background thread, so
     * initData must run before any of them execute.
     */
    public ConfClient confClient;

    /**
     * Set while a StopShareTask is in flight, so stopShareRequest drops overlapping requests.
     * StopShareTask.onPostExecute clears it.
     */
    public AtomicBoolean busyFlag = new AtomicBoolean(false);

    /**
     * Built once under LOCK and reused. It keeps the ConfManager it was given at creation.
     */
    public MemberListPopup memberDialog = null;
    public ConfSettingPopup settingsDialog = null;

    /**
     * Rebuilt on every showInviteMenu call. The field lets the click handlers dismiss the popup
     * that was just shown.
     */
    public MenuPopup inviteMenu;
    public MenuPopup lockMenu;
    public MenuPopup hangupMenu;
    /**
     * Shared by showMuteAllMenu, showUnmuteMenu, showMemberMenu and showInviteMemberMenu. Opening
     * any of them replaces the reference, and each click handler dismisses whatever this field
     * holds when the click arrives.
     */
    public MenuPopup actionMenu;
    public MenuPopup handMenu;
    /**
     * Built once, by the first ShareStateTask that meets a sharing conflict, and reused for later
     * conflicts. Its click handler reads shareCallback, so it reports to the latest requester.
     */
    public MenuPopup shareMenu;
    // The callback of the start-share request that met the conflict shareMenu now offers to take over.
    public ResultCallback shareCallback;
    public MenuPopup circleMenu;
    public InputDialog renameDialog;

    public ShareInfoPopup infoDialog;
    /**
     * Created in startScreenShare, started in onActivityResult for request code 101, and stopped
     * and cleared by stopScreenRecord.
     */
    public screenTools screenRecorder;
    /**
     * Cached by startScreenShare so that the same manager both creates the capture intent and is
     * handed to the recorder in onActivityResult.
     */
    public MediaProjectionManager projectionManager;

    /**
     * Set with liveFlag by setLiveInfo. inviteFromLive reads its id without a null check.
     */
    public LiveInfoData liveInfo;
    /**
     * Sent as the flag of the live invite query, put into the live share intent, and used as bizId
     * in the link that sendLiveLink reports.
     */
    public String liveFlag;

    /**
     * write and onOpen call this without a null check, so it must be set before a screen share
     * starts.
     */
    public ScreenStopper screenStopListener;
    /**
     * Called without a null check by the personal-circle item of showCircleMenu, so it must be set
     * before that menu opens.
     */
    public CircleListener circleListener;

    /** Listener interface for stopping screen recording notifications. */
    public interface ScreenStopper {
        void stop();
    }

    /**
     * Must be called before a screen share starts, because write and onOpen call the listener on
     * failure.
     */
    public void setScreenStopListener(ScreenStopper listener) {
        screenStopListener = listener;
    }

    /** Listener interface for circle (group) selection events. */
    public interface CircleListener {
        void onCircleSelected(String circleName);
    }

    /**
     * Only the first item of showCircleMenu uses this listener. The other two items start
     * activities instead.
     */
    public void setCircleListener(CircleListener listener) {
        circleListener = listener;
    }

    /**
     * Called by leaveConf after a successful leave. It has no effect here.
     */
    public void onReset() {

    }

    /**
     * The context must be an Activity, otherwise the cast throws ClassCastException during
     * construction.
     */
    public ConferenceController(Context context) {
        super(context);
        activity = (Activity) context;
        new Handler();
    }

    @Override
    public void initData() {
        // Must run before any task that calls confClient executes, since those tasks use this
        // field directly.
        confClient = new ConfClient(context);
    }

    @Override
    public void refresh() {
        // Only the member list popup is refreshed. The settings popup refreshes itself each time
        // showSettingsDialog opens it.
        if (memberDialog != null) {
            memberDialog.refresh();
        }
    }

    @Override
    public void write(int errorCode) {
        // 9: writing the screen stream failed
        if (errorCode == 9) {
            screenStopListener.stop();
            showToastRes(R.string.screen_error_code_write);
        }
    }

    public void releaseCall() {
        // Delegates to SipManager. Nothing about the conference on the server changes here.
        SipManager.releaseCall();
    }

    public void hangUpCall() {
        // Hangs up only when SipManager reports a current call, so calling this while idle does
        // nothing.
        if (SipManager.getCurrentCall() != null) {
            SipManager.getCallController().hangUp();
        }
    }

    /**
     * Refused while isJoinClosedWithSpeaker is true. The group entry appears only when a group
     * record exists for confId. The contact entry always appears, and info may be null there.
     */
    public void showInviteMenu() {
        if (confState.isJoinClosedWithSpeaker()) {
            showToastRes(R.string.app_conf_mem_cant_addmem_alert);
            return;
        }
        // A new popup is built on each call, so its items always reflect the current group lookup.
        inviteMenu = new MenuPopup(activity);
        // The group record is looked up by the conference id. Both click handlers capture the
        // result, and openGroupChat tolerates null.
        final SIXmppGroupInfo info = GroupStore.getInstance().findGroup(confState.confId);
        if (info != null) {
            inviteMenu.addItem(R.string.conf_invite_from_group,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The fast-double-click guard keeps a quick second tap from opening
                            // the invite screen twice.
                            if (ClickUtil.isFastDoubleClick()) return;
                            openGroupInvite();
                            inviteMenu.dismiss();
                        }
                    }, false);
        }
        inviteMenu.addItem(R.string.conf_invite_from_contact, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtil.isFastDoubleClick()) return;
                openGroupChat(info);
                inviteMenu.dismiss();
            }
        }, false);
        if (!inviteMenu.isShowing()) {
            inviteMenu.showAtLocation(activity.findViewById(R.id.topLayout),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    public void openGroupInvite() {
        // The invite screen gets the conference id as groupId, the conference host as
        // serialize_num, and the channel tag "confin".
        Intent intent = new Intent(activity, IMGroupVideoConfMemInviteActivity.class);
        intent.putExtra("groupId", confState.confId);
        intent.putExtra("serialize_num", confState.confHost);
        intent.putExtra("channel", "confin");
        activity.startActivity(intent);
    }

    /**
     * Only the current speaker gets the menu. Everyone else gets a toast whose text depends on
     * isJoinClosedWithSpeaker.
     */
    public void toggleJoinLock() {
        if (isHost(AccountData.getInstance().getBindphonenumber())) {
            // The flag is read once when the menu is built, so a lock state that changes while the
            // popup is open does not change what the click sends.
            lockMenu = new MenuPopup(activity);
            final boolean joinClosed = confState.isJoinClosed();
            // When isJoinClosed is true, the item is labelled unlock and sends "openJoinMember".
            // MuteAllTask labels its result with the same pairing, so the label and the action
            // string must change together.
            lockMenu.addItem(joinClosed ? R.string.app_conf_unlock : R.string.app_conf_lock, v -> {
                // The popup is dismissed before the request starts, so the progress dialog that
                // muteAllAction shows is not covered by it.
                lockMenu.dismiss();

                muteAllAction(joinClosed ? "openJoinMember" : "closeJoinMember");
            }, false);

            if (!lockMenu.isShowing()) {
                lockMenu.showAtLocation(
                        activity.findViewById(R.id.topLayout),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        } else {
            showToastRes(confState.isJoinClosedWithSpeaker() ?
                    R.string.app_conf_mem_cant_unlock_alert : R.string.app_conf_mem_cant_lock_alert);
        }
    }

    public void showMemberDialog() {
        // Double-checked creation: the unlocked test skips the monitor once the popup exists, and
        // the locked test keeps a second caller from building another one.
        if (memberDialog == null) {
            synchronized (LOCK) {
                if (memberDialog == null) {
                    memberDialog = new MemberListPopup(activity);
                    memberDialog.setController(this);
                    // The popup is bound to the confState held at creation. A later setConfState
                    // or init call does not rebind an existing popup.
                    memberDialog.setConf(confState);
                }
            }
        }

        if (!memberDialog.isShowing()) {
            // prepare runs before each showing, so the list is rebuilt whenever the popup opens,
            // not only on first creation.
            memberDialog.prepare();
            memberDialog.showAtLocation(activity.findViewById(R.id.topLayout),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    public void showSettingsDialog() {
        if (settingsDialog == null) {
            synchronized (LOCK) {
                if (settingsDialog == null) {
                    settingsDialog = new ConfSettingPopup(activity);
                    settingsDialog.setController(this);
                    settingsDialog.setConf(confState);
                }
            }
        }
        if (!settingsDialog.isShowing()) {
            // refresh runs before each showing, so the settings reflect the current confState.
            settingsDialog.refresh();
            settingsDialog.showAtLocation(activity.findViewById(R.id.topLayout),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    public void showMuteAllMenu() {
        // Offers a plain and a forced mute-all. The action strings are the ones MuteAllTask maps
        // back to these same menu labels for its result toast. No speaker check happens here.
        actionMenu = new MenuPopup(activity);
        actionMenu.addItemWithMemo(R.string.app_conf_mic_mute_menu_item, R.string.app_conf_mic_mute_menu_item_memo, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                muteAllAction("confirmMuteAll");
                actionMenu.dismiss();
            }
        }, false);
        actionMenu.addItemWithMemo(R.string.app_conf_mic_force_menu_item, R.string.app_conf_mic_force_menu_item_memo, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                muteAllAction("confirmMuteAllForce");
                actionMenu.dismiss();
            }
        }, false);
        actionMenu.showAtLocation(activity.findViewById(R.id.topLayout),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    public void showCircleMenu() {
        // Three circle choices. The "launch" extras 28 and 101 select the mode of the target
        // screens.
        circleMenu = new MenuPopup(activity);
        circleMenu.addItem(R.string.personal_circle, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtil.isFastDoubleClick()) return;
                // The listener receives the localized text of select_personal_circle, not a
                // resource id.
                circleListener.onCircleSelected(context.getResources().getString(R.string.select_personal_circle));
                circleMenu.dismiss();
            }
        }, false);
        circleMenu.addItem(R.string.existing_circle, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtil.isFastDoubleClick()) return;
                Intent i = new Intent(context, ContactMsgCenterActivity2.class);
                i.putExtra("launch", 28);
                context.startActivity(i);
                circleMenu.dismiss();
            }
        }, false);
        circleMenu.addItem(R.string.new_circle, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtil.isFastDoubleClick()) return;
                Intent intent = new Intent(context, CreateGroupActivity.class);
                intent.putExtra("launch", 101);
                context.startActivity(intent);
                circleMenu.dismiss();
            }
        }, false);
        if (!circleMenu.isShowing()) {
            circleMenu.showAtLocation(activity.findViewById(R.id.topLayout),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    public void showUnmuteMenu() {
        // "cancelMute" is the one action for which MuteAllTask, on success, also passes true to
        // applyMuteAction and sends openMicMe.
        actionMenu = new MenuPopup(activity);
        actionMenu.addItem(R.string.app_conf_mic_unmute_menu_item, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                muteAllAction("cancelMute");
                actionMenu.dismiss();
            }
        }, false);
        actionMenu.showAtLocation(activity.findViewById(R.id.topLayout),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    public void stopScreenRecord() {
        // Streaming stops before the screen-change service, and the fields are reset even when no
        // recorder exists, so isRecording is false afterwards in every case.
        if (screenRecorder != null) {
            screenRecorder.stopStreaming();
            screenRecorder.stopScreenChangeService();
        }
        screenRecorder = null;
        confState.isRecording = false;
    }

    @SuppressLint("SourceLockedOrientationActivity")
    public void toggleOrientation() {
        // Only swaps between fixed landscape and fixed portrait. Any other requested orientation,
        // such as unspecified or sensor, is left as it is.
        int orientation = activity.getRequestedOrientation();
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    public void stopCurrentCall() {
        // Throwable is caught so that a failure inside the call layer during teardown does not
        // propagate to the caller.
        try {
            if (SipManager.getCallController() != null) {
                SipManager.getCallController().stop();
            }
        } catch (Throwable throwable) {
            Log.logException(throwable);
        }
    }

    /**
     * The operation string depends on the sender: "" from SetHostTask, UpdateMemberTask,
     * StopShareTask and VerifyTask, a localized label from several tasks, or a token such as
     * "OP_EXIT_MEETING", "startShare" or "alphalongglass".
     */
    public interface ResultCallback {
        void onResult(String operation, boolean success);
    }

    public void exitConf(ResultCallback callback) {
        // ExitMeetingTask hides this progress dialog and reports only through the callback, with
        // "OP_EXIT_MEETING". It shows no toast.
        showProgressDialog(R.string.wait, true);
        new ExitMeetingTask(callback).execute(
                confState.confId, confState.confOwner);
    }

    public void leaveConf() {
        try {
            // onReset runs only when leave returns normally. If leave throws, the exception is
            // logged and the reset is skipped.
            SipManager.getCallController().leave(confState.confId, false);
            onReset();
        } catch (Exception e) {
            Log.logException(e);
        }
    }

    public void terminateAllCalls() {
        try {
            // Ends whatever the call manager holds, whether a call, a conference or every call.
            // Failures are only logged.
            SipManager.getCallManager().terminateCurrentCallOrConferenceOrAll();
        } catch (Exception e) {
            Log.logException(e);
        }
    }

    public final void runMemberAction(ConfMember memberInfo,
                                      String operation,
                                      ResultCallback callback) {
        // The argument order is operation, confId, mobile, which is the order MemberActionTask
        // reads from params.
        showProgressDialog(R.string.wait, true);
        new MemberActionTask(callback).execute(operation,
                confState.confId, memberInfo.mobile);
    }

    public void muteMember(ConfMember memberInfo) {
        showProgressDialog(R.string.wait, true);
        // false reaches updateMember as opt "0". The callback turns the boolean back into a
        // ResponseInfo, so success shows as status "0" and failure as "1" in showResult.
        inviteLiveMember(memberInfo.mobile, false,
                new ResultCallback() {
            @Override
            public void onResult(String operation, boolean success) {
                ResponseInfo responseInfo = new ResponseInfo();
                responseInfo.setStatus(success ? "0" : "1");
                showResult(context.getString(R.string.app_conf_mute), responseInfo);
            }
        });
    }

    public void removeMember(ConfMember memberInfo) {
        showProgressDialog(R.string.wait, true);
        // Removal goes through changeMember with "delete" and the conference host, unlike
        // kickMember, which uses operateMember with "kick".
        new RemoveMemberTask().execute(
                confState.confId, confState.confHost, memberInfo.mobile);
    }

    public void unmuteMember(ConfMember memberInfo) {
        showProgressDialog(R.string.wait, true);
        // true reaches updateMember as opt "1", the counterpart of muteMember's "0".
        inviteLiveMember(memberInfo.mobile, true,
                new ResultCallback() {
            @Override
            public void onResult(String operation, boolean success) {
                ResponseInfo responseInfo = new ResponseInfo();
                responseInfo.setStatus(success ? "0" : "1");
                showResult(context.getString(R.string.app_conf_unmute), responseInfo);
            }
        });
    }

    public void warnLowVolume() {
        if (SipManager.isInCall()) {
            AudioManager audioManager = SipManager.getAudioRouter().getAudioManager();
            // The warning fires at or below 20% of the stream maximum. For example, with a maximum
            // of 15 the threshold is 3.0, so volume 3 warns and 4 does not. The headset state
            // picks the text.
            if (audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL)
                    <= audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL) * 0.2) {
                showToastRes(isHeadsetConnected() ?
                        R.string.app_conf_earpiece_volumn_too_low_alert : R.string.app_conf_speaker_volumn_too_low_alert);
            }
        }
    }

    public void promptSetHost() {
        // The prompt appears only when the user is the sole member and no one is speaker.
        // Confirming calls setHost with permit "1" for the user's own member record.
        if (confState.getMemberCount() == 1 && !confState.hasSpeaker()) {
            final ConfMember me = confState.findMember(AccountData.getInstance().getBindphonenumber());
            new AlertDialog.Builder(context)
                    .setMessage(R.string.app_conf_no_host_alert)
                    .setPositiveButton(R.string.setting,
                            (dialog, which) -> setHost(me, "1", new HostSetCallback(this, me)))
                    .setNegativeButton(R.string.cancel,
                            (dialog, which) -> dialog.dismiss())
                    .create().show();
        }
    }

    public void raiseMemberHand(ConfMember member) {
        showProgressDialog(R.string.wait, true);
        // Sends hand state "2" with the member's handSerial. The local handState changes to "2"
        // and listeners are notified only when the server accepts it.
        new RaiseHandTask(confState, (operation, success) -> {
            if (success) {
                member.handState = "2";
                ConfUtil.notifyConfChanged(confState);
            }
        }).execute(member.mobile, "2", member.handSerial);
    }

    public void showMemberMenu(final ConfMember member) {
        if (member != null && !TextUtils.isEmpty(member.mobile)) {
            actionMenu = new MenuPopup(activity);
            actionMenu.setTitleText(member.getDisplayName());
            // Speaker rights are evaluated once, when the menu is built. The menu does not update
            // if the speaker changes while it is open.
            boolean hasRight = isHost(AccountData.getInstance().getBindphonenumber());

            // toggleRaiseHand sets isHandRaised after a successful request. While the user's own
            // hand is up, the entry lowers it.
            if (canRaiseHand(member.mobile))
                actionMenu.addItem(confState.isHandRaised ?
                        R.string.app_conf_hand_down : R.string.app_conf_raise_hand, v -> {
                    actionMenu.dismiss();

                    toggleRaiseHand();
                }, false);

            // Camera and mic items appear only for the speaker. The camera item is also hidden on
            // the user's own row.
            if (hasRight) {
                final int cameraLabel = member.isCameraOpen() ?
                        R.string.app_conf_close_camera : R.string.app_conf_open_camera;
                if (!AccountData.getInstance().getBindphonenumber().equals(member.mobile))
                    actionMenu.addItem(cameraLabel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Asks for the opposite of the member's current camera state: addmem
                            // "1" when the camera is closed, "0" when it is open. The toast joins
                            // the item label and a success or fail word.
                            inviteMember(member.mobile, !member.isCameraOpen(),
                                    new ResultCallback() {
                                        @Override
                                        public void onResult(String operation, boolean success) {
                                            showToast(context.getString(cameraLabel)
                                                    + context.getString(success ? R.string.success : R.string.fail));
                                        }
                                    });
                            actionMenu.dismiss();
                        }
                    }, false);
                actionMenu.addItem(member.isMicOpen() ? R.string.app_conf_mute : R.string.app_conf_unmute,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The mute rules are enforced again inside toggleMemberMute. The
                                // speaker check above only decides whether the item is shown.
                                toggleMemberMute(member);
                                actionMenu.dismiss();
                            }
                        }, false);
            }

            // Messaging is offered for everyone except the user. sendConfMessage first checks
            // whether the member is registered.
            if (!AccountData.getInstance().getBindphonenumber().equals(member.mobile))
                actionMenu.addItem(R.string.pref_call_title, v -> {
                    sendConfMessage(member);

                    actionMenu.dismiss();
                }, false);
            // Renaming is allowed to the speaker for any member and to any member for themselves.
            if (hasRight || AccountData.getInstance().getBindphonenumber().equals(member.mobile))
                actionMenu.addItem(R.string.app_conf_rename, v -> {
                    showRenameDialog(member);

                    actionMenu.dismiss();
                }, false);
            // && binds tighter than ||, so the item appears for the speaker, or for the user's own
            // row while the conference has no speaker.
            if (hasRight || !confState.hasSpeaker() && AccountData.getInstance().getBindphonenumber().equals(member.mobile))
                actionMenu.addItem(confState.isSpeakingByMobile(member.mobile)
                        ? R.string.app_conf_cancel_host : R.string.app_conf_set_host,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The speaker state is checked again at click time, so the request
                                // matches the current state even if the label is stale: "0"
                                // cancels and "1" sets.
                                if (confState.isSpeakingByMobile(member.mobile)) {
                                    setHost(member, "0", new ResultCallback() {
                                        @Override
                                        public void onResult(String operation, boolean success) {
                                            if (success) {
                                                member.setHost(false);
                                                ConfUtil.notifyConfChanged(confState);
                                            }
                                        }
                                    });
                                } else {
                                    setHost(member, "1", new ResultCallback() {
                                        @Override
                                        public void onResult(String operation, boolean success) {
                                            if (success) {
                                                member.setHost(true);
                                                ConfUtil.notifyConfChanged(confState);
                                            }
                                        }
                                    });
                                }

                                actionMenu.dismiss();
                            }
                        }, false);
            if (hasRight) {
                actionMenu.addItem(R.string.app_conf_set_main_screen, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Checks run in order: not in the conference, then screen-share mode, then
                        // already the main screen, then no live URL for the member. Only when all
                        // pass is a request sent.
                        if (confState != null) {
                            if (!confState.inConf) {
                                showToastRes(R.string.app_conf_change_2_video_conf_first);
                            } else if (confState.isShareMode()) {
                                showToastRes(R.string.app_conf_in_screenshare_cant_change_main);
                            } else {
                                if (confState.isMainScreenMobile(member.mobile)) {
                                    showToastRes(R.string.app_conf_main_screen_now);
                                } else {
                                    if (confState.hasLiveUrl(member)) {
                                        setMainScreen(member.mobile);
                                    } else {
                                        showToastRes(R.string.app_conf_mem_camera_not_opened);
                                    }
                                }
                            }
                        }

                        actionMenu.dismiss();
                    }
                }, false);
                // Only other members can be removed through kickMember. The user cannot remove
                // themselves from this menu.
                if (!AccountData.getInstance().getBindphonenumber().equals(member.mobile))
                    actionMenu.addItem(R.string.conf_remove, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            kickMember(member, null);
                            actionMenu.dismiss();
                        }
                    }, false);
            }
            actionMenu.showAtLocation(
                    activity.findViewById(R.id.topLayout),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    public void kickMember(ConfMember member, ResultCallback callback) {
        // Sent as the "kick" operation, which MemberActionTask labels with app_conf_remove_mem.
        runMemberAction(member, "kick", callback);
    }

    public void showInviteMemberMenu(final ConfMember member) {
        if (member != null && !TextUtils.isEmpty(member.mobile)) {
            actionMenu = new MenuPopup(activity);
            actionMenu.setTitleText(member.getDisplayName());
            // Builds the menu for an invited member. The two notice items differ only in the type
            // sent, "default" or "im", and removal uses RemoveMemberTask.
            actionMenu.addItem(R.string.app_conf_call_invite, v -> {
                notifyMember(member, "default");

                actionMenu.dismiss();
            }, false);

            actionMenu.addItem(R.string.app_conf_send_noti, v -> {
                notifyMember(member, "im");

                actionMenu.dismiss();
            }, false);

            actionMenu.addItem(R.string.conf_remove, v -> {
                removeMember(member);
                actionMenu.dismiss();
            }, false);

            actionMenu.showAtLocation(
                    activity.findViewById(R.id.topLayout),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    public final void showRenameDialog(ConfMember member) {
        // The dialog and its cancel button are created once and reused across members.
        if (renameDialog == null) {
            synchronized (LOCK) {
                if (renameDialog == null) {
                    renameDialog = new InputDialog(context);
                    renameDialog.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
                }
            }
        }

        renameDialog.setText(member.getDisplayName());
        // The positive button is rebound on every call, so the handler captures the member passed
        // this time rather than the first one.
        renameDialog.setPositiveButton(R.string.confirm, (dialog, which) -> {
            if (ClickUtil.isFastDoubleClick()) return;

            // Whitespace-only input is rejected, but the untrimmed text is what gets sent and
            // stored.
            if (TextUtils.isEmpty(renameDialog.getText().trim())) {
                showToast(context.getString(R.string.please_enter) + context.getString(R.string.name));
            } else {
                renameMember(member, renameDialog.getText(), (operation, success) -> {
                    if (success) {
                        // The name is read from the dialog again after the server accepts it. The
                        // dialog stays open on failure, so the user can retry.
                        member.name = renameDialog.getText();
                        ConfUtil.notifyConfChanged(confState);
                        dialog.dismiss();
                    }
                });
            }
        });

        if (!renameDialog.isShowing())
            renameDialog.show();
    }

    /**
     * media.micState "1" means the mic is open here, so "1" leads to muteMember. Under forced
     * mute, only the speaker may change any mic, their own included. Otherwise a member may change
     * their own mic, and the speaker may change anyone's.
     */
    public void toggleMemberMute(ConfMember member) {
        if (confState.isMuteForced()) {
            if (isHost(AccountData.getInstance().getBindphonenumber())) {
                if ("1".equals(member.media.micState))
                    muteMember(member);
                else
                    unmuteMember(member);
            } else {
                if ("1".equals(member.media.micState))
                    showToastRes(R.string.app_conf_muteforce_no_right_mute);
                else
                    showToastRes(R.string.app_conf_muteforce_no_right_mute_cancel);
            }
        } else if (AccountData.getInstance().getBindphonenumber().equals(member.mobile)
                || isHost(AccountData.getInstance().getBindphonenumber())) {
            if ("1".equals(member.media.micState))
                muteMember(member);
            else
                unmuteMember(member);
        } else {
            // The refusal text depends on the mic state: "1" (open) gets the no-right-to-mute
            // text, and any other value gets the no-right-to-unmute text.
            showToastRes("1".equals(member.media.micState) ?
                    R.string.app_conf_no_right_mute : R.string.app_conf_no_right_mute_cancel);
        }
    }

    public boolean isHost(String mobile) {
        // A null confState means no one counts as speaker, so menus built before initialization
        // offer no speaker items.
        if (confState == null) {
            return false;
        } else {
            return confState.isSpeakingByMobile(mobile);
        }
    }

    public String getConfUrl() {
        // Logged and returned unchanged. onActivityResult passes this value to the recorder as the
        // stream target.
        Log.debug("ConfUrl", confState.pendingLiveUrl);
        return confState.pendingLiveUrl;
    }

    public boolean isJoinLocked() {
        if (confState == null) {
            return false;
        }
        // Returns whether the conference has a speaker. canRaiseHand requires this to be true
        // before the user can raise a hand.
        return confState.hasSpeaker();
    }

    public final void shareToWeixin(String textToShare) {
        // The share result arrives through the listener. Success, error (with the error message)
        // and cancel each show a toast, and onStart does nothing.
        new ShareAction(activity)
                .setPlatform(SHARE_MEDIA.WEIXIN)
                .withText(textToShare)
                .setCallback(new UMShareListener() {

                    @Override
                    public void onStart(SHARE_MEDIA platform) {
                    }

                    @Override
                    public void onResult(SHARE_MEDIA platform) {
                        showToastRes(R.string.share_success);
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable error) {
                        showToast(context.getString(R.string.fail) + error.getMessage());
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                        showToastRes(R.string.cancel);
                    }
                }).share();
    }

    /** Returns true if the SIP registration state is None. */
    public boolean isRegistrationNone() {
        return SipManager.getRegistrationState() == RegistrationState.None;
    }

    /** Returns true if the SIP registration state is OK. */
    public boolean isRegistered() {
        return SipManager.getRegistrationState() == RegistrationState.Ok;
    }

    /** Returns true if the SIP registration state is in Progress. */
    public boolean isRegistering() {
        return SipManager.getRegistrationState() == RegistrationState.Progress;
    }

    /** Returns true if the SIP registration state is Failed. */
    public boolean isRegistrationFailed() {
        return SipManager.getRegistrationState() == RegistrationState.Failed;
    }

    /** Returns true if any headset (wired or Bluetooth) is currently connected. */
    public boolean isHeadsetConnected() {
        return SipManager.getAudioRouter().isBluetoothHeadsetConnected()
                || SipManager.getAudioRouter().isHeadsetConnected();
    }

    /**
     * Returns true if the conference call is active.
     */
    public boolean isCallActive() {
        // A missing call is treated as Idle, so without a call for confId the result is false.
        Call call = ConfUtil.findCall(confState.confId);
        Call.State state = call == null ? Call.State.Idle : call.getState();
        return Call.State.Idle != state
                && Call.State.End != state
                && Call.State.Released != state;
    }

    public boolean canRaiseHand(String mobile) {
        String me = AccountData.getInstance().getBindphonenumber();
        // All four must hold. For example, on the user's own row while someone else is speaker and
        // the call is connected, this is true. On another member's row, or while the user is
        // speaker, it is false.
        return me.equals(mobile) && isJoinLocked() && !isHost(me) && isCallActive();
    }

    public final void toggleRaiseHand() {
        showProgressDialog(R.string.wait, true);
        // "3" lowers the hand and "2" raises it. The state is fixed before the request, so the
        // callback sets isHandRaised to match what was sent, and only on success.
        final String state = confState.isHandRaised ? "3" : "2";
        (new HandStateTask(confState, (operation, success) -> {
            if (success) {
                if ("3".equals(state)) {
                    confState.isHandRaised = false;
                } else if ("2".equals(state)) {
                    confState.isHandRaised = true;
                }
            }
        })).execute(state);
    }

    public void moveToBackground() {
        // true lets the task move back even when this activity is not the task root.
        activity.moveTaskToBack(true);
    }

    public void shareConfInvite() {
        if (ClickUtil.isFastDoubleClick()) return;
        // The join-closed state is checked before the progress dialog appears, so a refusal leaves
        // no dialog to hide.
        if (confState.isJoinClosedWithSpeaker()) {
            showToastRes(R.string.app_conf_mem_cant_share_alert);
            return;
        }
        showProgressDialog(R.string.wait, true);
        // The conference password is passed as bizFlag. ShareInviteTask hands it and bizId "1" on
        // to the share dialog, and the password ends up in the conf_flag extra and the reported
        // link.
        new ShareInviteTask(true, confState.confPass)
                .execute(confState.confId);
    }

    public void inviteFromReserve() {
        if (ClickUtil.isFastDoubleClick()) return;
        showProgressDialog(R.string.wait, true);
        // ConfInviteTask takes reserveId both as the query parameter and, when it builds the
        // dialog, from this field as bizFlag with bizId "2".
        new ConfInviteTask(false).execute(reserveId);
    }

    public void inviteFromLive() {
        if (ClickUtil.isFastDoubleClick()) return;
        showProgressDialog(R.string.wait, true);
        // liveInfo must have been set by setLiveInfo, otherwise getLiveId throws before the task
        // starts while the progress dialog is already showing.
        new LiveInviteTask(false).execute(liveInfo.getLiveId(), liveFlag);
    }

    public void callAllMembers(List<ConfMember> members) {
        // A null or empty list is rejected before the join-closed check and before any progress
        // dialog appears.
        if (members == null || members.size() == 0) {
            showToastRes(R.string.app_conf_call_all_no_one);
            return;
        }
        if (confState.isJoinClosedWithSpeaker()) {
            showToastRes(R.string.app_conf_mem_cant_call_alert);
            return;
        }
        showProgressDialog(R.string.wait, true);
        new CallAllTask(members).execute(confState.confId);
    }

    public void refreshMembers() {
        // Despite the name of StopShareTask, this re-queries conference info. It is dropped while
        // one query is in flight, and no callback is given.
        stopShareRequest(null);
    }

    public void setConfState(ConfManager conf) {
        confState = conf;
    }

    public void initFromEnterData(ConfEnterData info) {
        // The flag chooses between the two reservation-id getters of the enter data.
        if (AppConfig.USE_RESERVE_ID) {
            reserveId = info.getReserveId();
        } else {
            reserveId = info.getReservationid();
        }
        // A fresh ConfManager replaces the old one, with only the id and password filled in, so
        // popups built earlier keep their old reference.
        confState = new ConfManager();
        confState.confId = info.getConfId();
        confState.confPass = info.getConfPass();
    }

    public void initFromInfo(ConfInfoData info) {
        // Unlike initFromEnterData, this always uses getReservationid.
        reserveId = info.getReservationid();
        confState = new ConfManager();
        confState.confId = info.getConfId();
        confState.confPass = info.getConfPass();
    }

    public void callMember(ConfMember member) {
        // A call is refused while joining is closed and a speaker exists, matching the other
        // invite paths.
        if (confState.isJoinClosedWithSpeaker()) {
            showToastRes(R.string.app_conf_mem_cant_call_alert);
            return;
        }
        showProgressDialog(R.string.wait, true);
        new CallMemberTask().execute(confState.confId, member.mobile);
    }

    public final void setHost(ConfMember member, String permit,
                              ResultCallback callback) {
        showProgressDialog(R.string.wait, true);
        // permit "1" sets and "0" cancels. SetHostTask picks its toast label from the same value.
        new SetHostTask(callback).execute(
                confState.confId, member.mobile, permit);
    }

    public void onActivityResult(int requestCode, int resultCode,
                                 Intent intent) {
        // 101 is the request code startScreenShare uses for the capture intent. The recorder
        // receives the result code and data intent unchanged, and then its screen-change service
        // starts.
        if (requestCode == 101) {
            if (screenRecorder != null) {
                screenRecorder.start(projectionManager,
                        resultCode, intent, getConfUrl());

                screenRecorder.startScreenChangeService();
            }
        } else if (requestCode == 10) {
            // For request 10, from requestOverlayPermission, the result code is ignored and the
            // overlay permission is read again on API 23 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(context)) {
                    WindowManager windowManager = (WindowManager) activity
                            .getSystemService(Context.WINDOW_SERVICE);
                    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                    layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                    layoutParams.format = PixelFormat.RGBA_8888;
                } else {
                    Toast.makeText(context, "ACTION_MANAGE_OVERLAY_PERMISSION权限已被拒绝", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * No progress dialog is shown here, but UpdateMemberTask hides one when it finishes, which
     * closes the one muteMember or unmuteMember opened.
     */
    public void updateMember(String confId, ConfMember member,
                             String opt, String addmem, ResultCallback callback) {
        (new UpdateMemberTask(confId, member, opt, addmem, callback)).execute();
    }

    public void inviteMember(String mobile, boolean isShareMode,
            final ResultCallback callback) {
        // An unknown mobile returns silently: no request is sent and the callback is not called.
        ConfMember member = confState.findMember(mobile);
        if (member == null) {
            return;
        }
        // Sends an empty opt and puts the flag into addmem, the reverse of inviteLiveMember, which
        // puts the flag into opt and leaves addmem empty.
        updateMember(confState.confId, member, "", isShareMode ? "1" : "0", callback);
    }

    public void inviteLiveMember(String mobile, boolean isShareMode,
            final ResultCallback callback) {
        ConfMember member = confState.findMember(mobile);
        if (member == null) {
            // no task runs to hide the progress dialog that muteMember and unmuteMember show
            hideProgressDialog();
            return;
        }
        // The boolean becomes opt "1" or "0", and addmem stays empty.
        updateMember(confState.confId, member, isShareMode ? "1" : "0", "", callback);
    }

    public void setMainScreen(String mobile) {
        showProgressDialog(R.string.wait, true);
        // The result appears only as a toast. Local state changes only when a later conference
        // refresh happens.
        new SetMainScreenTask().execute(confState.confId, mobile);
    }

    public void notifyMember(ConfMember member, String type) {
        // Refused while joining is closed with a speaker. Otherwise the type string, "default" or
        // "im", is passed to the server unchanged.
        if (confState.isJoinClosedWithSpeaker()) {
            showToastRes(R.string.app_conf_mem_cant_noti_alert);
            return;
        }
        showProgressDialog(R.string.wait, true);
        new NotifyTask().execute(confState.confId, member.mobile, type);
    }

    public void renameMember(ConfMember member, String newName,
            ResultCallback callback) {
        // No progress dialog is shown here. RenameTask still calls hideProgressDialog when it
        // finishes.
        new RenameTask(member, callback).execute(newName);
    }

    /** Adds the members whose mobiles are the keys of the map. */
    public void addMembers(HashMap<String, Object> members) {
        // Joins the keys with commas in HashMap iteration order. For example, keys a, b and c give
        // "a,b,c", and an empty map gives "". The values are ignored.
        StringBuffer buffer = new StringBuffer();
        int size = members.size();
        Iterator<String> iterator = members.keySet().iterator();
        for (int index = 0; index < size; index++) {
            if (index != 0) {
                buffer.append(",");
            }
            buffer.append(iterator.next());
        }
        // The whole joined string goes out as one add request. AddMemberTask then passes the same
        // string to CallMemberTask.
        new AddMemberTask().execute(confState.confId, confState.confHost, buffer.toString());
    }

    public void setLiveInfo(LiveInfoData info, String flag) {
        // Both are read later: liveInfo by inviteFromLive, and liveFlag by the live invite, the
        // live share intent and sendLiveLink.
        liveInfo = info;
        liveFlag = flag;
    }

    /**
     * Add member to selection list.
     *
     * @param member the member to select
     * @return false if the member is null or already selected
     */
    public boolean selectMember(ConfMember member) {
        if (member == null) {
            return false;
        }

        // The same mobile twice returns false the second time and leaves the selection as it is.
        if (confState.isSelectedMobile(member.mobile)) {
            return false;
        }
        confState.setSelectedMobile(member.mobile);
        return true;
    }

    public class AddMemberTask extends
            AsyncTask<String, Integer, ResponseInfo> {
        /**
         * Filled in doInBackground and read in onPostExecute. AsyncTask runs these in order, so
         * the values are set before they are used.
         */
        public String confId;
        public String memberMobile;

        @Override
        public ResponseInfo doInBackground(String... params) {
            try {
                confId = params[0];
                String confHost = params[1];
                memberMobile = params[2];
                return confClient.changeMember("add", confId, confHost, memberMobile);
            } catch (Exception e) {
                Log.logException(e);
                // A failed call yields a fresh ResponseInfo whose status this task never sets, so
                // the status check treats it as a failure.
                return new ResponseInfo();
            }
        }

        @Override
        public void onPostExecute(ResponseInfo responseInfo) {
            hideProgressDialog();

            final String operation =
                    context.getString(R.string.app_conf_add_member);
            // On success the added mobiles are called at once and the conference info is queried
            // again. The result toast shows in both cases.
            if ("0".equals(responseInfo.getStatus())) {
                (new CallMemberTask()).execute(confId, memberMobile);
                refreshMembers();
            }
            showResult(operation, responseInfo);
        }

        @Override
        public void onProgressUpdate(Integer... values) {
        }
    }

    /**
     * Calls a member into the conference.
     */
    public class CallMemberTask extends
            AsyncTask<String, Integer, ResponseInfo> {
        @Override
        public ResponseInfo doInBackground(String... params) {
            try {
                String confId = params[0];
                String memberMobile = params[1];
                // Calls through CallClient rather than confClient, with the call mode taken from
                // the application's settings.
                return (new CallClient(
                        activity)).callMember(memberMobile,
                        confId, MyApplication.getInstance().appData.getCallMode());
            } catch (Exception e) {
                Log.logException(e);
                return new ResponseInfo();
            }
        }

        @Override
        public void onPostExecute(ResponseInfo responseInfo) {
            hideProgressDialog();

            final String operation =
                    context.getString(R.string.outgoing);
            if ("0".equals(responseInfo.getStatus())) {
                // Success refreshes the conference and shows a fixed toast. Failure shows the
                // server description under the outgoing label.
                refreshMembers();
                showToastRes(R.string.app_conf_call_success);
            } else {
                showError(operation, responseInfo.getDesc());
            }
        }

        @Override
        public void onProgressUpdate(Integer... values) {
        }
    }

    public class CallAllTask extends
            AsyncTask<String, Integer, ResponseInfo> {
        public List<ConfMember> members;

        public CallAllTask(List<ConfMember> members) {
            this.members = members;
        }

        @Override
        public ResponseInfo doInBackground(String... params) {
            ResponseInfo responseInfo = new ResponseInfo();
            try {
                String confId = params[0];
                CallClient callClient = new CallClient(
                        activity);
                // Members are called one after another, and each response replaces the last, so
                // only the final member's result decides the toast. For example, if the second of
                // three fails and the third succeeds, the toast reports success.
                for (ConfMember member : members) {
                    responseInfo = callClient.callMember(member.mobile,
                            confId, MyApplication.getInstance().appData.getCallMode());
                }
            } catch (Exception e) {
                // An exception ends the loop. The task then returns the last response received, or
                // the initial empty one if the first call threw.
                Log.logException(e);
            }
            return responseInfo;
        }

        @Override
        public void onPostExecute(ResponseInfo responseInfo) {
            hideProgressDialog();

            final String operation =
                    context.getString(R.string.outgoing);
            if ("0".equals(responseInfo.getStatus())) {
                refreshMembers();
                showToastRes(R.string.app_conf_call_success);
            } else {
                showError(operation, responseInfo.getDesc());
            }
        }

        @Override
        public void onProgressUpdate(Integer... values) {
        }
    }

    public class NotifyTask extends
            AsyncTask<String, Integer, ResponseInfo> {

        @Override
        public ResponseInfo doInBackground(String... params) {
            try {
                String confId = params[0];
                String serialNum = params[1];
                String type = params[2];
                // params carries conference id, member mobile and notice type, in the order
                // notifyMember passes them.
                return confClient.notifyMember(confId, serialNum, type);
            } catch (Exception e) {
                Log.logException(e);
                return new ResponseInfo();
            }
        }

        @Override
        public void onPostExecute(ResponseInfo responseInfo) {
            hideProgressDialog();

            final String operation =
                    context.getString(R.string.conf_noti);

            if ("0".equals(responseInfo.getStatus())) {
                showToastRes(R.string.app_conf_notify_success);
            } else {
                showError(operation, responseInfo.getDesc());
            }
        }

        @Override
        public void onProgressUpdate(Integer... values) {
        }
    }

    /**
     * Conf operation task.
     */
    public class MemberActionTask extends
            AsyncTask<String, Integer, ResponseInfo> {
        public String operation;
        /**
         * The label is chosen on the background thread and read in onPostExecute. Operations other
         * than mute, reverse_mute, unmute, kick and floor leave it "".
         */
        public String operationChinese = "";
        public ResultCallback callback;

        public MemberActionTask(ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public ResponseInfo doInBackground(String... params) {
            try {
                operation = params[0];
                if ("mute".equals(operation) || "reverse_mute".equals(operation)) {
                    operationChinese = context.getString(R.string.app_conf_mute);
                } else if ("unmute".equals(operation)) {
                    operationChinese = context.getString(R.string.app_conf_unmute);
                } else if ("kick".equals(operation)) {
                    operationChinese = context.getString(R.string.app_conf_remove_mem);
                } else if ("floor".equals(operation)) {
                    operationChinese = context.getString(R.string.app_conf_floor);
                }
                String confId = params[1];
                String targetMobile = params[2];
                return confClient.operateMember(operation, confId,
                        targetMobile);
            } catch (Exception e) {
                Log.logException(e);
                return new ResponseInfo();
            }
        }

        @Override
        public void onPostExecute(ResponseInfo responseInfo) {
            hideProgressDialog();

            showResult(operationChinese, responseInfo);

            if (callback != null) {
                // The callback gets the raw operation token, such as "kick", not the localized
                // label.
                callback.onResult(operation, "0".equals(responseInfo.getStatus()));
            }
        }

        @Override
        public void onProgressUpdate(Integer... values) {
        }
    }

    /**
     * Remove member.
     */
    public class RemoveMemberTask extends
            AsyncTask<String, Integer, ResponseInfo> {

        @Override
        public ResponseInfo doInBackground(String... params) {
            try {
                String confId = params[0];
                String confHost = params[1];
                String targetMobile = params[2];
                // Uses changeMember with "delete", the counterpart of AddMemberTask's "add".
                return confClient.changeMember("delete", confId,
                        confHost, targetMobile);
            } catch (Exception e) {
                Log.logException(e);
                return new ResponseInfo();
            }
        }

        @Override
        public void onPostExecute(ResponseInfo responseInfo) {
            hideProgressDialog();

            final String operation =
                    context.getString(R.string.app_conf_remove_mem);
            if ("0".equals(responseInfo.getStatus())) {
                // Only a successful removal triggers a conference re-query, but the result toast
                // shows either way.
                refreshMembers();
            }
            showResult(operation, responseInfo);
        }

        @Override
        public void onProgressUpdate(Integer... values) {
        }
    }

    /**
     * Exit the meeting.
     */
    public class ExitMeetingTask extends
            AsyncTask<String, Integer, ResponseInfo> {
        /**
         * Only the callback reports the outcome, with the same "OP_EXIT_MEETING" token
         * showHangupMenu uses for its choice.
         */
        public ResultCallback callback;

        public ExitMeetingTask(ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public ResponseInfo doInBackground(String... params) {
            try {
                String confId = params[0];
                String host = params[1];
                // The second parameter is confOwner, as exitConf passes it.
                return confClient.exitConf(confId, host);
            } catch (Exception e) {
                Log.logException(e);
                return new ResponseInfo();
            }
        }

        @Override
        public void onPostExecute(ResponseInfo responseInfo) {
            hideProgressDialog();

            if (callback != null) {
                callback.onResult("OP_EXIT_MEETING", "0".equals(responseInfo.getStatus()));
            }
        }

        @Override
        public void onProgressUpdate(Integer... values) {
        }
    }

    /**
     * Destroy the meeting.
     */
    public class DestroyMeetingTask extends
            AsyncTask<String, Integer, ResponseInfo> {
        public ResultCallback callback;

        public DestroyMeetingTask(ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public ResponseInfo doInBackground(String... params) {
            try {
                String confId = params[0];
                String host = params[1];
                // Called with confId and confOwner from destroyMeeting. Like exit, the result goes
                // only to the callback, tagged "OP_DESTROY_MEETING".
                return confClient.destroyConf(confId, host);
            } catch (Exception e) {
                Log.logException(e);
                return new ResponseInfo();
            }
        }

        @Override
        public void onPostExecute(ResponseInfo responseInfo) {
            hideProgressDialog();

            if (callback != null) {
                callback.onResult("OP_DESTROY_MEETING", "0".equals(responseInfo.getStatus()));
            }
        }

        @Override
        public void onProgressUpdate(Integer... values) {
        }
    }

    /**
     * Set host.
     */
    public class SetHostTask extends
            AsyncTask<String, Integer, ResponseInfo> {
        public String operationChinese;
        public ResultCallback callback;

        public SetHostTask(ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public ResponseInfo doInBackground(String... params) {
            try {
                String confId = params[0];
                String serialNum = params[1];
                String permit = params[2];
                // "0" picks the cancel label. Any other permit value picks the set label.
                if ("0".equals(permit)) {
                    operationChinese = context.getString(R.string.app_conf_cancel_host);
                } else {
                    operationChinese = context.getString(R.string.app_conf_set_host);
                }
                return confClient.setHost(confId, serialNum, permit);
            } catch (Exception e) {
                Log.logException(e);
                return new ResponseInfo();
            }
        }

        @Override
        public void onPostExecute(ResponseInfo responseInfo) {
            hideProgressDialog();

            showResult(operationChinese, responseInfo);
            if (callback != null) {
                // The callback gets an empty operation. Callers rely only on the success flag to
                // update member.setHost or the hand state.
                callback.onResult("", "0".equals(responseInfo.getStatus()));
            }
        }

        @Override
        public void onProgressUpdate(Integer... values) {
        }
    }

    /**
     * Changes the hand state of a member.
     */
    public class RaiseHandTask extends
            AsyncTask<String, Integer, ResponseInfo> {
        /**
         * Filled from params[1]. raiseMemberHand sends "2" here.
         */
        public String handState;
        public ConfManager confManager;
        public ResultCallback callback;

        public RaiseHandTask(ConfManager confManager, ResultCallback callback) {
            this.confManager = confManager;
            this.callback = callback;
        }

        @Override
        public ResponseInfo doInBackground(String... params) {
            try {
                String mobile = params[0];
                handState = params[1];
                String serial = params[2];
                return confClient.setMemberHandState(confManager.confId, mobile,
                        handState, serial);
            } catch (Exception e) {
                Log.logException(e);
                return new ResponseInfo();
            }
        }

        @Override
        public void onPostExecute(ResponseInfo responseInfo) {
            hideProgressDialog();

            // The toast label is the hand-down text whatever hand state was sent.
            final String operationChinese =
                    context.getString(R.string.app_conf_hand_down);
            showResult(operationChinese, responseInfo);
            if (callback != null) {
                callback.onResult(operationChinese,
                        "0".equals(responseInfo.getStatus()));
            }
        }

        @Override
        public void onProgressUpdate(Integer... values) {
        }
    }

    /**
     * Raises or lowers the own hand.
     */
    public class HandStateTask extends
            AsyncTask<String, Integer, ResponseInfo> {
        public String state;
        public ConfManager confManager;
        public ResultCallback callback;

        public HandStateTask(ConfManager confManager, ResultCallback callback) {
            this.confManager = confManager;
            this.callback = callback;
        }

        @Override
        public ResponseInfo doInBackground(String... params) {
            try {
                // "3" or "2" from toggleRaiseHand. Any other value gets an empty label in
                // onPostExecute.
                state = params[0];
                return confClient.setHandState(confManager.confId,
                        state);
            } catch (Exception e) {
                Log.logException(e);
                return new ResponseInfo();
            }
        }

        @Override
        public void onPostExecute(ResponseInfo responseInfo) {
            hideProgressDialog();

            String operationChinese;
            if ("3".equals(state)) {
                operationChinese = context.getString(R.string.app_conf_hand_down);
            } else if ("2".equals(state)) {
                operationChinese = context.getString(R.string.app_conf_raise_hand);
            } else {
                operationChinese = "";
            }
            showResult(operationChinese, responseInfo);
            if (callback != null) {
                callback.onResult(operationChinese, "0".equals(responseInfo.getStatus()));
            }
        }

        @Override
        public void onProgressUpdate(Integer... values) {
        }
    }

    /**
     * Update member's open/close info.
     */
    public class UpdateMemberTask extends
            AsyncTask<String, Integer, ResponseInfo> {
        public String confId;
        public String opt;
        public String addmem;
        public ConfMember member;
        public ResultCallback callback;

        public UpdateMemberTask(String confId,
                ConfMember member, String opt, String addmem, ResultCallback callback) {
            this.confId = confId;
            this.opt = opt;
            this.addmem = addmem;
            this.member = member;
            this.callback = callback;
        }

        @Override
        public ResponseInfo doInBackground(String... params) {
            try {
                // opt and addmem come from inviteMember or inviteLiveMember. Exactly one of them
                // holds "0" or "1", and the other is "".
                return confClient.updateMemberState(confId, member, opt, addmem);
            } catch (Exception e) {
                Log.logException(e);
                return new ResponseInfo();
            }
        }

        @Override
        public void onPostExecute(ResponseInfo responseInfo) {
            hideProgressDialog();

            // The callback runs before the change notification, so a callback that edits member
            // fields has done so before listeners redraw.
            if (callback != null) {
                callback.onResult("", "0".equals(responseInfo.getStatus()));
            }
            if ("0".equals(responseInfo.getStatus())) {
                ConfUtil.notifyConfChanged(confState);
            }
        }

        @Override
        public void onProgressUpdate(Integer... values) {
        }
    }

    /**
     * Starts or ends screen sharing.
     */
    public class ShareStateTask extends
            AsyncTask<String, Integer, ResponseInfo> {
        public String confId;
        public String state;
        /**
         * Passed unchanged to setShareState alongside the conference id and state.
         */
        public String target;
        public ResultCallback callback;

        public ShareStateTask(String confId, String state,
                String target, ResultCallback callback) {
            this.confId = confId;
            this.state = state;
            this.target = target;
            this.callback = callback;
        }

        @Override
        public ResponseInfo doInBackground(String... params) {
            try {
                return confClient.setShareState(confId, state, target);
            } catch (Exception e) {
                Log.logException(e);
                return new ResponseInfo();
            }
        }

        @Override
        public void onPostExecute(ResponseInfo responseInfo) {
            hideProgressDialog();

            // State "2" is handled as a start request. Every other state is handled as an end
            // request.
            if ("2".equals(state)) {
                // Status "3" or "4" on a start request does not fail. It opens the take-over menu,
                // and the callback is deferred until the user picks the share item.
                if ("3".equals(responseInfo.getStatus()) || "4".equals(responseInfo.getStatus())) {
                    // someone else is sharing: offer to take over
                    shareCallback = callback;
                    // The menu and its click handler are created only the first time. The handler
                    // reads shareCallback when clicked, so later conflicts reuse it with the
                    // newest callback.
                    if (shareMenu == null) {
                        shareMenu = new MenuPopup(activity);
                        shareMenu.setTitle(R.string.app_conf_someone_sharing);
                        shareMenu.addItem(R.string.share, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                shareMenu.dismiss();

                                // Taking over sets the share mode, sharer and selection locally
                                // without another request, and reports success to the stored
                                // callback.
                                confState.confMode = state;
                                confState.shareMobile = AccountData.getInstance()
                                        .getBindphonenumber();
                                confState
                                        .setSelectedMobile(confState.shareMobile);
                                if (shareCallback != null) {
                                    shareCallback.onResult(state, true);
                                }
                            }
                        }, false);
                    }
                    shareMenu.showAtLocation(
                            activity.findViewById(R.id.topLayout),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                } else {
                    final String operation =
                            context.getString(R.string.app_conf_share_start);
                    showResult(operation, responseInfo);
                    // Only status "0" marks the user as sharer and selects them. The toast and
                    // callback report every other status as failure.
                    if ("0".equals(responseInfo.getStatus())) {
                        confState.confMode = state;
                        confState.shareMobile = AccountData.getInstance().getBindphonenumber();
                        confState.setSelectedMobile(confState.shareMobile);
                    }

                    if (callback != null) {
                        callback.onResult(state, "0".equals(responseInfo.getStatus()));
                    }
                }
            } else {
                // For an end request, statuses "0", "2" and "4" all count as ended. For example,
                // "2" still clears shareMobile and reports success.
                if ("0".equals(responseInfo.getStatus()) || "2".equals(responseInfo.getStatus())
                        || "4".equals(responseInfo.getStatus())) {
                    showSuccess(context.getString(R.string.app_conf_share_end));

                    confState.confMode = state;
                    confState.shareMobile = "";
                    // After sharing ends, the selection returns to the user's own mobile.
                    confState.setSelectedMobile(AccountData.getInstance().getBindphonenumber());
                    if (callback != null) {
                        callback.onResult(state, true);
                    }
                } else {
                    final String operation =
                            context.getString(R.string.app_conf_share_end);
                    showError(operation, responseInfo.getDesc());
                    if (callback != null) {
                        callback.onResult(state, false);
                    }
                }
            }
        }

        @Override
        public void onProgressUpdate(Integer... values) {
        }
    }

    /**
     * Queries the conference info, trying up to three times.
     */
    public class StopShareTask extends
            AsyncTask<String, Integer, String> {
        /**
         * Attempts allowed per execution. The loop stops at the first status "0".
         */
        public int maxrequest = 3;
        public ResultCallback callback;

        public StopShareTask(ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public String doInBackground(String... params) {
            ResponseInfo responseInfo = null;
            try {
                for (int index = 0; index < maxrequest; index++) {
                    // Each attempt re-queries into the same confState. markQueried runs only on
                    // the attempt that succeeds.
                    responseInfo = confClient.queryConfInfo(confState);
                    if ("0".equals(responseInfo.getStatus())) {
                        confState.markQueried();
                        break;
                    }
                }
                // When all three attempts fail, the last response's status is returned. An
                // exception returns "", which the callback reports as failure.
                return responseInfo.getStatus();
            } catch (Exception e) {
                Log.logException(e);
                return "";
            }
        }

        @Override
        public void onPostExecute(String state) {
            // Cleared first, even on failure, so the next stopShareRequest can run.
            busyFlag.set(false);
            if ("0".equals(state)) {
                ConfUtil.notifyConfChanged(confState);

                try {
                    // Once the conference is ready, a closed mic on the user's own member record
                    // also disables the local mic and sends closeMic. This keeps local audio in
                    // line with the server's view.
                    if (confState.isReady) {
                        ConfMember member = confState.findMember(
                                AccountData.getInstance().getBindphonenumber());
                        if (member != null && !member.isMicOpen()) {
                            ConfUtil.setMicEnabled(confState,
                                    false);
                            ConfUtil.sendCommand(
                                    confState,
                                    "closeMic",
                                    null);
                        }
                    }
                } catch (Throwable throwable) {
                    Log.logException(throwable);
                }
            }
            if (callback != null) {
                callback.onResult("", "0".equals(state));
            }
        }

        @Override
        public void onProgressUpdate(Integer... values) {
        }
    }

    /**
     * Mute all, cancel mute, or lock/unlock joining.
     */
    public class MuteAllTask extends
            AsyncTask<String, Integer, ResponseInfo> {
        public String confId;
        public String action;

        public MuteAllTask(String confId, String action) {
            this.confId = confId;
            this.action = action;
        }

        @Override
        public ResponseInfo doInBackground(String... params) {
            try {
                return confClient.sendConfAction(confId, action);
            } catch (Exception e) {
                Log.logException(e);
                return new ResponseInfo();
            }
        }

        @Override
        public void onPostExecute(ResponseInfo responseInfo) {
            hideProgressDialog();

            if ("0".equals(responseInfo.getStatus())) {
                // The second argument is true only for "cancelMute". Lock and unlock actions go
                // through the same call.
                confState.applyMuteAction(action,
                        action.equals("cancelMute"));
                ConfUtil.notifyConfChanged(confState);
                if (action.equals("cancelMute")) {
                    // After a successful cancel, openMicMe is also sent so that the user's own mic
                    // opens again.
                    ConfUtil.sendCommand(
                            confState,
                            "openMicMe", null);
                }
            }
            // Maps the action back to its menu label. For example, "closeJoinMember" gives the
            // lock text, "openJoinMember" the unlock text, and "cancelMute" or any unknown action
            // the unmute text.
            final String operation = action.equals("confirmMuteAll") ? context.getString(R.string.app_conf_mic_mute_menu_item) :

            action.equals("confirmMuteAllForce") ? context.getString(R.string.app_conf_mic_force_menu_item) :

            action.equals("openJoinMember") ? context.getString(R.string.app_conf_unlock) :

            action.equals("closeJoinMember") ? context.getString(R.string.app_conf_lock) : context.getString(R.string.app_conf_mic_unmute_menu_item);

            showResult(operation, responseInfo);
        }

        @Override
        public void onProgressUpdate(Integer... values) {
        }
    }

    /**
     * Query the share(members) info.
     */
    public class ShareInfoTask extends
            AsyncTask<String, Integer, ResponseInfo> {
        public ConfManager confManager;
        public ResultCallback callback;

        public ShareInfoTask(ConfManager confManager, ResultCallback callback) {
            this.confManager = confManager;
            this.callback = callback;
        }

        @Override
        public ResponseInfo doInBackground(String... params) {
            try {
                // Queries share information into the given ConfManager, which may differ from
                // confState.
                return confClient.queryShareInfo(confManager);
            } catch (Exception e) {
                Log.logException(e);
                return new ResponseInfo();
            }
        }

        @Override
        public void onPostExecute(ResponseInfo responseInfo) {
            hideProgressDialog();

            final String operation =
                    context.getString(R.string.app_conf_qryinfo4share);
            // Only failures show a toast here. On success the caller decides what to do, such as
            // opening the share screen in openConfShare.
            if ("0".equals(responseInfo.getStatus())) {
                if (callback != null) {
                    callback.onResult(operation, true);
                }
            } else {
                showError(operation, responseInfo.getDesc());
                if (callback != null) {
                    callback.onResult(operation, false);
                }
            }
        }

        @Override
        public void onProgressUpdate(Integer... values) {
        }
    }

    /**
     * Rename the member.
     */
    public class RenameTask extends
            AsyncTask<String, Integer, ResponseInfo> {
        public String newName;
        public ConfMember member;
        public ResultCallback callback;

        public RenameTask(ConfMember member, ResultCallback callback) {
            this.member = member;
            this.callback = callback;
        }

        @Override
        public ResponseInfo doInBackground(String... params) {
            try {
                newName = params[0];
                // The new name comes in through params. The member record itself is changed by the
                // caller's callback, not here.
                return confClient.renameMember(confState, member, newName);
            } catch (Exception e) {
                Log.logException(e);
                return new ResponseInfo();
            }
        }

        @Override
        public void onPostExecute(ResponseInfo responseInfo) {
            hideProgressDialog();

            final String operation =
                    context.getString(R.string.app_conf_rename);
            showResult(operation, responseInfo);
            if (callback != null) {
                callback.onResult(operation, "0".equals(responseInfo.getStatus()));
            }
        }

        @Override
        public void onProgressUpdate(Integer... values) {
        }
    }

    /**
     * Queries the invite text of the conference.
     */
    public class ShareInviteTask extends
            AsyncTask<String, Integer, ResponseInfo> {
        public boolean isShareMode = false;
        /**
         * Holds the conference password when started from shareConfInvite. It is passed on to the
         * share dialog.
         */
        public String bizFlag = "";

        public ShareInviteTask(boolean isShareMode, String bizFlag) {
            this.isShareMode = isShareMode;
            this.bizFlag = bizFlag;
        }

        @Override
        public ResponseInfo doInBackground(String... params) {
            try {
                String confId = params[0];
                return confClient.queryConfInvite(confId);
            } catch (Exception e) {
                Log.logException(e);
                return new ResponseInfo();
            }
        }

        @Override
        public void onPostExecute(ResponseInfo responseInfo) {
            hideProgressDialog();

            // Status "0" without a payload is treated like a failure and shows the query error.
            if ("0".equals(responseInfo.getStatus()) && responseInfo.getObj() != null) {
                showShareDialog((String) responseInfo.getObj(), isShareMode, "1", bizFlag);
            } else {
                final String operation =
                        context.getString(R.string.app_conf_qry_conf_invite);
                showError(operation, responseInfo.getDesc());
            }
        }

        @Override
        public void onProgressUpdate(Integer... values) {
        }
    }

    /**
     * Queries the invite text of a reserved conference.
     */
    public class ConfInviteTask extends
            AsyncTask<String, Integer, ResponseInfo> {
        public boolean isShareMode = false;

        public ConfInviteTask(boolean isShareMode) {
            this.isShareMode = isShareMode;
        }

        @Override
        public ResponseInfo doInBackground(String... params) {
            try {
                String reserveId = params[0];
                return confClient.queryReserveInvite(reserveId);
            } catch (Exception e) {
                Log.logException(e);
                return new ResponseInfo();
            }
        }

        @Override
        public void onPostExecute(ResponseInfo responseInfo) {
            hideProgressDialog();

            if ("0".equals(responseInfo.getStatus()) && responseInfo.getObj() != null) {
                // bizId "2" marks a reservation share, and the controller's reserveId field is
                // read at this point as bizFlag.
                showShareDialog((String) responseInfo.getObj(), isShareMode, "2", reserveId);
            } else {
                final String operation =
                        context.getString(R.string.app_conf_qry_conf_invite);
                showError(operation, responseInfo.getDesc());
            }
        }

        @Override
        public void onProgressUpdate(Integer... values) {
        }
    }

    /**
     * Queries the invite text of a live broadcast.
     */
    public class LiveInviteTask extends
            AsyncTask<String, Integer, ResponseInfo> {
        /**
         * Passed to showLiveShareDialog as its isShareMode argument. inviteFromLive passes false.
         */
        public boolean fromConf = false;

        public LiveInviteTask(boolean fromConf) {
            this.fromConf = fromConf;
        }

        @Override
        public ResponseInfo doInBackground(String... params) {
            try {
                String liveId = params[0];
                String flag = params[1];
                return confClient.queryLiveInvite(liveId, flag);
            } catch (Exception e) {
                Log.logException(e);
                return new ResponseInfo();
            }
        }

        @Override
        public void onPostExecute(ResponseInfo responseInfo) {
            hideProgressDialog();

            // Both payloads must be present: obj is the shown share text and obj2 is the URL the
            // web item opens.
            if ("0".equals(responseInfo.getStatus()) && responseInfo.getObj() != null
                    && responseInfo.getObj2() != null) {
                showLiveShareDialog((String) responseInfo.getObj(), (String) responseInfo.getObj2(), fromConf);
            } else {
                final String operation =
                        context.getString(R.string.app_conf_qry_live_invite);
                showError(operation, responseInfo.getDesc());
            }
        }

        @Override
        public void onProgressUpdate(Integer... values) {
        }
    }

    public class SetMainScreenTask extends
            AsyncTask<String, Integer, ResponseInfo> {

        @Override
        public ResponseInfo doInBackground(String... params) {
            try {
                String confId = params[0];
                String mobile = params[1];
                return confClient.setMainScreen(confId, mobile);
            } catch (Exception e) {
                Log.logException(e);
                return new ResponseInfo();
            }
        }

        @Override
        public void onPostExecute(ResponseInfo responseInfo) {
            hideProgressDialog();

            final String operation =
                    context.getString(R.string.app_conf_set_main_screen);
            showResult(operation, responseInfo);
        }

        @Override
        public void onProgressUpdate(Integer... values) {
        }
    }

    public class VerifyTask extends AsyncTask<String, Integer, String> {
        public ResultCallback callback;

        public VerifyTask(ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public String doInBackground(String... params) {
            try {
                RegisterChecker checker =
                        new RegisterChecker(context, AccountData.getInstance().getUsername());
                return checker.check(params[0]);
            } catch (Exception e) {
                Log.logException(e);
            }
            return RegisterChecker.RESULT_ERROR;
        }

        @Override
        public void onPostExecute(String ret) {
            hideProgressDialog();

            if (callback != null) {
                // Only RESULT_REGISTERED counts as success. Errors, including exceptions, read as
                // not registered and lead to the SMS invite prompt.
                callback.onResult("", RegisterChecker.RESULT_REGISTERED.equals(ret));
            }
        }

        @Override
        public void onProgressUpdate(Integer... values) {
        }
    }

    public void sendConfMessage(final ConfMember member) {
        showProgressDialog(R.string.wait, true);

        // A registered member opens the message list with from_conf set. Otherwise a dialog offers
        // an SMS invite for the member's mobile.
        new VerifyTask((operation, success) -> {
            if (success) {
                Intent intent = new Intent(context,
                        IMMessageListActivity.class);

                intent.putExtra("data", member.mobile);

                intent.putExtra("from_conf", true);
                context.startActivity(intent);
            } else {

                new AlertDialog.Builder(context)
                        .setMessage(R.string.app_conf_invite_not_reg_msg)
                        .setPositiveButton(R.string.invite, (dialog, which)
                                -> SmsInviter.with(activity).invite(member.mobile))
                        .setNegativeButton(R.string.cancel, (dialog, which)
                                -> dialog.dismiss())
                        .create().show();
            }
        }).execute(member.mobile);
    }

    public void openGroupChat(SIXmppGroupInfo group) {
        Intent intent = new Intent(activity, ContactMsgCenterActivity2.class);
        intent.putExtra("groupid", confState.confId);
        // A null group sends empty company and room type extras, so the contact path in
        // showInviteMenu works without a group record.
        intent.putExtra("company_id", group == null ? "" : group.enterCode);
        intent.putExtra("roomtype", group == null ? "" : group.roomtype);
        intent.putExtra("launch", 24);
        activity.startActivity(intent);
    }

    public void openConfShare(ConfManager conf, boolean isShareMode,
            String bizId, String bizFlag) {
        showProgressDialog(R.string.wait, true);
        // Share info is queried first. The share screen opens only on success, carrying the
        // ConfManager, bizId as conf_type and bizFlag as conf_flag.
        new ShareInfoTask(conf,
                (operation, success) -> {
            if (success) {
                Intent i = new Intent(context,
                        ContactMsgCenterActivity2.class);
                i.putExtra("launch", 26);

                i.putExtra("from_conf", isShareMode);
                i.putExtra("conf", conf);
                i.putExtra("conf_type", bizId);
                i.putExtra("conf_flag", bizFlag);
                context.startActivity(i);
            }
        }).execute();
    }

    public void showConfMenu(final GlassState holder,
            final ResultCallback callback) {
        handMenu = new MenuPopup(activity);

        // The hand item uses the same rules as the member menu, applied to the user's own mobile.
        if (canRaiseHand(AccountData.getInstance().getBindphonenumber())) {
            handMenu.addItem(confState.isHandRaised ?
                    R.string.app_conf_hand_down : R.string.app_conf_raise_hand, v -> {
                handMenu.dismiss();
                toggleRaiseHand();
            }, false);
        }
        final ConfManager conf = confState;
        if (conf.inConf) {
            // The label follows isRecording, but the token follows share mode and sharer. For
            // example, while share mode names the user as sharer but isRecording is false, the
            // label reads start and the token is "endShare".
            handMenu.addItem(conf.isRecording ? R.string.app_conf_share_end : R.string.app_conf_share_start,
                    v -> {
                handMenu.dismiss();
                if (callback != null) {
                    callback.onResult(confState.isShareMode()
                            && AccountData.getInstance().getBindphonenumber().equals(confState.shareMobile) ?
                            "endShare" : "startShare",
                            true);
                }
                    }, false);
        }

        handMenu.addItem(R.string.app_conf_setting, v -> {
            handMenu.dismiss();
            ConfUtil.openSettings(context, true);
        }, false);

        // The glass item appears only when the build flag is on. Its label depends on the holder
        // being both connected and opened.
        if (AppConfig.SUPPORT_ALPHALONG_GLASS) {
            handMenu.addItem(holder.isConnected() && holder.isOpened() ?
                    R.string.app_conf_alphalong_glass_close :
                    R.string.app_conf_alphalong_glass_open, v -> {
                handMenu.dismiss();
                callback.onResult("alphalongglass", true);
            }, false);
        }

        if (!handMenu.isShowing()) {
            handMenu.showAtLocation(activity.findViewById(R.id.topLayout),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    public void destroyMeeting(ResultCallback callback) {
        showProgressDialog(R.string.wait, true);
        // Uses confOwner like exitConf. The result reaches the caller only through the callback.
        new DestroyMeetingTask(callback).execute(
                confState.confId, confState.confOwner);
    }

    public void toggleShare(String shareState, String target,
            ResultCallback callback) {
        showProgressDialog(R.string.wait, true);
        // shareState and target pass unchanged to ShareStateTask, where "2" selects the start
        // path.
        new ShareStateTask(
                confState.confId, shareState, target,
                callback).execute();
    }

    public void shareConfLink(final String to, final String confId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The report runs on a plain thread, so it does not block the UI. "to" is the
                    // share channel code, "11" from the copy item and "2" from the WEIXIN item.
                    String url = "inner://?bizType=videoConfReserve"
                            + "&bizId=" + confId;
                    final ShareStatClient messageSender = new ShareStatClient(
                            MyApplication.getInstance());
                    messageSender.reportShare(
                            to, url
                    );
                } catch (Exception e) {
                    Log.error(AppConfig.LOG_TAG, e.getMessage(), e);
                }
            }
        }).start();
    }

    public void sendLiveLink(final String to) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // liveFlag is read when the thread runs, not when it is started. Codes are
                    // "11" for copy and "10" for the web item.
                    String url = "inner://?bizType=videoLiveReserve"
                            + "&bizId=" + liveFlag;
                    final ShareStatClient messageSender = new ShareStatClient(
                            MyApplication.getInstance());
                    messageSender.reportShare(
                            to, url
                    );
                } catch (Exception e) {
                    Log.error(AppConfig.LOG_TAG, e.getMessage(), e);
                }
            }
        }).start();
    }

    public void startScreenShare() {
        // The overlay permission request and the capture request can both be started back to back.
        // Their results come to onActivityResult under codes 10 and 101.
        requestOverlayPermission();

        if (screenRecorder == null) {
            screenRecorder = new screenTools(
                    context);
        }
        // Listeners are set on each call, so a reused recorder reports to this controller.
        screenRecorder.setOpenListener(this);
        screenRecorder.setWriteErrorListener(this);
        if (projectionManager == null) {
            projectionManager = (MediaProjectionManager) context
                    .getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        }
        Intent intent = projectionManager.createScreenCaptureIntent();

        activity.startActivityForResult(
                intent, 101);
    }

    public void requestOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);

                // The settings screen is pointed at the app's own package, so it opens on this
                // app's overlay permission.
                intent.setData(Uri.parse("package:" + ContextUtil.getPackageName()));

                activity.startActivityForResult(intent, 10);
            }
        }
    }

    public void showLiveShareDialog(final String shareUrl, final String bizId, final boolean isShareMode) {
        infoDialog = new ShareInfoPopup(context);
        infoDialog.setTitle(R.string.app_live_info);
        infoDialog.setContent(shareUrl);

        // Labels and icons are filled in matching order, so index i of typeList matches index i of
        // iconList in the adapter.
        final List<String> typeList = new ArrayList<>();
        List<Integer> iconList = new ArrayList<>();
        typeList.add(context.getString(R.string.app_live_share_type_item_copy));
        iconList.add(R.drawable.app_conf_share_type_copy);
        typeList.add(context.getString(R.string.app_live_share_type_item_oncon));
        iconList.add(R.drawable.app_conf_share_type_oncon);
        typeList.add(context.getString(R.string.app_live_share_type_item_web));
        iconList.add(R.drawable.app_live_share_web);

        ShareTypeAdapter adapter = new ShareTypeAdapter(activity, typeList, iconList);
        infoDialog.getGridView().setAdapter(adapter);
        infoDialog.getGridView().setOnItemClickListener((adapterView, view, index, id) -> {
            // Items are matched by their label text rather than position, so the order of the
            // lists can change without breaking the click handling.
            String item = typeList.get(index);
            if (context.getString(R.string.app_live_share_type_item_copy).equals(item)) {
                ClipboardUtil.copy(context, shareUrl);
                showToastRes(R.string.copy_to_clipboard);
                sendLiveLink("11");
            } else if (context.getString(R.string.app_live_share_type_item_oncon).equals(item)) {
                Intent intent = new Intent(context, ContactMsgCenterActivity2.class);
                intent.putExtra("launch", 27);
                intent.putExtra("live_text", shareUrl);
                intent.putExtra("live_flag", liveFlag);
                context.startActivity(intent);
            } else if (context.getString(R.string.app_live_share_type_item_web).equals(item)) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("url", bizId);
                context.startActivity(intent);
                sendLiveLink("10");
            }
            infoDialog.dismiss();
        });

        if (!infoDialog.isShowing())
            infoDialog.showAtLocation(activity
                            .findViewById(android.R.id.content).getRootView(),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * bizId is "1" from ShareInviteTask or "2" from ConfInviteTask. bizFlag is the conference
     * password or the reservation id.
     */
    public void showShareDialog(final String shareUrl, final boolean isShareMode, final String bizId, final String bizFlag) {
        infoDialog = new ShareInfoPopup(context);
        infoDialog.setTitle(R.string.app_conf_info);
        infoDialog.setContent(shareUrl);

        final List<String> typeList = new ArrayList<>();
        List<Integer> iconList = new ArrayList<>();
        typeList.add(context.getString(R.string.app_conf_share_type_item_copy));
        iconList.add(R.drawable.app_conf_share_type_copy);
        typeList.add(context.getString(R.string.app_conf_share_type_item_oncon));
        iconList.add(R.drawable.app_conf_share_type_oncon);
        PlatformConfig.Platform platform = PlatformConfig
                .getPlatform(SHARE_MEDIA.WEIXIN);
        // The WEIXIN item is added only when that platform is configured and its app is installed.
        // Otherwise the grid shows two items.
        if (platform.isConfigured()) {
            if (UMShareAPI.get(activity).isInstall(activity,
                    SHARE_MEDIA.WEIXIN)) {
                typeList.add(context
                        .getString(R.string.app_conf_share_type_item_wechat));
                iconList.add(R.drawable.app_conf_share_type_wechat);
            }
        }

        ShareTypeAdapter adapter = new ShareTypeAdapter(activity, typeList, iconList);
        infoDialog.getGridView().setAdapter(adapter);
        infoDialog.getGridView().setOnItemClickListener((adapterView, view, index, id) -> {
            String item = typeList.get(index);
            if (context.getString(R.string.app_conf_share_type_item_copy).equals(item)) {
                ClipboardUtil.copy(context, shareUrl);
                showToastRes(R.string.copy_to_clipboard);
                shareConfLink("11", bizFlag);
            } else if (context.getString(R.string.app_conf_share_type_item_oncon).equals(item)) {
                openConfShare(confState,
                        isShareMode, bizId, bizFlag);
            } else if (context.getString(R.string.app_conf_share_type_item_wechat).equals(item)) {
                shareToWeixin(shareUrl);
                shareConfLink("2", bizFlag);
            }
            infoDialog.dismiss();
        });

        if (!infoDialog.isShowing())
            infoDialog.showAtLocation(activity
                            .findViewById(android.R.id.content).getRootView(),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    public void stopShareRequest(ResultCallback callback) {
        // The check and set are two separate steps on the flag. A dropped request does not call
        // its callback.
        if (busyFlag.get())
            return;
        busyFlag.set(true);
        new StopShareTask(callback).execute();
    }

    /**
     * Show Hangup Menu
     */
    public void showHangupMenu(ResultCallback callback) {
        hangupMenu = new MenuPopup(activity);
        // Only the current speaker is offered to end the meeting for everyone. Exit is always
        // offered.
        if (isHost(AccountData.getInstance().getBindphonenumber())) {
            hangupMenu.setTitle(R.string.app_conf_hangup_title);
            hangupMenu.addItem(R.string.app_conf_destroy_metting,
                    view -> {
                        hangupMenu.dismiss();
                        if (callback != null) {
                            // The menu only reports the choice. The caller then runs
                            // destroyMeeting or exitConf, whose tasks report with these same
                            // tokens.
                            callback.onResult("OP_DESTROY_MEETING", true);
                        }
                    }, true);
        }
        hangupMenu.addItem(R.string.app_conf_exit_metting, v -> {
            hangupMenu.dismiss();
            if (callback != null) {
                callback.onResult("OP_EXIT_MEETING", true);
            }
        }, true);

        if (!hangupMenu.isShowing()) {
            hangupMenu.showAtLocation(
                    activity.findViewById(R.id.topLayout),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    public void muteAllAction(String action) {
        showProgressDialog(R.string.wait, true);
        // Shows the progress dialog that MuteAllTask hides, and sends the action to the current
        // confId.
        new MuteAllTask(confState.confId, action).execute();
    }

    /** Shows a brief toast message. */
    @Override
    public void showToast(String message) {
        // Uses ToastUtil rather than Toast directly, so both toast helpers share its display
        // behaviour.
        ToastUtil.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** Shows a brief toast for the given string resource ID. */
    @Override
    public void showToastRes(int stringId) {
        ToastUtil.makeText(context,
                context.getString(stringId),
                Toast.LENGTH_SHORT).show();
    }

    /** Callback invoked when the screen share has been opened; 0 means success. */
    @Override
    public void onOpen(int result) {
        // A result of 0 sets isRecording, which showConfMenu reads for its share label and
        // stopScreenRecord clears. Any other result calls the stop listener.
        if (result == 0) {
            confState.isRecording = true;
            showToastRes(R.string.screen_showing);
        } else {
            screenStopListener.stop();
            showToastRes(R.string.screen_error_code_open);
        }
    }
}
