package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ralreno.oncon.R;

/**
 * Opens the SMS app with the app's invite words addressed to one number.
 */
public class SmsInviter {
    private final Activity activity;

    private SmsInviter(Activity activity) {
        this.activity = activity;
    }

    public static SmsInviter with(Activity activity) {
        return new SmsInviter(activity);
    }

    public void invite(String mobile) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + mobile));
        intent.putExtra("sms_body", activity.getString(R.string.sms_invite_text));
        activity.startActivity(intent);
    }
}
