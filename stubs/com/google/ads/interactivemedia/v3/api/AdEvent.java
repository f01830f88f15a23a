// Stand-in for the interactive-media ads player's event (the player is not served): the event the
// VAST screen hands to the player controller's listener when its video is tapped.
package com.google.ads.interactivemedia.v3.api;

import java.util.Map;

public interface AdEvent {
    Ad getAd();

    Map<String, String> getAdData();

    AdEventType getType();

    enum AdEventType {
        CLICKED
    }

    interface AdEventListener {
        void onAdEvent(AdEvent event);
    }
}
