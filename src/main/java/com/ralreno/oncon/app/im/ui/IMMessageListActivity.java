package com.ralreno.oncon.app.im.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The chat with one number; started with the extras it shows.
 */
public class IMMessageListActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                view.append(key + ": " + extras.get(key) + "\n");
            }
        }
        setContentView(view);
    }
}
