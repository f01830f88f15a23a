package com.ixtavio.overseas.ad.third.api;

/**
 * Stand-in for the ad networks' adapter type for how an icon ad list is displayed: ReqNativeAdParams only carries it
 * from its builder to the loader, and no ad network is in the build.
 */
public class IconAdsDisplayParam {
}
