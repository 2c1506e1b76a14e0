package org.cocos2dx.cpp;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * Downloads the expansion file. The downloader's retry alarm goes to AppAlarmReceiver.
 */
public class AppDownloaderService extends DownloaderService
{
	@Override
	public String getAlarmReceiverClassName()
	{
		return AppAlarmReceiver.class.getName();
	}
}
