package com.ralreno.oncon.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * A screen of the larger app that is not part of this one: it shows the extras it was started with.
 */
public class ExtrasActivity extends Activity {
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
