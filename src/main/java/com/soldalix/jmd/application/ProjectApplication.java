/*
 * Application subclass that, on startup, publishes itself as a static context, builds two
 * external-storage folder paths and configures the process-wide Universal Image Loader singleton.
 * These static fields are filled only in onCreate, so they stay null until the application object
 * has been created. Other code may display images through ImageLoader.getInstance() only after
 * initImageLoader has run.
 */
package com.soldalix.jmd.application;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class ProjectApplication extends Application {
	/**
	 * This holds the Application instance, which lives as long as the process, so keeping it in a
	 * static field does not hold on to any Activity.
	 */
	public static Context mContext;

	public static String ALBUM_PATH;
	public static String APK_PATH;

	public static String DB_NAME = "db_jiumiaodai";
	public static int DB_VISION = 1;

	@Override
	public void onCreate() {
		super.onCreate();

		mContext = this;

		// Both paths end with a slash, so callers can append a file name directly.
		ALBUM_PATH = Environment.getExternalStorageDirectory() + "/jiumiaodai_album/";
		APK_PATH = Environment.getExternalStorageDirectory() + "/jiumiaodai_apk/";

		initImageLoader();
	}

	public static Context getContext() {
		return mContext;
	}

	public void initImageLoader() {
		File file = getExternalFilesDir(Environment.DIRECTORY_DCIM);
		// getExternalFilesDir returns null when external storage is unavailable; the images are
		// then cached in the app's own cache directory.
		File cacheDir = file == null ? StorageUtils.getCacheDirectory(mContext)
				: StorageUtils.getOwnCacheDirectory(mContext, file.getPath() + "/jiumiaodai_img/");
		// Thread priority is NORM_PRIORITY minus 2, which is 5 - 2 = 3, below the default.
		// Downloads use an 8000 ms connect timeout and a 30000 ms read timeout on a pool of 3
		// threads. The requested disk size is 50 * 1024 * 1024 = 52,428,800 bytes.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext).threadPriority(Thread.NORM_PRIORITY - 2)
				.diskCacheSize(50 * 1024 * 1024).diskCacheFileCount(100).writeDebugLogs()
				.imageDownloader(new BaseImageDownloader(this, 8000, 30000)).threadPoolSize(3).diskCache(new UnlimitedDiskCache(cacheDir))
				.build();
		ImageLoader.getInstance().init(config);
	}
}
