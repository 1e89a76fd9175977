package com.ralreno.oncon.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * A group to create; started with the extras it shows.
 */
public class CreateGroupActivity extends Activity {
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
