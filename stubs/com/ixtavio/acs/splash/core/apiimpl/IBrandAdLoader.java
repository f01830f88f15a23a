// Stand-in for the brand ad SDK core's loader contract (the SDK core is not in the tree).
package com.ixtavio.acs.splash.core.apiimpl;

public interface IBrandAdLoader<AD, P, A, L> {
    AD loadAd(String posId, P param, A actionListener);

    void loadAd(String posId, P param, A actionListener, L loaderListener);
}
