/*
 * Loads an image from a URL on a background thread and draws it into an ImageView, with a cache
 * key made from the MD5 of the URL plus ".jpg". The shared UrlImageGetter does the actual loading.
 * Each new loader also starts a thread that deletes cached files older than five days, unless the
 * shared flag shows one already running.
 */
package com.torneza.wuyitong.network;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.torneza.wuyitong.R;
import com.torneza.wuyitong.util.Crypt;

import java.io.File;

public class AsyncImageLoader extends AsyncTask<String, Void, Bitmap> {
	private static final String TAG = "ImageGetterAsyncTask";

	/**
	 * After starting the task, the view's tag records the expected cache path: the image directory
	 * followed by the key, for example dir + "<md5>.jpg".
	 */
	public static void load(ImageView imgView, String imgUrl) {
		String key = Crypt.md5(imgUrl) + ".jpg";
		AsyncImageLoader asyncTask = new AsyncImageLoader(imgView, false,
				key);
		asyncTask.execute(imgUrl);
		imgView.setTag(R.string.image_path,
				asyncTask.getImageTempPath() + key);
	}

	private ImageView container;
	private boolean isThumb;
	private String key;
	private UrlImageGetter imageGetter;
	private static boolean isClearRunning = false;

	public String getImageTempPath() {
		return imageGetter.getImagePath();
	}

	public AsyncImageLoader(ImageView imgView, boolean isThumb, String key) {
		this.container = imgView;
		this.isThumb = isThumb;
		this.key = key;
		imageGetter = UrlImageGetter.getInstance(null);
		if (!isClearRunning) {
			new Thread(clear).start();
		}
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		String source = params[0];
		Bitmap bm = imageGetter.load(source, isThumb, key);
		return bm;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// A null bitmap from a failed load leaves the view's current image in place.
		if (bitmap != null) {
			container.setImageBitmap(bitmap);
		}
		Log.d(TAG, "finish load image, draw to image view.");
	}

	// Deletes cached images older than five days
	private Runnable clear = new Runnable() {
		@Override
		public void run() {
			isClearRunning = true;
			String path = imageGetter.getImagePath();
			File f = new File(path);
			String[] fileArray = f.list();
			if(fileArray!=null){
				// 5 × 24 × 60 × 60 × 1000 = 432,000,000 ms, which fits in an int before it is
				// widened to long.
				long fiveDays = 5 * 24 * 60 * 60 * 1000;
				for (int i = 0; i < fileArray.length; i++) {
					String fileName = fileArray[i];
					// The directory path and the file name are joined directly, so getImagePath
					// must end with a separator.
					File tmpFile = new File(path + fileName);
					if (System.currentTimeMillis() - tmpFile.lastModified() > fiveDays) {
						boolean result = tmpFile.delete();
						Log.d("AsyncImageLoader", "clear running... " + result);
					}
				}
			}
			isClearRunning = false;
		}
	};

}
