/*
 * Checks that each MsgMusicView registers one receiver for the play-state broadcast and mirrors
 * the "playing" extra in its selected state, and that RouteInfo.unregisterReceivers removes those
 * receivers. RouteInfo.instance is set to null first, so the test does not start from an instance
 * left by another test.
 */
package com.ralreno.oncon.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import unnamed.RouteInfo;

@RunWith(RobolectricTestRunner.class)
public class MsgMusicViewTest {

    @Test
    public void viewsFollowThePlayerUntilUnregistered() {
        RouteInfo.instance = null;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The manifest's receivers are registered too.
        int manifest = Shadows.shadowOf(activity.getApplication()).getRegisteredReceivers().size();
        MsgMusicView first = new MsgMusicView(activity);
        MsgMusicView second = new MsgMusicView(activity);
        // Each view adds exactly one receiver, so the count goes up by two.
        assertEquals(manifest + 2, Shadows.shadowOf(activity.getApplication()).getRegisteredReceivers().size());

        activity.sendBroadcast(new Intent(MsgMusicView.ACTION_PLAY_STATE).putExtra("playing", true)
                .setPackage(activity.getPackageName()));
        // Broadcasts are delivered on the main looper, so it must be idled before the views are
        // checked.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(first.isSelected());
        assertTrue(second.isSelected());

        RouteInfo.getInstance().unregisterReceivers(activity);
        assertEquals(manifest, Shadows.shadowOf(activity.getApplication()).getRegisteredReceivers().size());
        // A second unregister, with nothing left to remove, must not throw.
        RouteInfo.getInstance().unregisterReceivers(activity);

        activity.sendBroadcast(new Intent(MsgMusicView.ACTION_PLAY_STATE).putExtra("playing", false)
                .setPackage(activity.getPackageName()));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // With its receiver gone, the first view keeps the earlier state; a view made after the
        // broadcast starts unselected.
        assertTrue(first.isSelected());
        assertFalse(new MsgMusicView(activity).isSelected());
    }
}
