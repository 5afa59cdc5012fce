/*
 * Static helpers to read the installed version name, install or download an update APK, and keep
 * first-entry flags. updateVersion takes the file name from the update URL and looks for it under
 * ProjectApplication.APK_PATH. If the file exists it is handed to the package installer; otherwise
 * DownloadManager fetches it to that same path and the download id is saved. setFirsted and
 * isFirstEnter share the JMD_CACHE preferences file, where a key holding "false" means the key was
 * already seen.
 */
package com.soldalix.jmd.util;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.soldalix.jmd.application.ProjectApplication;
import com.soldalix.jmd.bean.VersionBean;

import java.io.File;

public class AppUtil {

	public static String JMD_CACHE = "JMD_CACHE";
	
	
	public static String getAppVersion(Context context) {
		PackageManager manager = context.getPackageManager();
		// Stays "" when the package lookup throws.
		String version = "";
		try {
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),
					0);
			version = info.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	public static void updateVersion(VersionBean versionBean) {
		String apkName = StringUtil.getFileNameFromUrl(versionBean.getUrl());
		File apkPath = new File(ProjectApplication.APK_PATH + apkName);
		if (apkPath.exists()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// NEW_TASK is required because the application context, not an Activity, starts the
			// installer.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(
					Uri.parse("file://" + ProjectApplication.APK_PATH + apkName),
					"application/vnd.android.package-archive");
			ProjectApplication.getContext().startActivity(intent);
		} else {
			DownloadManager.Request request = new DownloadManager.Request(
					Uri.parse(versionBean.getUrl()));
			request.setMimeType("application/vnd.android.package-archive");
			request.allowScanningByMediaScanner();
			// 显示在下载界面中
			request.setVisibleInDownloadsUi(true);
			request.setTitle("演示应用");
			// Downloading to apkPath means the next call finds the file and takes the install
			// branch.
			request.setDestinationUri(Uri.fromFile(apkPath));
			DownloadManager downloadManager = (DownloadManager) ProjectApplication
					.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
			Long refernece = downloadManager.enqueue(request);
			SharedPreferences sPreferences = ProjectApplication.getContext()
					.getSharedPreferences("downloadapk", Context.MODE_PRIVATE);
			// The enqueue id is kept under "apk" in the "downloadapk" preferences, so the download
			// can be matched by id later. Each new download overwrites the stored id.
			sPreferences.edit().putLong("apk", refernece).commit();
		}
	}
	
	
	/**
	 * Stores the string "false" under key, and from then on isFirstEnter returns false for that
	 * key.
	 */
	public static void setFirsted(Context context, String key) {
		SharedPreferences settings = context.getSharedPreferences(JMD_CACHE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, "false");
		editor.commit();
	}
	
	
	/**
	 * 判断是否是初次进入
	 */
	public static boolean isFirstEnter(Context context, String key) {
		// A null context, a null key or an empty key all report "not first".
		if (context == null || key == null) {
			return false;
		}
		if ("".equalsIgnoreCase(key)) {
			return false;
		}

		SharedPreferences settings = context.getSharedPreferences(JMD_CACHE, Context.MODE_WORLD_READABLE);
		// An unwritten key defaults to "true", so anything except a stored "false" (in any letter
		// case) counts as a first entry.
		String flag = settings.getString(key, "true");
		if (flag.equalsIgnoreCase("false"))
			return false;
		else
			return true;
	}

}
