package com.ixtavio.overseas.ad.third.api;

/**
 * Stand-in for the ad SDK's third-party adapter callback (the ad networks' video players are not
 * in the build): the video state callbacks that INativeEntryVideoListener redeclares.
 */
public interface VideoEventListener {
    void onVideoPlay();

    void onVideoPause();

    void onVideoEnd();

    void onVideoStart();

    void onVideoMute(boolean isMute);
}
