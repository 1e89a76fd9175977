package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Shows a title, the text to share and a grid of share targets. It holds a PopupWindow, like the
 * other popups of the conference screen.
 */
public class ShareInfoPopup {
    public final TextView title;
    public final TextView content;
    public final GridView grid;
    public final PopupWindow window;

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
        window = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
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

    public void showAtLocation(View parent, int gravity, int x, int y) {
        window.showAtLocation(parent, gravity, x, y);
    }

    public boolean isShowing() {
        return window.isShowing();
    }

    public void dismiss() {
        window.dismiss();
    }
}
