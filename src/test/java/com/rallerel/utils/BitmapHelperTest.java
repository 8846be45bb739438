/*
 * Exercises BitmapHelper and the cache behind it against a local ShopServer, whose product
 * thumbnails are 60x60 PNGs. Every load reports through finish, which counts calls and keeps the
 * url, view and bitmap it was given, so tests wait on calls and then read those fields. The tests
 * cover web, file and resource loads with sampling, the error picture for empty input, a 404,
 * reuse from memory and disk, a reused view, a cut-short download, the sample-size rule and the
 * static transforms. The server and the external-storage folder are made once for the class and
 * removed after it.
 */
package com.rallerel.utils;

import static com.example.administrator.yutuapp.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.example.administrator.yutuapp.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

import shopstub.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class BitmapHelperTest {
    /**
     * Started once per class on a free port; thumbnail() builds addresses from its baseUrl.
     */
    private static ShopServer server;
    /** CacheHelper's singleton keeps the folder of the test that made it, so all tests here share one. */
    private static Path storage;

    private Context context;
    private ImageView view;
    /**
     * JUnit makes a fresh instance for each test, so these start at zero and null in every test.
     */
    private int calls;
    private String shownUrl;
    private ImageView shownView;
    private Bitmap shown;
    /**
     * Keeps only the latest report, so a second load in the same test waits for calls >= 2, not >=
     * 1.
     */
    private final BitmapHelper.LoadBitmapFinish finish = (url, imageView, bitmap) -> {
        calls++;
        shownUrl = url;
        shownView = imageView;
        shown = bitmap;
    };

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system choose any free port.
        server = ShopServer.start(0);
        storage = Files.createTempDirectory("bitmaphelpertest");
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
        // Reverse order puts children before their folders, so every directory is already empty
        // when its delete comes.
        Files.walk(storage).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
    }

    @Before
    public void setUp() {
        // Set again before every test because Robolectric resets shadow state between tests. The
        // same folder is used each time so that it stays in line with the shared cache.
        ShadowEnvironment.setExternalStorageDirectory(storage);
        context = RuntimeEnvironment.getApplication();
        view = new ImageView(context);
    }

    @Test
    public void webThumbnailIsSampledDownIntoTheViewAndReported() {
        String url = thumbnail(3);
        // A 60x60 source asked for 20x20: halving once gives 30x30, still at least the request on
        // both sides, while halving again would give 15, which is below it, so the sample size is
        // 2.
        new BitmapHelper(context).loadBitmap(BitmapHelper.IMG_TYPE_WEB, url, view, 20, 20, finish);
        waitFor(() -> calls >= 1);
        assertEquals(url, shownUrl);
        assertSame(view, shownView);
        assertSize(30, 30, shown); // the 60x60 thumbnail at sample size 2
        assertSame(shown, shownBitmap(view));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the start's mode, where decoding a file needs java.io opened
    public void fileAndResourcePicturesAreSampledDown() throws Exception {
        // The resource is copied to a real file so that the FILE type decodes from disk.
        File file = new File(context.getCacheDir(), "page.png");
        try (InputStream in = context.getResources().openRawResource(R.drawable.firstpage1)) {
            Files.copy(in, file.toPath());
        }
        BitmapHelper helper = new BitmapHelper(context);
        helper.loadBitmap(BitmapHelper.IMG_TYPE_FILE, file.getPath(), view, 40, 40, finish);
        waitFor(() -> calls >= 1);
        // Taking firstpage1 as 90x160, the size the error-picture test shows it at: the halves
        // 45x80 both stay at least 40, the next halving would give 22 wide, so the sample size is
        // 2.
        assertSize(45, 80, shown);
        // The RES type takes the resource id written as a decimal string.
        helper.loadBitmap(BitmapHelper.IMG_TYPE_RES, String.valueOf(R.mipmap.ic_addr_checked), view, 10, 10, finish);
        waitFor(() -> calls >= 2);
        assertSize(16, 16, shown);
        assertSame(shown, shownBitmap(view));
    }

    @Test
    public void emptyAddressOrZeroSizeShowsTheErrorPictureAtOnce() {
        // The last id, firstpage1, is the picture this test expects for a failed request, and it
        // comes back at its full 90x160 without sampling.
        BitmapHelper helper = new BitmapHelper(context, R.mipmap.ic_addr_checked, R.drawable.firstpage1);
        String url = thumbnail(4);
        // Each row is url, width, height: an empty address, then a zero width, then a zero height.
        Object[][] loads = {{"", 20, 20}, {url, 0, 20}, {url, 20, 0}};
        for (int i = 0; i < loads.length; i++) {
            helper.loadBitmap(BitmapHelper.IMG_TYPE_WEB, (String) loads[i][0], view, (int) loads[i][1], (int) loads[i][2], finish);
            // No waitFor is used here, so the count must already have risen; these cases are
            // reported synchronously, with no background task.
            assertEquals(i + 1, calls);
            assertSize(90, 160, shown);
            assertSame(shown, shownBitmap(view));
        }
    }

    @Test
    public void missingThumbnailCallsBackWithNoPictureAndCachesNothing() {
        // The test relies on product 99 being absent from the seed, which makes the thumbnail
        // route answer 404.
        String url = server.baseUrl() + "/images/product-99.png";
        new BitmapHelper(context).loadBitmap(BitmapHelper.IMG_TYPE_WEB, url, view, 20, 20, finish);
        waitFor(() -> calls >= 1);
        assertNull(shown);
        assertNull(shownBitmap(view));
        // A failed download must leave no cache entry that a later load could take as a hit.
        assertNull(CacheHelper.getInstance().getBitmapFromCache(url));
    }

    @Test
    public void secondLoadComesFromMemoryAndAFreshCacheFindsItOnDisk() {
        String url = thumbnail(5);
        BitmapHelper helper = new BitmapHelper(context);
        helper.loadBitmap(BitmapHelper.IMG_TYPE_WEB, url, view, 20, 20, finish);
        waitFor(() -> calls >= 1);
        Bitmap first = shown;
        // The same url goes to a different view. Because there is no wait, the count must already
        // be 2, which means the hit was served synchronously from memory.
        helper.loadBitmap(BitmapHelper.IMG_TYPE_WEB, url, new ImageView(context), 20, 20, finish);
        assertEquals(2, calls); // at once: no task, no decode
        assertSame(first, shown);
        // Reading through getBitmapFromDisk of a separate CacheHelper shows that the sampled 30x30
        // bitmap, not the 60x60 download, was written to disk.
        assertSize(30, 30, new CacheHelper().getBitmapFromDisk(url));
    }

    @Test
    public void reusedListViewGetsItsNewPictureWhenTheOldLoadHasNotStarted() {
        CountDownLatch busy = new CountDownLatch(1); // holds the queue, so both loads wait in it
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag so that the executor thread still sees it.
                Thread.currentThread().interrupt();
            }
        });
        BitmapHelper helper = new BitmapHelper(context);
        // Both loads target the same view, and the test expects only the later address to end up
        // shown in it.
        helper.loadBitmap(true, BitmapHelper.IMG_TYPE_WEB, thumbnail(6), view, 20, 20, finish);
        helper.loadBitmap(true, BitmapHelper.IMG_TYPE_WEB, thumbnail(7), view, 20, 20, finish);
        busy.countDown();
        waitFor(() -> calls >= 1);
        // shownUrl holds the latest report, which must be product 7's.
        assertEquals(thumbnail(7), shownUrl);
        assertSame(shown, shownBitmap(view));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the device's decoder, which gives a picture from part of a file
    public void downloadCutShortGivesNoPicture() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // A plain JDK server on a free loopback port, kept apart from ShopServer because this
        // response has to promise more bytes than it sends.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            ex.sendResponseHeaders(200, png.size()); // the last 20 bytes never come
            ex.getResponseBody().write(png.toByteArray(), 0, png.size() - 20);
            // Closing the exchange after the short body ends the response with fewer bytes than
            // Content-Length announced.
            ex.close();
        });
        http.start();
        try {
            // Called directly and synchronously. The native decoder could still make a picture
            // from the shortened PNG, so the test demands null rather than whatever that decode
            // gives.
            assertNull(BitmapHelper.getBitmapFromWeb("http://127.0.0.1:" + http.getAddress().getPort() + "/cut.png", 20, 20));
        } finally {
            http.stop(0);
        }
    }

    @Test
    public void sampleSizeDoublesWhileBothHalvesStayAboveTheRequest() {
        // Toward 500x400, the halves of 4000x3000 are 2000x1500. Dividing those by 1 and then by 2
        // keeps both sides at least the request, while dividing by 4 gives 375 in height, under
        // 400, so the answer stops at 4.
        assertEquals(4, sampleSize(4000, 3000, 500, 400));
        assertEquals(1, sampleSize(300, 200, 500, 400)); // already fits
        assertEquals(1, sampleSize(4000, 300, 500, 400)); // only the width is too big
    }

    @Test
    public void cornerRotationZoomAndThumbnailGivePicturesOfTheRightSize() {
        Bitmap page = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
        Bitmap round = BitmapHelper.roundBitmapCorner(page, 8);
        assertNotSame(page, round);
        assertSize(90, 160, round);
        // A zero radius, and below a zero angle, are expected to skip the work and hand back the
        // input object itself.
        assertSame(page, BitmapHelper.roundBitmapCorner(page, 0));
        // A 90-degree turn swaps the sides, so 90x160 becomes 160x90.
        assertSize(160, 90, BitmapHelper.correctPictureDegree(page, 90));
        assertSame(page, BitmapHelper.correctPictureDegree(page, 0));
        assertSize(30, 40, BitmapHelper.zoomImage(page, 30, 40));
        // The thumbnail must come out at exactly the asked size, even though 20x20 does not keep
        // the 9:16 shape.
        assertSize(20, 20, BitmapHelper.thumbnailBitmap(page, 20, 20));
    }

    @Test
    public void compressShrinksBothSidesByTheRootOfTheOverrun() {
        Bitmap noise = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        // The fixed seed makes the noise, and so the JPEG size, the same on every run.
        Random random = new Random(7);
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 400; x++) {
                // Random opaque pixels hardly compress, so the JPEG is large enough to set byte
                // limits from.
                noise.setPixel(x, y, 0xff000000 | random.nextInt());
            }
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        noise.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        // Integer division rounds the size down to whole KB.
        int kb = jpeg.size() / 1024;
        // A limit of a quarter of the size is an overrun of 4. Shrinking each side by its square
        // root, 2, turns 400x400 into about 200x200, with 3 pixels of slack for rounding.
        Bitmap smaller = BitmapHelper.compressBitmap(noise, kb / 4);
        assertEquals(200, smaller.getWidth(), 3);
        assertEquals(200, smaller.getHeight(), 3);
        assertSame(noise, BitmapHelper.compressBitmap(noise, kb * 2)); // under the limit
    }

    /**
     * Feeds made-up source sizes through the real option helpers, so no image is ever decoded.
     */
    private static int sampleSize(int width, int height, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = BitmapHelper.createBitmapOption();
        options.outWidth = width;
        options.outHeight = height;
        options = BitmapHelper.resizeBitmapOptions(options, reqWidth, reqHeight);
        assertFalse(options.inJustDecodeBounds); // else the caller's second decode gives no pixels
        return options.inSampleSize;
    }

    private static String thumbnail(int productId) {
        return server.baseUrl() + "/images/product-" + productId + ".png";
    }

    /**
     * Expects the drawable to be a BitmapDrawable; any other kind fails here with a
     * ClassCastException.
     */
    private static Bitmap shownBitmap(ImageView imageView) {
        return ((BitmapDrawable) imageView.getDrawable()).getBitmap();
    }

    private static void assertSize(int width, int height, Bitmap bitmap) {
        // Compares a single WxH string so that a failure shows both sides at once.
        assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
    }
}
