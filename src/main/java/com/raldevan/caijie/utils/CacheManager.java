/*
 * A disk cache for downloaded pictures, kept as one process-wide instance that is created once
 * from a Context. It maps a picture URL to a fixed file and prunes the cache folders, either by
 * age or entirely. instance returns null until createCacheManager has run, so that setup has to
 * come first. Pruning walks both the external and the internal cache dirs, because which one a
 * file landed in depends on which was available when it was written.
 */
package com.raldevan.caijie.utils;

import android.content.Context;

import java.io.File;

/**
 * 网络图片的磁盘缓存。图片保存在 &lt;externalCacheDir 或 cacheDir&gt;/imagecache/ 中，文件名为图片地址的MD5值。
 */
public class CacheManager {

	private static final String IMAGE_CACHE_FOLDER = "imagecache";
	/** Same age limit as CJApplication's start-up pruning: more than 5 whole days. */
	private static final int CACHE_DAYS = 5;

	/**
	 * Set once. Later createCacheManager calls keep the first instance and its Context.
	 */
	private static CacheManager gCacheManager = null;

	private Context mContext;

	private CacheManager(Context context) {
		mContext = context;
	}

	public static synchronized void createCacheManager(Context context) {
		if (gCacheManager == null) {
			gCacheManager = new CacheManager(context);
		}
	}

	/**
	 * Not synchronized. Returns null before createCacheManager has run.
	 */
	public static CacheManager instance() {
		return gCacheManager;
	}

	/**
	 * 图片地址对应的缓存文件（文件可能还不存在）
	 */
	public File getImageCacheFile(String url) {
		File cacheDir = mContext.getExternalCacheDir();
		// getExternalCacheDir returns null when external storage is unavailable, and the internal
		// cache dir is used instead. The same URL can therefore map to different folders at
		// different times.
		if (cacheDir == null) {
			cacheDir = mContext.getCacheDir();
		}
		File imageCacheDir = new File(cacheDir, IMAGE_CACHE_FOLDER);
		if (!imageCacheDir.exists()) {
			imageCacheDir.mkdirs();
		}
		// The MD5 hex of the URL gives a fixed 32-character file name, so one URL always gets the
		// same name within the chosen folder.
		return new File(imageCacheDir, MD5.getMD5Str(url));
	}

	/**
	 * 清除图片缓存
	 *
	 * @param clearAll true: 清除全部缓存图片；false: 只清除超过5天的缓存图片
	 * @return 清除的字节数
	 */
	public int clearCache(boolean clearAll) {
		int size = 0;
		size += clearFolder(mContext.getExternalCacheDir(), clearAll);
		size += clearFolder(mContext.getCacheDir(), clearAll);
		return size;
	}

	private int clearFolder(File cacheDir, boolean clearAll) {
		int size = 0;
		if (cacheDir == null) {
			return size;
		}
		File[] files = new File(cacheDir, IMAGE_CACHE_FOLDER).listFiles();
		if (files == null) {
			return size;
		}
		long dayMillis = 1000L * 60 * 60 * 24;
		for (File f : files) {
			if (!f.isFile()) {
				continue;
			}
			// Age is counted in whole days by integer division. A file 5 days and 23 hours old
			// gives 5 and is kept, so a file has to reach 6 days before it is deleted.
			if (!clearAll && (System.currentTimeMillis() - f.lastModified()) / dayMillis <= CACHE_DAYS) {
				continue;
			}
			long length = f.length();
			// Only the sizes of files that were actually deleted are added to the total.
			if (f.delete()) {
				size += length;
			}
		}
		return size;
	}
}
