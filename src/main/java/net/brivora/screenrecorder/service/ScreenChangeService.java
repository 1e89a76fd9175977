package net.brivora.screenrecorder.service;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;

import net.brivora.screenrecorder.tools.screenTools;

/**
 * Runs while the screen is shared and tells screenTools.ScreenChangeReceiver each new
 * orientation (extra "orientation": 1 portrait, 2 landscape), so the stream turns with the screen.
 */
public class ScreenChangeService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        sendBroadcast(new Intent(this, screenTools.ScreenChangeReceiver.class)
                .putExtra("orientation", newConfig.orientation));
    }
}
