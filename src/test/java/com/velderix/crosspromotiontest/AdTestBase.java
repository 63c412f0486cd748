package com.velderix.crosspromotiontest;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import promotionserver.PromotionServer;

/** A game's side: the stand-in server with two ads, an Activity, and a listener that records the events. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class AdTestBase {
    PromotionServer server;
    Activity game;
    final List<String> events = new ArrayList<String>();

    @Before
    public void startGame() throws Exception {
        server = new PromotionServer();
        server.addAd("Alpha Run", "com.example.alpha", "25");
        server.addAd("Beta Jump", "com.example.beta", "");
        game = Robolectric.buildActivity(Activity.class).setup().get();
        forget(CustomVolleyRequest.class);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A new CrossPromotionAds, as in a new run of the game, listened to. */
    CrossPromotionAds freshAds() throws Exception {
        forget(CrossPromotionAds.class);
        events.clear();
        CrossPromotionAds ads = CrossPromotionAds.getInstance();
        ads.setListener(new CrossPromotionAdListeners() {
            public void onCPAdClosed() { events.add("closed"); }
            public void onCPAdFailedtoLoad(int error_code) { events.add("failed " + error_code); }
            public void onCPAdLeftApplication() { events.add("left"); }
            public void onCPAdLoaded() { events.add("loaded"); }
            public void onCPAdOpened() { events.add("opened"); }
            public void onCPAdRewarded(int amount) { events.add("rewarded " + amount); }
        });
        return ads;
    }

    /** Initializes against the stand-in's list and waits until the first ad's image is in. */
    CrossPromotionAds loadedAds() throws Exception {
        CrossPromotionAds ads = freshAds();
        ads.initialize(game, server.url("/list"));
        // Its own image: an earlier instance's late image also reaches the singleton's listener.
        waitFor(() -> ads.bitmap_ADBg != null);
        return ads;
    }

    private static void forget(Class<?> singleton) throws Exception {
        Field instance = singleton.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Runs the main looper, where Volley delivers, until done, for ten seconds at most. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
