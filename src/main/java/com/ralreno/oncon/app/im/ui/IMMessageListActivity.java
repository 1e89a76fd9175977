package com.ralreno.oncon.app.im.ui;

import com.ralreno.oncon.activity.ExtrasActivity;

/**
 * The chat with one number; started with the extras it shows.
 */
public class IMMessageListActivity extends ExtrasActivity {
}
