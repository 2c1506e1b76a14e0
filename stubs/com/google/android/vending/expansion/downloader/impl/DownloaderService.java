/*
 * Stand-in for the expansion-file downloader library's DownloaderService (not served). The real
 * download needs Google Play's licence and file servers, which are not here: the licence check
 * always refuses, so a started service sets its retry alarm for the app's alarm receiver and stops.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class DownloaderService extends Service {
    static final long RETRY_MILLIS = 60 * 1000;

    public abstract String getAlarmReceiverClassName();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // the licence check: no licence server answers here, so it is refused
        Intent alarm = new Intent().setClassName(this, getAlarmReceiverClassName());
        PendingIntent retry = PendingIntent.getBroadcast(this, 0, alarm,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) getSystemService(ALARM_SERVICE))
                .set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + RETRY_MILLIS, retry);
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
