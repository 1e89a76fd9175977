package com.ralreno.oncon.app.im.contact;

import com.ralreno.oncon.activity.ExtrasActivity;

/**
 * The message centre of contacts and groups; started with the extras it shows.
 */
public class ContactMsgCenterActivity2 extends ExtrasActivity {
}
