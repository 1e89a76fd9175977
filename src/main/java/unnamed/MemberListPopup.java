/*
 * Shows a scrolling white list inside a WindowPopup. prepare sorts the conference members through
 * ConfManager and rebuilds one text row per member. Tapping a row calls ConferenceController.
 * prepare reads conf and the rows call controller, so setConf and setController must be called
 * first.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralreno.oncon.R;

/**
 * The conference's members, one row each with the member's mic, camera, host and hand state. A tap
 * on a member in the conference opens the member menu; on one who is not, the invite menu.
 */
public class MemberListPopup extends WindowPopup {
    public final Activity activity;
    public final LinearLayout list;
    private ConferenceController controller;
    private ConfManager conf;

    public MemberListPopup(Activity activity) {
        this.activity = activity;
        list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(activity);
        scroll.setBackgroundColor(Color.WHITE);
        scroll.addView(list);
        setContentView(scroll);
    }

    public void setController(ConferenceController controller) {
        this.controller = controller;
    }

    public void setConf(ConfManager conf) {
        this.conf = conf;
    }

    /** Builds the rows from the conference's current members. */
    public void prepare() {
        // Old rows are removed first, so each rebuild replaces the list rather than appending to
        // it.
        list.removeAllViews();
        // Sorting before reading getMembers makes the rows follow ConfManager's member order.
        conf.sortMembers();
        for (final ConfMember member : conf.getMembers()) {
            TextView row = new TextView(activity);
            row.setPadding(32, 24, 32, 24);
            // The mic mark always appears, as either on or off; the other marks appear only when
            // their condition holds. The hand mark shows when handState is "2". For example, an
            // absent member with the mic closed gets the mic-off mark and the absent mark.
            row.setText(member.getDisplayName() + "  "
                    + mark(true, member.isMicOpen() ? R.string.conf_mem_mic_on : R.string.conf_mem_mic_off)
                    + mark(member.isCameraOpen(), R.string.conf_mem_camera)
                    + mark(member.isSpeaker(), R.string.conf_mem_host)
                    + mark("2".equals(member.handState), R.string.conf_mem_hand)
                    + mark(!member.isOnline(), R.string.conf_mem_absent));
            // Online state is read when the row is tapped, not when it was built, so a row can
            // open a different menu than its absent mark suggests.
            row.setOnClickListener(v -> {
                if (member.isOnline()) {
                    controller.showMemberMenu(member);
                } else {
                    controller.showInviteMemberMenu(member);
                }
            });
            list.addView(row);
        }
    }

    /**
     * Returns the label in brackets with a trailing space, or an empty string, so the marks can be
     * concatenated directly.
     */
    private String mark(boolean shown, int textRes) {
        return shown ? "[" + activity.getString(textRes) + "] " : "";
    }

    /**
     * While the popup is hidden, refresh does nothing, and the rows are left as they were until
     * the next prepare.
     */
    public void refresh() {
        if (isShowing()) {
            prepare();
        }
    }
}
