/*
 * Lays out, in code, a progress spinner and the screen-loading text side by side in a horizontal
 * LinearLayout.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralreno.oncon.R;

/**
 * A spinner with a word, shown while the screen stream cannot get through.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Activity activity) {
        super(activity);
        LinearLayout layout = new LinearLayout(activity);
        // Converts 16 density-independent pixels to pixels, e.g. 32 on a density-2 screen. The
        // value is used around the layout and between the spinner and the text.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(activity));
        TextView text = new TextView(activity);
        text.setText(R.string.screen_loading);
        text.setPadding(padding, 0, 0, 0);
        layout.addView(text);
        setContentView(layout);
    }
}
