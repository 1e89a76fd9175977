package com.ralreno.oncon.app.im.ui;

import com.ralreno.oncon.activity.ExtrasActivity;

/**
 * Picks group members to invite to a video conference; started with the extras it shows.
 */
public class IMGroupVideoConfMemInviteActivity extends ExtrasActivity {
}
