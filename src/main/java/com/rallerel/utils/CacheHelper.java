/*
 * Two-level bitmap cache, an in-memory LRU capped at an eighth of the heap in front of a disk
 * cache, plus static helpers that create app folders and write files into them. Every key gets a
 * prefix and suffix before it reaches either level, so callers use the same raw string to add,
 * read and clear. Reads try memory, then disk; writes go to both. Call initCache before the first
 * getInstance, because the singleton opens its disk cache under the root folder current at that
 * moment.
 */
package com.rallerel.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.support.v4.util.LruCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CacheHelper {

	private static CacheHelper cacheInstance;
	public static String DISK_ROOT_NAME = "Intbird";
	public static String DISK_CACHE_CAMERA = "Camera";
	public static String DISK_CACHE_IMAGES = "Images";
	public static String DISK_CACHE_CACHES = "Caches";
	/**
	 * Counted in KB like sizeOf: a 64 MB heap gives 65536 KB / 8 = 8192 KB.
	 */
	private final int MEMO_CACHE_SIZE = (int) (Runtime.getRuntime().maxMemory() / 1024) / 8; // 缓存最大为内存的1/8
	/**
	 * 1024*1024*600 = 629,145,600, which still fits in an int; it is the limit given to openCache.
	 */
	private final int DISK_CACHE_SIZE = 1024 * 1024 * 600; // 文件缓存最大600M
	/**
	 * With these defaults the key "a.png" is stored as "cache_a.png_cache".
	 */
	private static String prexSigin = "cache_";
	private static String endSigin = "_cache";

	/*
	 * 初始化缓存参数，app名称，相机缓存 图片缓存目录，缓存目录
	 */
	public static void initCache(String appDirName) {
		DISK_ROOT_NAME = appDirName;
		prepareCaches();
		getInstance();
	}

	public static void initCache(String appDirName, String prexSiginl,
			String endSinginl) {
		// Changing the affixes hides entries stored under the old ones, since every lookup
		// rebuilds the name.
		prexSigin = prexSiginl;
		endSigin = endSinginl;
		initCache(appDirName);
	}

	public static CacheHelper getInstance() {
		if (cacheInstance == null) {
			cacheInstance = new CacheHelper();
		}
		return cacheInstance;
	}

	public CacheHelper() {
		prepareCaches();
		mMemoryCache = new LruCache<String, Bitmap>(MEMO_CACHE_SIZE) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Integer KB, e.g. a 100x100 ARGB_8888 bitmap: 400 * 100 / 1024 = 39; a bitmap
				// under 1 KB counts as 0.
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}
		};
		mDiskLruCache = DiskLruCache.openCache(getDiskCacheFile(),
				DISK_CACHE_SIZE);
	}

	private LruCache<String, Bitmap> mMemoryCache;
	private DiskLruCache mDiskLruCache;

	private boolean isCanAddToCache(String key, Bitmap bitmap) {
		if (bitmap == null || key == null || key.length() == 0) {
			return false;
		}
		return true;
	}

	private String orgnaziedCacheName(String fileName) {
		return prexSigin + fileName + endSigin;
	}

	/*
	 * 通过url 和对应Bitmap  构造缓存
	 */
	public void addBitmapToCache(String fileUrl, Bitmap bitmap) {
		addBitmapToMemory(fileUrl, bitmap);
		addBitmapToDisk(fileUrl, bitmap);
	}

	/*
	 * 通过url 获取缓存的Bitmap
	 */
	public Bitmap getBitmapFromCache(String fileUrl) {
		// A disk hit is returned without being copied back into memory.
		Bitmap bmp = getBitmapFromMemory(fileUrl);
		if (bmp == null) {
			bmp = getBitmapFromDisk(fileUrl);
		}
		return bmp;
	}

	/*
	 * 添加到内存
	 */
	public void addBitmapToMemory(String key, Bitmap bitmap) {
		if (!isCanAddToCache(key, bitmap))
			return;
		if (mMemoryCache != null) {
			// An existing entry is never replaced; clear the key first to store a new bitmap.
			if (getBitmapFromMemory(key) == null) {
				mMemoryCache.put(orgnaziedCacheName(key), bitmap);
			}
		}
	}

	/*
	 * 添加到文件缓存
	 */
	public void addBitmapToDisk(String key, Bitmap bitmap) {
		if (!isCanAddToCache(key, bitmap))
			return;
		if (mDiskLruCache != null) {
			// Same keep-first rule as the memory level.
			if (!mDiskLruCache.containsKey(orgnaziedCacheName(key))) {
				mDiskLruCache.put(orgnaziedCacheName(key), bitmap);
			}
		}
	}

	/**
	 * 从内存中获取对象
	 * @param key
	 * @return
	 */
	public Bitmap getBitmapFromMemory(String key) {
		return (mMemoryCache != null) ? mMemoryCache
				.get(orgnaziedCacheName(key)) : null;
	}

	/**
	 * 從文件緩存中讀取
	 * @param key
	 * @return
	 */
	public Bitmap getBitmapFromDisk(String key) {
		return (mDiskLruCache != null && mDiskLruCache
				.containsKey(orgnaziedCacheName(key))) ? mDiskLruCache
				.get(orgnaziedCacheName(key)) : null;
	}

	/**
	 * 清除所有文件缓存
	 */
	public void clearCache() {
		// Only the disk level is cleared; bitmaps in memory remain.
		if (mDiskLruCache != null) {
			mDiskLruCache.clearCache();
		}
	}

	/**
	 * 清除指定的缓存
	 * @param context
	 * @param fileUrl
	 */
	public void clearCache(Context context, String fileUrl) {
		String cacheName = orgnaziedCacheName(fileUrl);
		if (mMemoryCache != null) {
			mMemoryCache.remove(cacheName);
		}
		if (mDiskLruCache != null) {
			// Removal goes through the static DiskLruCache.clearCache with the context, not the
			// open instance.
			DiskLruCache.clearCache(context, cacheName);
		}
	}

	public static File getDiskFileCache(String cacheDir) {
		String cachePath;
		// From FROYO on, external storage is used when mounted or not removable, else the data
		// directory; older versions always use external storage.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())
					|| !Environment.isExternalStorageRemovable()) {
				cachePath = Environment.getExternalStorageDirectory().getPath();
			} else {
				cachePath = Environment.getDataDirectory().getPath();
			}
		} else {
			cachePath = Environment.getExternalStorageDirectory().getPath();
		}
		// E.g. "Intbird/Images" becomes <storage>/Intbird/Images; mkdirs also makes missing
		// parents, and its result is not checked.
		File file = new File(cachePath + File.separator + cacheDir
				+ File.separator);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}

	/**
	 * 本地缓存所有的地址
	 */
	public static void prepareCaches() {
		// Called only to create each folder; the returned Files are dropped.
		getDiskRootFile();
		getDiskCameraFile();
		getDiskImagesFile();
		getDiskCacheFile();
	}

	public static File getDiskRootFile() {
		return getDiskFileCache(DISK_ROOT_NAME);
	}

	public static File getDiskCameraFile() {
		return getDiskFileCache(DISK_ROOT_NAME + File.separator
				+ DISK_CACHE_CAMERA);
	}

	public static File getDiskImagesFile() {
		return getDiskFileCache(DISK_ROOT_NAME + File.separator
				+ DISK_CACHE_IMAGES);
	}

	public static File getDiskCacheFile() {
		return getDiskFileCache(DISK_ROOT_NAME + File.separator
				+ DISK_CACHE_CACHES);
	}

	public static File createCameraFile(final String fileName) {
		String cameraTakedImgUrl = getDiskCameraFile().getAbsolutePath() + File.separator
				+ fileName;
		File imgFile = new File(cameraTakedImgUrl);
		try {
			// An existing file is kept as is; on IOException the File is still returned and may
			// not exist.
			imgFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return imgFile;
	}

	public static File createImageFile(final String fileName) {
		String imageFileImgUrl = getDiskImagesFile().getAbsolutePath() + File.separator
				+ fileName;
		File imgFile = new File(imageFileImgUrl);
		try {
			imgFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return imgFile;
	}

	public static File copyFileToCache(String oldFilePath, String newFileName) {
		File oldFile = new File(oldFilePath);
		File cacheFile = new File(getDiskCacheFile(), newFileName);
		int byteCount = 0;
		try {
			// Start from an empty file so old content never mixes with the copy; a missing source
			// leaves it empty.
			if (cacheFile.exists()) {
				cacheFile.delete();
			}
			cacheFile.createNewFile();
			if (oldFile.exists()) {
				InputStream inStream = new FileInputStream(oldFilePath);
				FileOutputStream fs = new FileOutputStream(cacheFile);
				byte[] buffer = new byte[512];
				try {
					// Copies in 512-byte chunks until read returns -1 at end of stream.
					while ((byteCount = inStream.read(buffer)) > 0) {
						fs.write(buffer, 0, byteCount);
					}
				} finally {
					inStream.close();
					fs.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A failed copy leaves no file, so it is not taken for a whole one.
			cacheFile.delete();
		}
		return cacheFile;
	}

	public static File copyBitmapToCache(Bitmap bmp, String newFileName) {
		File cacheFile = new File(getDiskCacheFile().getAbsolutePath()
				+ File.separator + newFileName);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			if (cacheFile.exists()) {
				cacheFile.delete();
			}
			cacheFile.createNewFile();
			// A null bitmap leaves the new file empty; otherwise it is encoded to JPEG at quality
			// 95 in memory and written in one call.
			if (bmp != null) {
				bmp.compress(Bitmap.CompressFormat.JPEG, 95, bytes);
				FileOutputStream outs = new FileOutputStream(cacheFile);
				try {
					outs.write(bytes.toByteArray());
					outs.flush();
				} finally {
					outs.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			cacheFile.delete();
		}
		return cacheFile;
	}

	public static File copyBitmapToDest(Bitmap bmp, String dir, String fileName) {
		File cacheDir = new File(dir);
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		File cacheFile = new File(cacheDir, fileName);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			// Unlike copyBitmapToCache, the file is not deleted first and is kept on failure;
			// opening the stream truncates old content, and a null bitmap leaves it as it was.
			if (!cacheFile.exists()) {
				cacheFile.createNewFile();
			}
			if (bmp != null) {
				bmp.compress(Bitmap.CompressFormat.JPEG, 95, bytes);
				FileOutputStream outs = new FileOutputStream(cacheFile);
				try {
					outs.write(bytes.toByteArray());
					outs.flush();
				} finally {
					outs.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cacheFile;
	}
}
