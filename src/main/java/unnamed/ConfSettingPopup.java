/*
 * Builds the conference settings popup as a vertical list of text rows: one info row followed by
 * five action rows, each of which forwards to the controller. setController and setConf must be
 * called before any row is clicked or refresh runs, because the click handlers and refresh read
 * those fields. refresh writes the name, number and password into the info row and switches the
 * lock row's label to match the join state.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The conference's name, number and password, and the conference-wide actions: mute all, cancel
 * mute, lock or unlock joining, call all absent members, rotate.
 */
public class ConfSettingPopup extends WindowPopup {
    public final Activity activity;
    public final LinearLayout layout;
    public final TextView info;
    public final TextView lock;
    private ConferenceController controller;
    private ConfManager conf;

    public ConfSettingPopup(Activity activity) {
        this.activity = activity;
        layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        // textRes 0 with a null listener gives an empty row that cannot be clicked; refresh fills
        // in its text later.
        info = item(0, null);
        item(R.string.app_conf_mic_mute_menu_item, v -> controller.showMuteAllMenu());
        item(R.string.app_conf_mic_unmute_menu_item, v -> controller.showUnmuteMenu());
        // Kept as a field so refresh can switch its label between lock and unlock.
        lock = item(R.string.app_conf_lock, v -> controller.toggleJoinLock());
        // The absent list is built when the row is clicked, from whatever conf holds at that
        // moment.
        item(R.string.conf_call_all, v -> controller.callAllMembers(absentMembers()));
        item(R.string.conf_rotate, v -> controller.toggleOrientation());
        setContentView(layout);
    }

    /** Each action closes the popup before it runs. */
    private TextView item(int textRes, View.OnClickListener listener) {
        TextView view = new TextView(activity);
        view.setPadding(32, 24, 32, 24);
        // A row with no listener gets no text from textRes either.
        if (listener != null) {
            view.setText(textRes);
            view.setOnClickListener(v -> {
                // window comes from WindowPopup; dismissing before the action runs means the popup
                // closes even if the action throws.
                window.dismiss();
                listener.onClick(v);
            });
        }
        layout.addView(view);
        return view;
    }

    private List<ConfMember> absentMembers() {
        List<ConfMember> absent = new ArrayList<>();
        for (ConfMember member : conf.getMembers()) {
            // Any member whose state is not "2", including one still being called ("1"), counts as
            // absent and is called again.
            if (!member.isOnline()) {
                absent.add(member);
            }
        }
        return absent;
    }

    public void setController(ConferenceController controller) {
        this.controller = controller;
    }

    public void setConf(ConfManager conf) {
        this.conf = conf;
    }

    public void refresh() {
        info.setText(activity.getString(R.string.conf_setting_info, conf.confName, conf.confId, conf.confPass));
        // Shows the unlock label while joining is closed, and the lock label otherwise.
        lock.setText(conf.isJoinClosed() ? R.string.app_conf_unlock : R.string.app_conf_lock);
    }
}
