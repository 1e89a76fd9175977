/*
 * Starts ConferenceActivity with a running call to conference 8001 and drives its
 * ConferenceController through the bars, menus and dialogs a user taps. Each test checks both what
 * the local ConfServer records and what the screen shows. Every step that depends on a server
 * reply goes through await(), which runs the main looper's pending work and polls the condition.
 * The helpers find entries by their visible text, so a changed string resource or a reordered menu
 * breaks these tests. The SipManager call state is static, set before the activity is built and
 * released after each test.
 */
package unnamed;

import static com.ralreno.oncon.R.string.*;
import static android.content.pm.ActivityInfo.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.ConfInfoData;
import com.ralreno.oncon.data.LiveInfoData;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.brivora.screenrecorder.tools.screenTools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.Call;
import org.linphone.core.RegistrationState;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** The conference screen from its start, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ConferenceActivityTest {
    /**
     * ME is host of 8001, BOB is a seeded user inside it, and ANN is a member seeded with state 0,
     * so she is absent and not a known user.
     */
    static final String ME = "101", BOB = "102", ANN = "103";
    ConfServer server = new ConfServer();
    ConfServer.Conference conf;
    ConferenceActivity activity;
    ConferenceController c;

    @Before
    public void start() throws Exception {
        for (String line : new String[] {"user " + BOB + " Bob", "conf 8001 Weekly 123 " + ME + " r9",
                "member 8001 " + BOB, "member 8001 " + ANN + " 0"}) {
            server.seed(line);
        }
        // The server's own record of the conference, read to check each request's effect.
        conf = server.conferences.get("8001");
        MyApplication.settings(RuntimeEnvironment.getApplication()).edit()
                .putString(MyApplication.KEY_CONF_SERVER, server.start(0)).commit();
        me(ME);
        // The call must be running before the activity is built, so the controller starts already
        // in the conference.
        SipManager.onCallStateChanged(new Call("8001"), Call.State.StreamsRunning);
        // The ConfInfoData carries the same 8001, 123 and r9 as the seed line.
        activity = Robolectric.buildActivity(ConferenceActivity.class, new Intent()
                .putExtra(ConferenceActivity.EXTRA_DATA, new ConfInfoData("8001", "123", "r9"))).setup().get();
        c = activity.controller;
        // Setup waits for all three members, no request in flight and inConf, so every test starts
        // from a settled screen.
        await(() -> c.confState.getMemberCount() == 3 && !c.busyFlag.get() && c.confState.inConf);
    }

    @After
    public void stop() {
        server.stop();
        // Releasing every remaining call keeps SipManager's call list from reaching the next test.
        for (Call call : SipManager.getCalls()) {
            SipManager.onCallStateChanged(call, Call.State.Released);
        }
    }

    static void me(String mobile) {
        RuntimeEnvironment.getApplication().getSharedPreferences(AccountData.PREFS, 0).edit()
                .putString(AccountData.KEY_BIND_PHONE, mobile).commit();
    }

    /**
     * Each pass runs the main looper's pending work before testing, so replies posted back to it
     * are applied; five seconds of real time without success fail the test.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; ; Thread.sleep(10)) {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    static void later() {
        // Moves the clock one second on, so no click or request falls at the same time as the
        // previous one.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
    }

    static void click(View view) {
        later();
        // performClick is true only when a listener ran, so an item that is shown but not
        // clickable fails here, and a missing item fails with a NullPointerException.
        assertTrue(view.performClick());
        ShadowLooper.idleMainLooper();
    }

    void bar(int id) {
        click(activity.findViewById(id));
    }

    String s(int res) {
        return activity.getString(res);
    }

    ConfServer.Member m(String mobile) {
        return conf.members.get(mobile);
    }

    static List<String> labels(ViewGroup list) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView item = (TextView) list.getChildAt(i);
            // Only clickable children count, and only the first line of each, so headers and the
            // status lines under a name are left out.
            if (item.hasOnClickListeners()) {
                labels.add(item.getText().toString().split("\n")[0]);
            }
        }
        return labels;
    }

    List<String> texts(int... res) {
        return Arrays.stream(res).mapToObj(this::s).toList();
    }

    static TextView item(ViewGroup list, String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView item = (TextView) list.getChildAt(i);
            // The first child whose text starts with the label wins, so a name that begins another
            // name picks whichever comes first; null is returned when none matches.
            if (item.getText().toString().startsWith(label)) {
                return item;
            }
        }
        return null;
    }

    void pick(MenuPopup menu, int label) {
        click(item(menu.list, s(label)));
    }

    void tap(String member) {
        click(item(c.memberDialog.list, member));
    }

    void menu(String member, int label) {
        tap(member);
        pick(c.actionMenu, label);
    }

    Intent next() throws InterruptedException {
        // A launch may follow a server reply, so the next started activity is waited for before it
        // is taken.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    String row(String member) {
        TextView row = item(c.memberDialog.list, member);
        // An empty string when the member is not listed keeps contains checks false instead of
        // throwing.
        return row == null ? "" : row.getText().toString();
    }

    /** A ProgressDialog is an AlertDialog too. */
    static void confirm() throws InterruptedException {
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
    }

    String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void hostChangesMembersThroughTheirMenus() throws Exception {
        bar(R.id.conf_members);
        tap("Bob");
        // The host's menu for another member lists these entries in this order.
        assertEquals(texts(app_conf_open_camera, app_conf_mute, pref_call_title, app_conf_rename, app_conf_set_host,
                app_conf_set_main_screen, conf_remove), labels(c.actionMenu.list));

        // Each entry changes the server; the list follows on reload.
        Object[][] table = {{app_conf_mute, "00", conf_mem_mic_off}, {app_conf_unmute, "10", conf_mem_mic_on},
                {app_conf_open_camera, "11", conf_mem_camera}};
        // Each row gives the entry to pick, the server's mic and camera flags it must produce, and
        // the tag the member's row must then show; the list is reopened to reload it, and Bob's
        // menu is reopened for the next row.
        for (Object[] t : table) {
            pick(c.actionMenu, (Integer) t[0]);
            await(() -> t[1].equals(m(BOB).mic + m(BOB).camera) && !c.busyFlag.get());
            bar(R.id.conf_members);
            await(() -> row("Bob").contains("[" + s((Integer) t[2]) + "]"));
            tap("Bob");
        }

        // Main screen: refused out of the conference, while sharing, when main, without a live URL.
        ConfManager state = c.confState;
        // The first setup ends the call and each later one clears the reason just shown, so the
        // refusals come in the order out of the conference, sharing, already main, and no live
        // URL, and the fifth pass sets Bob as main screen.
        String url = state.liveUrls.remove(BOB);
        Runnable[] setups = {SipManager::releaseCall,
                () -> SipManager.onCallStateChanged(new Call("8001"), Call.State.StreamsRunning), () -> state.confMode = "1",
                () -> state.mainScreenMobile = "", () -> state.liveUrls.put(BOB, url)};
        state.confMode = "2";
        state.mainScreenMobile = BOB;
        int[] refusals = {app_conf_change_2_video_conf_first, app_conf_in_screenshare_cant_change_main,
                app_conf_main_screen_now, app_conf_mem_camera_not_opened};
        for (int i = 0; i < setups.length; i++) {
            setups[i].run();
            // Direct edits to the state reach the controller only through this notice; waiting
            // until inConf matches the call keeps the next menu from seeing stale state.
            ConfUtil.notifyConfChanged(state);
            await(() -> state.inConf == c.isCallActive());
            menu("Bob", app_conf_set_main_screen);
            if (i < 4) {
                assertEquals(s(refusals[i]), toast());
            }
        }
        await(() -> BOB.equals(conf.mainScreen));

        // An empty name is refused.
        menu("Bob", app_conf_rename);
        // A blank name is refused with two joined strings, please_enter and then name.
        c.renameDialog.setText(" ");
        click(c.renameDialog.positive);
        assertEquals(s(please_enter) + s(name), toast());
        c.renameDialog.setText("Bobby");
        click(c.renameDialog.positive);
        // The dialog closes, the server stores the name, and the list shows the row under the new
        // name.
        await(() -> !c.renameDialog.isShowing() && "Bobby".equals(m(BOB).name) && !row("Bobby").isEmpty());

        for (int label : new int[] {app_conf_set_host, app_conf_cancel_host}) {
            menu("Bobby", label);
            boolean host = label == app_conf_set_host;
            // The host tag in the row must follow the server's host flag both ways.
            await(() -> m(BOB).host.equals(host ? "1" : "0") && row("Bobby").contains("[" + s(conf_mem_host)) == host);
        }
        menu("Bobby", conf_remove);
        await(() -> m(BOB) == null);
        bar(R.id.conf_members);
        // After the removal, the reloaded list holds only ME and Ann.
        await(() -> c.memberDialog.list.getChildCount() == 2);
    }

    @Test
    public void invitesReachTheServer() throws Exception {
        // The group entry shows only while the group is stored.
        bar(R.id.conf_invite);
        assertEquals(texts(conf_invite_from_contact), labels(c.inviteMenu.list));
        // Storing group JSON under the conference id makes the group entry appear on the next
        // open, and the started activity gets that id as groupId.
        activity.getSharedPreferences(GroupStore.PREFS, 0).edit()
                .putString("8001", "{\"enterCode\":\"e1\",\"roomtype\":\"2\"}").commit();
        bar(R.id.conf_invite);
        pick(c.inviteMenu, conf_invite_from_group);
        assertEquals("8001", next().getStringExtra("groupId"));

        // An absent member gets a call invite, then a notice.
        bar(R.id.conf_members);
        for (String type : new String[] {"default", "im"}) {
            ShadowToast.reset();
            // The call invite comes first, then the IM notice; the server keeps the last notice
            // type, default and then im.
            menu(ANN, type.equals("im") ? app_conf_send_noti : app_conf_call_invite);
            await(() -> s(app_conf_notify_success).equals(toast()));
            assertEquals(type, m(ANN).notice);
        }

        // Add; call all absent members; an empty list is refused.
        m(BOB).state = "0";
        // With Bob marked absent on the server, adding 104 makes the reload show 104 online and
        // Bob absent.
        c.addMembers(new HashMap<>(Map.of("104", "")));
        await(() -> c.confState.findMember("104") != null && c.confState.findMember("104").isOnline()
                && !c.confState.findMember(BOB).isOnline());
        bar(R.id.conf_settings);
        // Calling all absent members brings Bob back, so his row loses the absent tag.
        click(item(c.settingsDialog.layout, s(conf_call_all)));
        await(() -> s(app_conf_call_success).equals(toast()) && !row("Bob").contains(s(conf_mem_absent)));
        // The empty-list toast is checked at once, with no await.
        c.callAllMembers(new ArrayList<>());
        assertEquals(s(app_conf_call_all_no_one), toast());

        // A message: the chat for a registered number, else an SMS invite.
        menu("Bob", pref_call_title);
        // Bob is registered, so the message entry opens the chat with his number in data; Ann is
        // not, so a confirm dialog leads to an SMS invite.
        assertEquals(BOB, next().getStringExtra("data"));
        c.sendConfMessage(c.confState.findMember(ANN));
        confirm();
        Intent sms = next();
        assertEquals("smsto:" + ANN, sms.getDataString());
        assertEquals(s(sms_invite_text), sms.getStringExtra("sms_body"));
    }

    @Test
    public void conferenceWideActionsAndHands() throws Exception {
        var audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // The local mic starts muted so that cancelling the mute is seen to open it.
        audio.setMicrophoneMute(true);
        // Mute all, force, cancel: the own mic stays open there and opens here.
        int[][] table = {{app_conf_mic_mute_menu_item, app_conf_mic_mute_menu_item, 1},
                {app_conf_mic_mute_menu_item, app_conf_mic_force_menu_item, 2},
                {app_conf_mic_unmute_menu_item, app_conf_mic_unmute_menu_item, 0}};
        // Each row is the settings item, the menu entry, and the muteMode that both server and
        // local state must reach; Bob's mic closes unless the mode is 0, while ME's stays open on
        // the server.
        for (int[] t : table) {
            bar(R.id.conf_settings);
            click(item(c.settingsDialog.layout, s(t[0])));
            pick(c.actionMenu, t[1]);
            String mode = "" + t[2];
            await(() -> mode.equals(conf.muteMode) && mode.equals(c.confState.muteMode));
            assertEquals(t[2] == 0 ? "1" : "0", m(BOB).mic);
            assertEquals("1", m(ME).mic);
        }
        assertFalse(audio.isMicrophoneMute());

        // Rotate turns the portrait screen and back. The platform, not Robolectric, applies the manifest's orientation.
        activity.setRequestedOrientation(activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).screenOrientation);
        // Each press flips the requested orientation, so the expected values alternate between
        // landscape and portrait.
        for (int turned : new int[] {SCREEN_ORIENTATION_LANDSCAPE, SCREEN_ORIENTATION_PORTRAIT}) {
            bar(R.id.conf_settings);
            click(item(c.settingsDialog.layout, s(conf_rotate)));
            assertEquals(turned, activity.getRequestedOrientation());
        }

        // Lock, unlock; refused for a member.
        for (String mode : new String[] {"0", "1"}) {
            // joinMode 0 locks and 1 unlocks, on the server and locally.
            bar(R.id.conf_settings);
            click(c.settingsDialog.lock);
            pick(c.lockMenu, mode.equals("0") ? app_conf_lock : app_conf_unlock);
            await(() -> mode.equals(conf.joinMode) && mode.equals(c.confState.joinMode));
        }
        me(BOB);
        // As Bob, who is not host, the toggle is refused with a toast alone.
        c.toggleJoinLock();
        assertEquals(s(app_conf_mem_cant_lock_alert), toast());

        // The own hand, while a host exists and the call is active.
        bar(R.id.conf_members);
        // Bob's own menu, as a member, offers only raising his hand and renaming.
        tap("Bob");
        assertEquals(texts(app_conf_raise_hand, app_conf_rename), labels(c.actionMenu.list));
        for (String hand : new String[] {"2", "3"}) {
            bar(R.id.conf_more);
            pick(c.handMenu, hand.equals("2") ? app_conf_raise_hand : app_conf_hand_down);
            // 2 raises and 3 lowers the hand, on the server and in isHandRaised.
            await(() -> hand.equals(m(BOB).hand) && c.confState.isHandRaised == hand.equals("2"));
        }
        SipManager.releaseCall();
        tap("Bob");
        // Without an active call, the hand entry is gone.
        assertEquals(texts(app_conf_rename), labels(c.actionMenu.list));

        // The host raises a member's hand.
        me(ME);
        // Back as host, raising another member's hand sets 2 on the server and on the local
        // member.
        c.raiseMemberHand(c.confState.findMember(BOB));
        await(() -> "2".equals(m(BOB).hand) && "2".equals(c.confState.findMember(BOB).handState));
    }

    String shareInvite(int targets) throws InterruptedException {
        // The previous dialog is dismissed so the wait below sees the newly opened one.
        if (c.infoDialog != null) {
            c.infoDialog.dismiss();
        }
        bar(R.id.conf_share);
        await(() -> c.infoDialog != null && c.infoDialog.isShowing());
        // The grid's item count is the number of share targets offered.
        assertEquals(targets, c.infoDialog.grid.getAdapter().getCount());
        return c.infoDialog.content.getText().toString();
    }

    void choose(int target) {
        // Clicks the grid at that position, passing the position as the id too.
        c.infoDialog.grid.performItemClick(null, target, target);
    }

    @Test
    public void inviteIsShared() throws Exception {
        // Copy, the app entry, then WeChat once configured and installed.
        String text = shareInvite(2);
        // Copy puts the invite text on the clipboard and reports share type 11 to the server.
        choose(0);
        assertEquals(text, ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(s(copy_to_clipboard), toast());
        await(() -> server.shareCounts.get("11") != null);
        shareInvite(2);
        choose(1);
        // The app entry starts an activity with the launch extra 26.
        assertEquals(26, next().getIntExtra("launch", 0));
        PlatformConfig.setWeixin("wx1", "secret");
        // A configured key alone still gives two targets; WeChat is offered third only once its
        // package is installed as well.
        shareInvite(2);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = SHARE_MEDIA.WEIXIN.packageName;
        shadowOf(activity.getPackageManager()).installPackage(wechat);
        shareInvite(3);
        choose(2);
        Intent sent = next();
        assertEquals(wechat.packageName, sent.getPackage());
        assertEquals(text, sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(s(share_success), toast());
        // A WeChat share is counted under type 2.
        await(() -> server.shareCounts.get("2") != null);
        // The key is cleared so the static configuration does not reach other tests.
        PlatformConfig.setWeixin(null, null);

        // The reserve and live invites; the live web entry.
        later();
        // The reserve invite opens the info dialog with text naming the conference.
        c.inviteFromReserve();
        await(() -> c.infoDialog.isShowing() && c.infoDialog.content.getText().toString().startsWith("Reserved conference Weekly"));
        c.infoDialog.dismiss();
        c.setLiveInfo(new LiveInfoData("8001"), "f1");
        later();
        c.inviteFromLive();
        await(() -> c.infoDialog.isShowing() && c.infoDialog.title.getText().equals(s(app_live_info)));
        choose(2);
        // The third live target opens the web page for the conference with flag f1 and reports
        // type 10.
        assertEquals(server.url() + "/live/8001?flag=f1", next().getStringExtra("url"));
        await(() -> server.shareCounts.get("10") != null);
    }

    List<String> more() {
        // The more bar opens handMenu, which also holds the share entries.
        bar(R.id.conf_more);
        return labels(c.handMenu.list);
    }

    @Test
    public void screenShare() throws Exception {
        // Ended from the menu, then by a failed write.
        for (int i = 0; i < 2; i++) {
            assertTrue(more().contains(s(app_conf_share_start)));
            pick(c.handMenu, app_conf_share_start);
            // The server takes the share, the capture's grant goes to screenTools with the push URL.
            await(() -> ME.equals(conf.shareMobile) && shadowOf(activity).peekNextStartedActivityForResult() != null
                    && shadowOf(activity).peekNextStartedActivityForResult().requestCode == 101);
            // The capture grant returns as RESULT_OK under request code 101, and the push URL ends
            // in the conference id and the own number joined by an underscore.
            var capture = shadowOf(activity).getNextStartedActivityForResult();
            shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
            assertEquals("rtmp://127.0.0.1/live/8001_" + ME, screenTools.rtmpUrl);
            // onOpen(0) reports the capture as open, shown by a toast, after which the menu offers
            // to end the share.
            c.onOpen(0);
            assertEquals(s(screen_showing), toast());
            assertTrue(more().contains(s(app_conf_share_end)));
            if (i == 0) {
                pick(c.handMenu, app_conf_share_end);
            } else {
                // A failed write with code 9 ends the share with the write-error toast.
                c.write(9);
                assertEquals(s(screen_error_code_write), toast());
            }
            // Both ways must clear the share on the server and leave share mode locally.
            await(() -> conf.shareMobile.isEmpty() && !c.confState.isShareMode());
        }
        c.handMenu.dismiss();

        // Another shares: the take-over.
        conf.shareMobile = BOB;
        // With Bob sharing on the server, a share request as ME opens the take-over menu, and
        // picking share gives the share to ME locally.
        c.toggleShare("2", ME, null);
        await(() -> c.shareMenu != null && c.shareMenu.isShowing());
        pick(c.shareMenu, share);
        assertEquals(ME, c.confState.shareMobile);
        // A later conflict's take-over answers that later request.
        boolean[] took = {false};
        // The callback must be the one passed with this request, and it receives true.
        c.toggleShare("2", ME, (state, ok) -> took[0] = ok);
        await(() -> c.shareMenu.isShowing());
        pick(c.shareMenu, share);
        assertTrue(took[0]);
    }

    @Test
    public void hangUpAndTheCallLayer() throws Exception {
        // Leave, hang up, stop, terminate.
        SipManager.releaseCall();
        // Each of the four ways to end must release a newly connected call and leave no call
        // anywhere.
        for (Runnable end : new Runnable[] {c::leaveConf, c::hangUpCall, c::stopCurrentCall, c::terminateAllCalls}) {
            Call call = new Call("8001");
            SipManager.onCallStateChanged(call, Call.State.Connected);
            assertTrue(c.isCallActive());
            end.run();
            assertEquals(Call.State.Released, call.getState());
            assertFalse(c.isCallActive() || SipManager.isInCall());
        }
        for (RegistrationState r : RegistrationState.values()) {
            SipManager.onRegistrationStateChanged(r);
            List<Boolean> is = Arrays.asList(c.isRegistrationNone(), c.isRegistering(), c.isRegistered(),
                    c.isRegistrationFailed());
            // Exactly one predicate is true, at the index of the state's ordinal, so the four
            // predicates must follow the enum's declaration order.
            assertTrue(is.indexOf(true) == r.ordinal() && is.lastIndexOf(true) == r.ordinal());
        }

        // Low volume: earpiece with a headset, else speaker.
        var audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Integer division makes a fifth of the maximum, rounded down, the highest volume that
        // still warns; one step more gives no toast.
        int low = audio.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL) / 5;
        Object[][] table = {{low, true, app_conf_earpiece_volumn_too_low_alert},
                {low, false, app_conf_speaker_volumn_too_low_alert}, {low + 1, false, null}};
        SipManager.onCallStateChanged(new Call("8001"), Call.State.StreamsRunning);
        // Each row is volume, headset and expected toast: the earpiece alert with a headset, the
        // speaker alert without, and none above the limit.
        for (Object[] t : table) {
            ShadowToast.reset();
            audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, (Integer) t[0], 0);
            audio.setWiredHeadsetOn((Boolean) t[1]);
            c.warnLowVolume();
            assertEquals(t[2] == null ? null : s((Integer) t[2]), toast());
        }

        // A refresh while one runs is dropped; the own mic closed there closes it here.
        m(ME).mic = "0";
        // The second refresh starts while the first runs and is dropped without a callback, so the
        // list holds a single true; ME's mic, closed on the server, mutes the local mic.
        List<Boolean> refreshed = new ArrayList<>();
        c.stopShareRequest((op, ok) -> refreshed.add(ok));
        c.stopShareRequest((op, ok) -> refreshed.add(ok));
        await(() -> audio.isMicrophoneMute() && !c.busyFlag.get());
        assertEquals(Arrays.asList(true), refreshed);

        // The set-host prompt: one member, no host.
        c.confState.removeMember(BOB);
        // With ME still host and Ann present, no dialog appears; only once Ann is gone and no host
        // is left does the prompt show, and confirming makes ME host on both sides.
        c.promptSetHost();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        c.confState.removeMember(ANN);
        c.confState.findMember(ME).setHost(false);
        m(ME).host = "0";
        c.promptSetHost();
        confirm();
        await(() -> "1".equals(m(ME).host) && c.isHost(ME));

        // Only the host sees destroy.
        me(BOB);
        bar(R.id.conf_hangup);
        // A member sees only exit; exitConf reports OP_EXIT_MEETING with true and marks Bob absent
        // on the server.
        assertEquals(texts(app_conf_exit_metting), labels(c.hangupMenu.list));
        List<String> results = new ArrayList<>();
        c.exitConf((op, ok) -> results.add(op + ok));
        await(() -> results.contains("OP_EXIT_MEETINGtrue") && "0".equals(m(BOB).state));
        me(ME);
        bar(R.id.conf_hangup);
        // The host sees destroy before exit; destroying finishes the activity, deletes the
        // conference on the server and ends the call.
        assertEquals(texts(app_conf_destroy_metting, app_conf_exit_metting), labels(c.hangupMenu.list));
        pick(c.hangupMenu, app_conf_destroy_metting);
        await(activity::isFinishing);
        assertTrue(server.conferences.isEmpty());
        assertFalse(SipManager.isInCall());
    }
}
