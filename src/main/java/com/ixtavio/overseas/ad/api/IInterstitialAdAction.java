/*
 * Actions an interstitial reports: dismissal, click, and exposure of its AdFrameLayout.
 */
package com.ixtavio.overseas.ad.api;

import com.ixtavio.overseas.ad.cmn.base.widget.AdFrameLayout;

public interface IInterstitialAdAction {
    void onAdDismissed();
    void onAdClick();

    void onAdExpose(AdFrameLayout view);
}
