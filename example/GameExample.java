/*
 * The example: a game's use of the library, run under Robolectric, the library's host here. It
 * starts the promotion server's stand-in (stubs/), fetches its list, waits until the ad is loaded,
 * shows it, clicks Install on the ad screen, and prints what the player sees and the game hears.
 * Run it with: mvn -q test -Dtest=GameExample
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.velderix.crosspromotiontest.AdActivity;
import com.velderix.crosspromotiontest.CrossPromotionAdListeners;
import com.velderix.crosspromotiontest.CrossPromotionAds;
import com.velderix.crosspromotiontest.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import promotionserver.PromotionServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameExample {
    private boolean loaded;

    @Test
    public void play() throws Exception {
        PromotionServer server = new PromotionServer();
        server.addAd("Alpha Run", "com.example.alpha", "25");
        server.addAd("Beta Jump", "com.example.beta", "");
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();

        CrossPromotionAds ads = CrossPromotionAds.getInstance();
        ads.setListener(new CrossPromotionAdListeners() {
            public void onCPAdClosed() { System.out.println("game hears: onCPAdClosed"); }
            public void onCPAdFailedtoLoad(int error_code) { System.out.println("game hears: onCPAdFailedtoLoad " + error_code); }
            public void onCPAdLeftApplication() { System.out.println("game hears: onCPAdLeftApplication"); }
            public void onCPAdLoaded() { System.out.println("game hears: onCPAdLoaded"); loaded = true; }
            public void onCPAdOpened() { System.out.println("game hears: onCPAdOpened"); }
            public void onCPAdRewarded(int amount) { System.out.println("game hears: onCPAdRewarded " + amount); }
        });
        ads.initialize(game, server.url("/list"));
        // Volley answers through the main looper, which Robolectric runs only when asked.
        for (int i = 0; i < 500 && !loaded; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        System.out.println("isAdLoaded: " + ads.isAdLoaded());

        ads.showAd();
        Intent shown = shadowOf(game).getNextStartedActivity();
        AdActivity screen = Robolectric.buildActivity(AdActivity.class, shown).setup().get();
        Button install = screen.findViewById(R.id.button_install);
        System.out.println("player sees: " + ((TextView) screen.findViewById(R.id.text_appname)).getText()
                + " [" + install.getText() + "] [" + ((Button) screen.findViewById(R.id.button_nothanks)).getText() + "]");
        install.performClick();
        System.out.println("store opened: " + shadowOf(screen).getNextStartedActivity().getDataString());
        server.stop();
    }
}
