package com.ralreno.oncon.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;

import unnamed.RouteInfo;

/**
 * The view of a music message; it shows as selected while the player plays.
 */
public class MsgMusicView extends TextView {

    /** Sent by the music player when it starts or stops; extra "playing". */
    public static final String ACTION_PLAY_STATE = "com.ralreno.oncon.MUSIC_PLAY_STATE";

    public MsgMusicView(Context context) {
        this(context, null);
    }

    public MsgMusicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        MyBroadcastReceiver receiver = new MyBroadcastReceiver();
        IntentFilter filter = new IntentFilter(ACTION_PLAY_STATE);
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        RouteInfo route = RouteInfo.getInstance();
        if (route.receivers == null) {
            // unregisterReceivers drops the list; a view made after it starts a new one.
            route.receivers = new ArrayList<MsgMusicView.MyBroadcastReceiver>();
        }
        route.receivers.add(receiver);
    }

    public class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            setSelected(intent.getBooleanExtra("playing", false));
        }
    }
}
