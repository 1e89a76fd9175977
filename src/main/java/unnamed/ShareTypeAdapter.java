package unnamed;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The share targets of a ShareInfoPopup: each label over its icon.
 */
public class ShareTypeAdapter extends BaseAdapter {
    private final Activity activity;
    private final List<String> labels;
    private final List<Integer> icons;

    public ShareTypeAdapter(Activity activity, List<String> labels, List<Integer> icons) {
        this.activity = activity;
        this.labels = labels;
        this.icons = icons;
    }

    @Override
    public int getCount() {
        return labels.size();
    }

    @Override
    public Object getItem(int position) {
        return labels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
        view.setGravity(Gravity.CENTER);
        view.setText(labels.get(position));
        view.setCompoundDrawablesWithIntrinsicBounds(0, icons.get(position), 0, 0);
        return view;
    }
}
