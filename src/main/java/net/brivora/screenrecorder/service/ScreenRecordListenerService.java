package net.brivora.screenrecorder.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import unnamed.ScreenRecordHelper;

public class ScreenRecordListenerService extends Service {
    public Handler handler = new Handler();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping this service also stops recording, so its lifetime bounds the recording.
        ScreenRecordHelper.stop(getApplicationContext());


    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Repeated start commands are ignored while recording runs. The start is posted, so it
        // runs after onStartCommand returns.
        if (!ScreenRecordHelper.isStarted())
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ScreenRecordHelper.start(getApplicationContext());
                }
            });

        return super.onStartCommand(intent, flags, startId);
    }
}
