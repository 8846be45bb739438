/*
 * One static helper that reads the JVM's Runtime memory figures.
 */
package com.rallerel.utils;

/**
 * Facts about the phone that the picture helpers need.
 */
public class PhoneHelper {

	/**
	 * Memory this app can still take, in KB: the heap limit less what is in use.
	 */
	public static long getMemoryAvailableSize() {
		Runtime runtime = Runtime.getRuntime();
		// Used memory is total minus free. E.g. max 256 MB, total 64 MB and free 16 MB leave 208
		// MB, returned as 212992 KB.
		return (runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory())) / 1024;
	}
}
