/*
 * Static image helpers. They load a URI into a view through the shared Universal Image Loader
 * instance, decode a bitmap from the app's assets, and write a bitmap to a file as JPEG.
 */
package com.soldalix.jmd.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtil {

	/**
	 * 加载图片(uri可为http地址或file://路径)
	 */
	public static void displayImage(String uri, ImageView imageView) {
		ImageLoader.getInstance().displayImage(uri, imageView);
	}

	/**
	 * 从assets读取图片，不存在时返回null
	 */
	public static Bitmap getImageFromAssetsFile(Context context, String path) {
		try {
			InputStream is = context.getAssets().open(path);
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (IOException e) {
			// A missing asset or read error gives null instead of an exception; decodeStream can
			// also return null for data it cannot decode.
			return null;
		}
	}

	/**
	 * 保存图片到SD卡
	 */
	public static boolean saveBitmapToSDCard(Bitmap bitmap, String dir, String fileName) {
		try {
			File fileDir = new File(dir);
			if (!fileDir.exists()) {
				// Creates missing parent folders first. The result of mkdirs is not checked, so a
				// failure surfaces as an IOException when the stream opens.
				fileDir.mkdirs();
			}
			FileOutputStream fos = new FileOutputStream(new File(fileDir, fileName));
			// Quality 100 is the highest JPEG setting, and the method returns compress's own
			// success flag.
			boolean flag = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
			return flag;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
