/*
 * Stand-in for the expansion-file downloader library's DownloaderClientMarshaller (not served):
 * only what the app calls. A download is needed while the app's main expansion file for its
 * versionCode is missing from its OBB directory.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;

public class DownloaderClientMarshaller {
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int DOWNLOAD_REQUIRED = 2;

    public static int startDownloadServiceIfRequired(Context context, Intent intent, Class<?> serviceClass)
            throws PackageManager.NameNotFoundException {
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        String main = "main." + info.versionCode + "." + info.packageName + ".obb";
        File obbDir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + info.packageName);
        if (new File(obbDir, main).exists()) {
            return NO_DOWNLOAD_REQUIRED;
        }
        context.startService(new Intent(intent).setClass(context, serviceClass));
        return DOWNLOAD_REQUIRED;
    }
}
