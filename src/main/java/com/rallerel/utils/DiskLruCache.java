/*
 * Keeps bitmaps as PNG files in one directory, mirrored by an access-ordered LinkedHashMap from
 * key to file plus a running byte total. The constructor rebuilds both from the files already
 * there, oldest modification first, so a reopened cache keeps a rough recency order. put writes
 * the file, adds its size, then deletes from the front of the map until the total fits. Every
 * opened cache is also kept in openCaches, so the static clearCache can drop one key from all of
 * them.
 */
package com.rallerel.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 文件缓存：一个目录里的图片，每个 key 一个文件（文件名为编码后的 key）。
 * 总字节数超过上限时，先删除最久未使用的文件。
 */
public class DiskLruCache {
	/**
	 * Grows with each openCache call and is guarded by its own lock, separate from each cache's
	 * monitor.
	 */
	private static final List<DiskLruCache> openCaches = new ArrayList<DiskLruCache>();
	private final File cacheDir;
	private final long maxByteSize;
	private long byteSize = 0;
	// access order: the first entry is the least recently used
	private final Map<String, File> entries = new LinkedHashMap<String, File>(32, 0.75f, true);

	private DiskLruCache(File dir, long maxSize) {
		cacheDir = dir;
		maxByteSize = maxSize;
		File[] files = dir.listFiles();
		// Sorting by lastModified before inserting makes the oldest file the first, eldest entry
		// in the map.
		Arrays.sort(files, new Comparator<File>() {
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		for (File file : files) {
			// File names are URL-encoded keys, so decoding restores the original key; e.g. "a%2Fb"
			// becomes "a/b".
			entries.put(decode(file.getName()), file);
			byteSize += file.length();
		}
	}

	/**
	 * 打开目录中的缓存，目录不可写时返回 null
	 */
	public static DiskLruCache openCache(File dir, long maxByteSize) {
		// mkdirs does nothing when the directory exists; the checks after it catch a path that is
		// a file or cannot be written.
		dir.mkdirs();
		if (!dir.isDirectory() || !dir.canWrite())
			return null;
		DiskLruCache cache = new DiskLruCache(dir, maxByteSize);
		synchronized (openCaches) {
			openCaches.add(cache);
		}
		return cache;
	}

	public synchronized void put(String key, Bitmap bitmap) {
		// Removing first subtracts the old file's size, so overwriting a key does not count it
		// twice.
		remove(key);
		File file = new File(cacheDir, encode(key));
		try {
			OutputStream out = new FileOutputStream(file);
			// PNG is lossless, so the bitmap reads back unchanged whatever the quality value.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			// A failed write leaves no partial file and no map entry, and the byte total is
			// unchanged.
			file.delete();
			return;
		}
		entries.put(key, file);
		byteSize += file.length();
		Iterator<Map.Entry<String, File>> it = entries.entrySet().iterator();
		// Runs from the least recently used entry. E.g. with a 100-byte limit, 80 bytes stored and
		// a new 40-byte file, the total of 120 drops eldest entries until it is at most 100. The
		// new entry is last, so it is deleted only if it alone exceeds the limit.
		while (byteSize > maxByteSize && it.hasNext()) {
			File eldest = it.next().getValue();
			byteSize -= eldest.length();
			eldest.delete();
			it.remove();
		}
	}

	public synchronized Bitmap get(String key) {
		// get on an access-ordered map also marks the key as most recently used, so reads protect
		// it from eviction.
		File file = entries.get(key);
		return file == null ? null : BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	public synchronized boolean containsKey(String key) {
		// Only checks the map; it neither refreshes the key's recency nor looks at the disk.
		return entries.containsKey(key);
	}

	/**
	 * 清除所有文件缓存
	 */
	public synchronized void clearCache() {
		for (File file : entries.values()) {
			file.delete();
		}
		entries.clear();
		byteSize = 0;
	}

	/**
	 * 从每个打开的缓存中清除指定的 key
	 */
	public static void clearCache(Context context, String key) {
		synchronized (openCaches) {
			for (DiskLruCache cache : openCaches) {
				// Each remove takes that cache's own lock while the list lock is held.
				cache.remove(key);
			}
		}
	}

	private synchronized void remove(String key) {
		File file = entries.remove(key);
		if (file != null) {
			byteSize -= file.length();
			file.delete();
		}
	}

	private static String encode(String key) {
		try {
			// URL-encoding turns '/' and other special characters into %XX, so any key becomes one
			// flat file name.
			return URLEncoder.encode(key, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	private static String decode(String fileName) {
		try {
			return URLDecoder.decode(fileName, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
