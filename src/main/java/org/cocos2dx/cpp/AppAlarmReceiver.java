/*
 * Battery-change broadcasts update the shared charging flag AppActivity.mIsBatteryCharge. Every
 * other intent goes to the expansion-file downloader, which can restart AppDownloaderService if a
 * download is still needed.
 */
package org.cocos2dx.cpp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.BatteryManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public class AppAlarmReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		 if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
             try {
                 // A missing status gives -1, which matches its own case label and leaves the flag
                 // unchanged. Unknown, discharging, not-charging and any unlisted value clear the
                 // flag; charging or full sets it.
                 int sts = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                 AppActivity.DebugLogd("appdev", "r sts " + sts);
                 switch(sts) {
                 case BatteryManager.BATTERY_STATUS_UNKNOWN:
                 case BatteryManager.BATTERY_STATUS_DISCHARGING:
                 case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                 default:
                     AppActivity.mIsBatteryCharge = false;
                     break;
                 case BatteryManager.BATTERY_STATUS_CHARGING:
                 case BatteryManager.BATTERY_STATUS_FULL:
                     AppActivity.mIsBatteryCharge = true;
                     break;
                 case -1:
                     // no status in the intent
                     break;
                 }
             } catch (Exception e) {}
		 }else{
	         // A failed package lookup is only printed, and the broadcast still completes
	         // normally.
	         try {
				DownloaderClientMarshaller
				         .startDownloadServiceIfRequired(context, intent, AppDownloaderService.class);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		 }
     }
}
