package com.raldevan.caijie.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.raldevan.caijie.request.base.HttpClientHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

/**
 * 显示网络图片：先显示默认图片，再在后台线程从磁盘缓存（没有时从网络下载到缓存）读取图片，完成后显示。
 * 须在UI线程中创建和调用。
 */
public class ImageDownloadHelper {

	/**
	 * The url each ImageView was last asked to show (UI thread only). A load that finishes after
	 * its view was given another url (a recycled list row) is dropped.
	 */
	private static final Map<ImageView, String> gPendingUrls = new WeakHashMap<ImageView, String>();

	private Context mContext;
	private ImageView mImageView;
	private String mUrl;
	private int mDefaultResId;

	/**
	 * @param defaultResId 默认图片，0 表示没有
	 */
	public ImageDownloadHelper(Context context, ImageView imageView, String url, int defaultResId) {
		mContext = context;
		mImageView = imageView;
		mUrl = url;
		mDefaultResId = defaultResId;
	}

	public void run() {
		if (mImageView == null) {
			return;
		}
		if (mDefaultResId != 0) {
			mImageView.setImageResource(mDefaultResId);
		}
		if (mUrl == null || mUrl.isEmpty()) {
			gPendingUrls.remove(mImageView);
			return;
		}
		gPendingUrls.put(mImageView, mUrl);
		new LoadImageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private class LoadImageTask extends AsyncTask<Void, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(Void... params) {
			File file = CacheManager.instance().getImageCacheFile(mUrl);
			if (!file.exists() && !download(file)) {
				return null;
			}
			return decodeFile(file);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap != null && mUrl.equals(gPendingUrls.get(mImageView))) {
				gPendingUrls.remove(mImageView);
				mImageView.setImageBitmap(bitmap);
			}
		}
	}

	/** Downloads mUrl into file (through a temporary file, so a broken download leaves nothing). */
	private boolean download(File file) {
		File tmpFile = null;
		try {
			HttpResponse response = HttpClientHelper.getHttpClient().execute(new HttpGet(mUrl));
			HttpEntity entity = response.getEntity();
			if (response.getStatusLine().getStatusCode() != 200 || entity == null) {
				if (entity != null) {
					entity.consumeContent();
				}
				return false;
			}
			tmpFile = File.createTempFile("img", ".tmp", file.getParentFile());
			InputStream in = entity.getContent();
			OutputStream out = new FileOutputStream(tmpFile);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				out.close();
				in.close();
			}
			return tmpFile.renameTo(file) || file.exists();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (tmpFile != null && tmpFile.exists()) {
				tmpFile.delete();
			}
		}
	}

	/** Decodes the file, scaled down by powers of two while it is wider than the screen. */
	private Bitmap decodeFile(File file) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		int maxWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		int sampleSize = 1;
		while (maxWidth > 0 && options.outWidth / (sampleSize * 2) >= maxWidth) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
		if (bitmap == null) {
			// Not a picture: drop it so that the next run downloads it again.
			file.delete();
		}
		return bitmap;
	}
}
