package com.velderix.crosspromotiontest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CrossPromotionAdsTest extends AdTestBase {

    @Test
    public void fetchesTheListAndLoadsTheFirstAd() throws Exception {
        CrossPromotionAds ads = loadedAds();
        assertEquals(Arrays.asList("loaded"), events);
        // Each entry carries nine fixed fields plus nine language image fields, so the second
        // entry has 18 values, with its name at index 1.
        assertEquals(2, ads.dataMap.size());
        assertEquals("Beta Jump", ads.dataMap.get(1).get(1));
        assertEquals(18, ads.dataMap.get(1).size());
        assertEquals("Alpha Run", ads.appName);
        assertEquals("25", ads.reward);
        assertTrue(ads.isAdLoaded());
        assertEquals(40, ads.bitmap_ADBg.getWidth());
        assertEquals(60, ads.bitmap_ADBg.getHeight());
    }

    @Test
    public void aFailedFetchReportsWhatWentWrong() throws Exception {
        // Port 1 is not listening and /nothing answers 404, and both give 1; a missing reward
        // field gives 2 and an empty list gives 5.
        assertFetchFails("http://127.0.0.1:1/list", "failed 1");
        assertFetchFails(server.url("/nothing"), "failed 1");
        server.ads.getJSONObject("1").remove("reward");
        assertFetchFails(server.url("/list"), "failed 2");
        server.ads = new JSONObject();
        assertFetchFails(server.url("/list"), "failed 5");
    }

    private void assertFetchFails(String url, String event) throws Exception {
        // A fresh instance each time clears the events, and only the first event is waited for, so
        // exactly one must arrive.
        freshAds().initialize(game, url);
        waitFor(() -> !events.isEmpty());
        assertEquals(Arrays.asList(event), events);
    }

    @Test
    public void isAdLoadedFetchesAgainWithNoList() throws Exception {
        CrossPromotionAds ads = freshAds();
        // The count is taken before the first fetch, since queues from earlier tests may still
        // have threads running.
        long volleyThreads = volleyThreads();
        ads.initialize(game, server.url("/nothing"));
        waitFor(() -> events.size() == 1);
        // With no list, this call is expected to start a second fetch, whose failure becomes the
        // second event.
        assertFalse(ads.isAdLoaded());
        waitFor(() -> events.size() == 2);
        assertEquals(Arrays.asList("failed 1", "failed 1"), events);
        // Both fetches share one request queue: a cache and four network dispatchers.
        assertEquals(volleyThreads + 5, volleyThreads());
    }

    private static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getClass().getName().startsWith("com.android.volley.")).count();
    }

    @Test
    public void adsRotateAndTheirPositionIsKept() throws Exception {
        CrossPromotionAds ads = loadedAds();
        ads.loadAd(game);
        assertEquals("Beta Jump", ads.appName);
        // After one step from the first entry, "adCount" holds 0.
        assertEquals(0, game.getSharedPreferences("CrossPromotion", Context.MODE_PRIVATE).getInt("adCount", -1));
        ads.loadAd(game);
        assertEquals("Alpha Run", ads.appName);
        ads.loadAd(game);
        assertEquals("Beta Jump", ads.appName);

        // A fresh instance, as in a new run, starts at Alpha Run again; so does one made after a
        // third entry is added, and "old_HashSize" then holds 3.
        assertEquals("Alpha Run", loadedAds().appName);
        server.addAd("Gamma Fly", "com.example.gamma", "5");
        ads = loadedAds();
        assertEquals("Alpha Run", ads.appName);
        assertEquals(3, game.getSharedPreferences("CrossPromotion", Context.MODE_PRIVATE).getInt("old_HashSize", -1));
    }

    @Test
    public void theGamesLanguagePicksTheImage() throws Exception {
        CrossPromotionAds ads = freshAds();
        ads.setGameLanguage(4);
        ads.initialize(game, server.url("/list"));
        waitFor(() -> events.contains("loaded"));
        assertEquals(30, ads.bitmap_ADBg.getHeight());

        ads.setGameLanguage(2);
        ads.loadAd(game);
        // Waiting on the width tells the rotated entry's image apart from the previous one;
        // language 11 then brings back the 40-wide first entry.
        waitFor(() -> ads.bitmap_ADBg != null && ads.bitmap_ADBg.getWidth() == 50);
        assertEquals(60, ads.bitmap_ADBg.getHeight());

        ads.setGameLanguage(11);
        ads.loadAd(game);
        waitFor(() -> ads.bitmap_ADBg != null && ads.bitmap_ADBg.getWidth() == 40);
        assertEquals(60, ads.bitmap_ADBg.getHeight());
    }

    @Test
    public void aMissingImageFailsToLoad() throws Exception {
        // Only the first entry's image path is broken, and loading it gives 3 and leaves nothing
        // loaded.
        server.ads.getJSONObject("0").put("small_portrait", server.url("/none.png"));
        CrossPromotionAds ads = freshAds();
        ads.initialize(game, server.url("/list"));
        waitFor(() -> !events.isEmpty());
        assertEquals(Arrays.asList("failed 3"), events);
        assertFalse(ads.isAdLoaded());
    }

    @Test
    public void withoutAListenerEventsAreDropped() throws Exception {
        CrossPromotionAds ads = freshAds();
        // With the listener removed, loadAd and adClosed must run without reporting anything.
        ads.setListener(null);
        ads.loadAd(game);
        ads.adClosed();
        assertTrue(events.isEmpty());
    }

    @Test
    @Config(qualifiers = "normal-port")
    public void aNormalPortraitScreen() throws Exception {
        // The expected toast texts follow the configured qualifiers, and a normal screen counts as
        // not large.
        assertScreen(true, false, "ORIENTATION PORTRAIT", "SCREENLAYOUT SIZE SMALL");
    }

    @Test
    @Config(qualifiers = "large-land")
    public void aLargeLandscapeScreen() throws Exception {
        assertScreen(false, true, "ORIENTATION LANDSCAPE", "SCREENLAYOUT SIZE LARGE");
    }

    private void assertScreen(boolean portrait, boolean large, String orientationToast, String sizeToast) throws Exception {
        CrossPromotionAds ads = freshAds();
        ads.loadAd(game);
        assertEquals(portrait, ads.isPortrait());
        assertEquals(large, ads.isLargeScreen());
        ads.checkOrientation();
        assertEquals(orientationToast, ShadowToast.getTextOfLatestToast());
        ads.checkScreenSize();
        assertEquals(sizeToast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bitmapsTurnIntoTextAndBack() {
        CrossPromotionAds ads = CrossPromotionAds.getInstance();
        // A 7 x 5 bitmap keeps its size through text and back, while the two strings below are not
        // encoded images and give null.
        Bitmap back = ads.StringToBitMap(ads.BitMapToString(Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888)));
        assertEquals(7, back.getWidth());
        assertEquals(5, back.getHeight());
        assertNull(ads.StringToBitMap("aGVsbG8="));
        assertNull(ads.StringToBitMap("not an image"));
    }
}
