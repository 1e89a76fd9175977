package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows a title, the text to share and a grid of share targets.
 */
public class ShareInfoPopup extends WindowPopup {
    public final TextView title;
    public final TextView content;
    public final GridView grid;

    public ShareInfoPopup(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        title = new TextView(context);
        content = new TextView(context);
        grid = new GridView(context);
        grid.setNumColumns(4);
        layout.addView(title);
        layout.addView(content);
        layout.addView(grid);
        setContentView(layout);
    }

    public void setTitle(int textRes) {
        title.setText(textRes);
    }

    public void setContent(String text) {
        content.setText(text);
    }

    public GridView getGridView() {
        return grid;
    }
}
