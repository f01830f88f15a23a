/*
 * Sends one "development" tracking event named switch_close_net_intercept to CloudTrackManager,
 * carrying the current switch name and the intercepted URL.
 */
package fenvenia;

import switches.SwitchManager;

import cloud.track.CloudTrackEvent;
import cloud.track.CloudTrackManager;

public abstract class NetInterceptReporter {


    public static void reportInterceptedUrl(String interceptedUrl) {
        CloudTrackEvent cloudTrackEvent = new CloudTrackEvent.CloudTrackEventBuilder("development", "switch_close_net_intercept")
                .addParam("switch_name", SwitchManager.getInstance().getSwitchName())
                .addParam("intercept_url", interceptedUrl)
                .build();
        CloudTrackManager.getInstance().trackEvent(cloudTrackEvent);
    }
}
