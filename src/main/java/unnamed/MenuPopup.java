/*
 * Builds a WindowPopup whose content is a single white vertical list. The list holds a title row,
 * hidden until a title is set, followed by one row per added item in call order.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A bottom menu: an optional title over the items in the order they were added.
 */
public class MenuPopup extends WindowPopup {
    public final Activity activity;
    public final LinearLayout list;
    private final TextView title;

    public MenuPopup(Activity activity) {
        this.activity = activity;
        list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        // The title row is added first so it stays at index 0, above every item.
        title = row("");
        title.setVisibility(View.GONE);
        setContentView(list);
        // The window background is transparent, so only the list's white background shows.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private TextView row(String text) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setPadding(32, 24, 32, 24);
        list.addView(view);
        return view;
    }

    public void setTitle(int textRes) {
        setTitleText(activity.getString(textRes));
    }

    public void setTitleText(String text) {
        // Setting any text makes the title row visible.
        title.setText(text);
        title.setVisibility(View.VISIBLE);
    }

    /** A warning item (one that ends something) is shown in red. */
    public void addItem(int labelRes, View.OnClickListener listener, boolean warning) {
        // Each item is appended at the end of the list, so the menu shows the items in the order
        // they were added.
        TextView item = row(activity.getString(labelRes));
        item.setOnClickListener(listener);
        if (warning) {
            item.setTextColor(Color.RED);
        }
    }

    /** The memo is the item's second line. */
    public void addItemWithMemo(int labelRes, int memoRes, View.OnClickListener listener, boolean warning) {
        // addItem appends the new row last, so the last child is that item, and the memo is
        // appended to its text after a line break.
        addItem(labelRes, listener, warning);
        ((TextView) list.getChildAt(list.getChildCount() - 1)).append("\n" + activity.getString(memoRes));
    }
}
