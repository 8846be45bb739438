/*
 * Checks DiskLruCache's byte limit, eviction order, reopening and clearing. It also checks
 * CacheHelper's memory and disk lookups, its folder setup and its copy helpers. Limits are given
 * in units of one, the PNG byte count of a single 30x20 picture, so a limit of one * 5 / 2 holds
 * two entries but not three. Paths are checked against root, the DISK_ROOT_NAME folder under
 * external storage.
 */
package com.rallerel.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class CacheHelperTest {
    private Context context;
    /**
     * The folder under which the camera, images and caches folders of CacheHelper are expected to
     * appear.
     */
    private File root;
    private Bitmap picture;
    /** Bytes one {@link #picture} takes in a disk cache, which stores PNG. */
    private long one;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        root = new File(Environment.getExternalStorageDirectory(), CacheHelper.DISK_ROOT_NAME);
        picture = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Measured here instead of hard-coded, so the limits follow whatever the platform encoder
        // produces.
        one = png.size();
    }

    @Test
    public void diskCacheDropsTheLeastRecentlyUsedToStayUnderItsMaximum() {
        File dir = new File(context.getCacheDir(), "lru");
        DiskLruCache cache = DiskLruCache.openCache(dir, one * 5 / 2);
        cache.put("a", picture);
        cache.put("b", picture);
        // If b were counted twice, the total would reach 3 entries and force an eviction before c
        // is added.
        cache.put("b", picture); // replaced, not counted twice
        assertNotNull(cache.get("a")); // b is now the least recently used
        // Three entries go over the 2.5 limit, so b, the least recently used after the get of a,
        // must lose both its index entry and its file.
        cache.put("c", picture);
        assertFalse(cache.containsKey("b"));
        assertEquals(names("a", "c"), names(dir.list()));

        // The limit is one byte below a single entry, so the entry can never fit and is expected
        // to be dropped at once rather than kept over the limit.
        DiskLruCache tooSmall = DiskLruCache.openCache(new File(context.getCacheDir(), "small"), one - 1);
        tooSmall.put("a", picture);
        assertFalse(tooSmall.containsKey("a"));
    }

    @Test
    public void reopenedDiskCacheCountsItsFilesOldestFirst() {
        File dir = new File(context.getCacheDir(), "lru");
        DiskLruCache first = DiskLruCache.openCache(dir, one * 5 / 2);
        first.put("old", picture);
        first.put("new", picture);
        // Backdates old by a minute so that the reopened cache, ranking by file time, sees it as
        // older than new.
        assertTrue(new File(dir, "old").setLastModified(System.currentTimeMillis() - 60000));
        DiskLruCache again = DiskLruCache.openCache(dir, one * 5 / 2);
        assertTrue(again.containsKey("old"));
        // The reopened cache counts both existing files toward its limit. A third entry therefore
        // evicts old, so the containsKey call before it must not have refreshed old's place.
        again.put("more", picture);
        assertEquals(names("new", "more"), names(dir.list()));
    }

    @Test
    public void clearCacheEmptiesTheDiskCacheAndItsByteCount() {
        File dir = new File(context.getCacheDir(), "lru");
        DiskLruCache cache = DiskLruCache.openCache(dir, one * 5 / 2);
        cache.put("a", picture);
        cache.put("b", picture);
        // clearCache must also reset the byte count; afterwards c and d both fit, which a leftover
        // count of two entries would prevent.
        cache.clearCache();
        assertFalse(cache.containsKey("a"));
        assertEquals(0, dir.list().length);
        cache.put("c", picture);
        cache.put("d", picture);
        assertEquals(names("c", "d"), names(dir.list()));
    }

    @Test
    public void clearingOneAddressDropsItFromMemoryAndEveryOpenDiskCache() {
        CacheHelper helper = new CacheHelper();
        helper.addBitmapToCache("u1", picture);
        helper.addBitmapToCache("u2", picture);
        // A second CacheHelper on the same folder, so a clear made through helper has to reach
        // this one's disk cache too.
        CacheHelper other = new CacheHelper(); // opens the same folder and finds both
        assertNotNull(other.getBitmapFromDisk("u1"));
        helper.clearCache(context, "u1");
        assertNull(helper.getBitmapFromMemory("u1"));
        assertNull(helper.getBitmapFromDisk("u1"));
        assertNull(other.getBitmapFromCache("u1"));
        // assertSame shows that memory keeps the very bitmap object that was added.
        assertSame(picture, helper.getBitmapFromMemory("u2"));
        assertNotNull(other.getBitmapFromDisk("u2"));
    }

    @Test
    public void prepareCachesAndCreateFileMakeFoldersAndEmptyFiles() {
        CacheHelper.prepareCaches();
        for (String folder : new String[] {CacheHelper.DISK_CACHE_CAMERA, CacheHelper.DISK_CACHE_IMAGES, CacheHelper.DISK_CACHE_CACHES}) {
            assertTrue(folder, new File(root, folder).isDirectory());
        }
        File shot = CacheHelper.createCameraFile("shot.jpg");
        File image = CacheHelper.createImageFile("image.jpg");
        assertEquals(new File(root, CacheHelper.DISK_CACHE_CAMERA + "/shot.jpg"), shot);
        assertEquals(new File(root, CacheHelper.DISK_CACHE_IMAGES + "/image.jpg"), image);
        // Files made by the create helpers are new and empty, with a length of 0.
        assertTrue(shot.isFile() && shot.length() == 0);
        assertTrue(image.isFile() && image.length() == 0);
    }

    @Test
    public void copyHelpersWriteTheSourceIntoTheirFolders() throws Exception {
        File caches = new File(root, CacheHelper.DISK_CACHE_CACHES);
        // A fixed byte pattern so that the copy can be compared byte for byte.
        byte[] bytes = new byte[1500];
        Arrays.fill(bytes, (byte) 7);
        File source = new File(context.getCacheDir(), "source.bin");
        Files.write(source.toPath(), bytes);
        File copy = CacheHelper.copyFileToCache(source.getPath(), "copy.bin");
        assertEquals(new File(caches, "copy.bin"), copy);
        assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));

        File jpeg = CacheHelper.copyBitmapToCache(picture, "picture.jpg");
        assertEquals(new File(caches, "picture.jpg"), jpeg);
        // The bitmap copies are written as JPEG, and decoding back to 30x20 shows the picture
        // survived the write.
        assertDecodes(30, 20, jpeg);
        // Neither level exists yet, so copyBitmapToDest is expected to create the missing folders.
        File dest = new File(context.getCacheDir(), "out/deep");
        File copied = CacheHelper.copyBitmapToDest(picture, dest.getPath(), "picture.jpg");
        assertEquals(new File(dest, "picture.jpg"), copied);
        assertDecodes(30, 20, copied);
    }

    @Test
    public void copyingNothingLeavesAnEmptyFileInPlaceOfTheOldCopy() throws Exception {
        File source = new File(context.getCacheDir(), "source.bin");
        Files.write(source.toPath(), new byte[] {1, 2, 3});
        CacheHelper.copyFileToCache(source.getPath(), "copy.bin");
        // A missing source still returns the target file, now emptied to length 0 instead of
        // keeping the three bytes of the first copy.
        assertEquals(0, CacheHelper.copyFileToCache(source.getPath() + ".missing", "copy.bin").length());
        CacheHelper.copyBitmapToCache(picture, "picture.jpg");
        // A null bitmap likewise cuts the earlier picture.jpg down to zero bytes.
        assertEquals(0, CacheHelper.copyBitmapToCache(null, "picture.jpg").length());
    }

    /**
     * A set makes folder listings comparable whatever order File.list returns them in.
     */
    private static Set<String> names(String... names) {
        return new HashSet<>(Arrays.asList(names));
    }

    private static void assertDecodes(int width, int height, File file) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
    }
}
