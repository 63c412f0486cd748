package com.velderix.crosspromotiontest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdActivityTest extends AdTestBase {

    /** showAd as the game calls it; the screen it starts, started as Android would. */
    private ActivityController<AdActivity> showAd(CrossPromotionAds ads) {
        // showAd is expected to start AdActivity from the game, and that Intent is read back here
        // and built as Android would.
        ads.showAd();
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), intent.getComponent().getClassName());
        // Loading events are cleared so that the next assertion sees only what the screen's setup
        // reports, which must be exactly one "opened".
        events.clear();
        ActivityController<AdActivity> screen = Robolectric.buildActivity(AdActivity.class, intent).setup();
        assertEquals(Arrays.asList("opened"), events);
        events.clear();
        return screen;
    }

    private static String startedUri(AdActivity screen) {
        return shadowOf(screen).getNextStartedActivity().getDataString();
    }

    @Test
    public void theScreenShowsTheAd() throws Exception {
        ActivityController<AdActivity> controller = showAd(loadedAds());
        AdActivity screen = controller.get();
        assertEquals("Alpha Run", ((TextView) screen.findViewById(R.id.text_appname)).getText().toString());
        assertEquals("Install", ((Button) screen.findViewById(R.id.button_install)).getText().toString());
        BitmapDrawable background = (BitmapDrawable) screen.findViewById(R.id.image_adbg).getBackground();
        assertEquals(40, background.getBitmap().getWidth());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // Returning to the screen after it was stopped reports "opened" once more.
        controller.pause().stop().restart();
        assertEquals(Arrays.asList("opened"), events);
    }

    @Test
    public void aFirstClickRewardsAndOpensTheStore() throws Exception {
        AdActivity screen = showAd(loadedAds()).get();
        screen.findViewById(R.id.button_install).performClick();
        // The first click on an entry gives "left" and then its reward of 25, and it records the
        // package under the key "clicked" plus the package name.
        assertEquals(Arrays.asList("left", "rewarded 25"), events);
        assertEquals("market://details?id=com.example.alpha", startedUri(screen));
        assertTrue(screen.isFinishing());
        assertEquals("com.example.alpha", game.getSharedPreferences("CrossPromotion", Context.MODE_PRIVATE)
                .getString("clickedcom.example.alpha", null));

        CrossPromotionAds ads = CrossPromotionAds.getInstance();
        // This is the same singleton on the same entry, so a second click, here on the image,
        // still opens the store but brings no reward.
        screen = showAd(ads).get();
        screen.findViewById(R.id.image_adbg).performClick();
        assertEquals(Arrays.asList("left"), events);
        assertEquals("market://details?id=com.example.alpha", startedUri(screen));
        assertTrue(screen.isFinishing());

        // loadAd moves on to the second entry, and its 50-wide image shows that it has arrived;
        // that entry's empty reward string is reported as 0.
        ads.loadAd(game);
        waitFor(() -> ads.bitmap_ADBg != null && ads.bitmap_ADBg.getWidth() == 50);
        screen = showAd(ads).get();
        screen.findViewById(R.id.image_adbg).performClick();
        assertEquals(Arrays.asList("left", "rewarded 0"), events);
    }

    @Test
    public void anInstalledGameIsLaunched() throws Exception {
        // The package plus a launcher Activity make the game look installed to the package
        // manager.
        PackageInfo alpha = new PackageInfo();
        alpha.packageName = "com.example.alpha";
        shadowOf(game.getPackageManager()).installPackage(alpha);
        ComponentName main = new ComponentName("com.example.alpha", "com.example.alpha.Main");
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(game.getPackageManager()).addIntentFilterForActivity(main, launcher);

        AdActivity screen = showAd(loadedAds()).get();
        Button install = screen.findViewById(R.id.button_install);
        assertEquals("Play Now", install.getText().toString());
        install.performClick();
        assertEquals(Arrays.asList("left"), events);
        assertEquals(main, shadowOf(screen).getNextStartedActivity().getComponent());
        // Launching an installed game leaves the screen open, unlike opening the store.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void noThanksAndBackClose() throws Exception {
        CrossPromotionAds ads = loadedAds();
        AdActivity screen = showAd(ads).get();
        screen.findViewById(R.id.button_nothanks).performClick();
        assertEquals(Arrays.asList("closed"), events);
        assertTrue(screen.isFinishing());
        // Closing starts no Activity, so neither a store nor a game is opened.
        assertNull(shadowOf(screen).getNextStartedActivity());

        screen = showAd(ads).get();
        screen.onBackPressed();
        assertEquals(Arrays.asList("closed"), events);
        assertTrue(screen.isFinishing());
    }
}
