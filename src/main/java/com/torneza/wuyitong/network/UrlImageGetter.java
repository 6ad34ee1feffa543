/*
 * Downloads an image from a URL once into a file under external storage named by the caller's key,
 * then decodes that file on each call. Later calls with the same key skip the network. One shared
 * instance holds the directory, which is created when that instance is built.
 */
package com.torneza.wuyitong.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * 下载图片并缓存到文件
 */
public class UrlImageGetter {

	private static UrlImageGetter instance;

	private String imagePath;

	private UrlImageGetter() {
		imagePath = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/wuyitong/images/";
		new File(imagePath).mkdirs();
	}

	public static synchronized UrlImageGetter getInstance(Context ctx) {
		if (instance == null) {
			instance = new UrlImageGetter();
		}
		return instance;
	}

	public String getImagePath() {
		return imagePath;
	}

	public Bitmap load(String url, boolean isThumb, String key) {
		File f = new File(imagePath + key);
		if (!f.exists()) {
			try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(f)) {
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
			} catch (Exception e) {
				Log.e("UrlImageGetter", "error when download " + url, e);
				// Deleting the partial file keeps a failed download from passing as cached next
				// time.
				f.delete();
				return null;
			}
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		if (isThumb) {
			// A sample size of 4 reads every fourth pixel per side, about a sixteenth of the
			// pixels.
			opts.inSampleSize = 4;
		}
		return BitmapFactory.decodeFile(f.getAbsolutePath(), opts);
	}
}
