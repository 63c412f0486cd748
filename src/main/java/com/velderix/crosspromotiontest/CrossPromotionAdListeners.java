package com.velderix.crosspromotiontest;

/**
 * The game's listener for the ad events that CrossPromotionAds reports (see setListener).
 */
public interface CrossPromotionAdListeners {
    void onCPAdClosed();

    void onCPAdFailedtoLoad(int error_code);

    void onCPAdLeftApplication();

    void onCPAdLoaded();

    void onCPAdOpened();

    void onCPAdRewarded(int amount);
}
