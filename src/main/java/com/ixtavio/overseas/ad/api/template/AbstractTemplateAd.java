/*
 * Base class for template ads. It holds the context, the root container and an optional mix-action
 * delegate, and it acts as an IAdListener that forwards each event to one registered listener.
 * Each forward catches and logs exceptions thrown by the listener, so they do not reach the
 * caller. Refresh rebuilds only once a root container exists. destroy clears the container,
 * notifies the delegate, reports the dismissal and then drops the listener, so events after
 * destroy reach no one.
 */
package com.ixtavio.overseas.ad.api.template;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixtavio.overseas.ad.api.IAdListener;
import com.ixtavio.overseas.ad.api.delegate.IMixAdActionTemplateDelegate;
import com.ixtavio.overseas.ad.api.utils.AdLogUtils;
import com.ixtavio.overseas.ad.cmn.base.utils.DebouncedClickListener;

/**
 * Base of template ads: manages the ad view and forwards ad events to the listener.
 *
 */
public abstract class AbstractTemplateAd implements ITemplateAd, IAdListener {
    protected Context mContext;
    protected boolean mIsDestroy = false;
    /**
     * Set by subclasses during a build and cleared by destroy. Refresh uses it to tell whether a
     * build has happened.
     */
    protected ViewGroup templateAdViewRootContainer = null;
    protected IMixAdActionTemplateDelegate mMixAdActionTemplateDelegate = null;
    //  Does the ad need to check the LockScreen?
    protected boolean needCheckScreenLock = false;
    /**
     * Only one listener is held, and setAdListener replaces any earlier one.
     */
    private IAdListener adListener;

    /**
     * Debounced so that quick repeated taps produce one onAdClick. This class itself never
     * attaches it to a view.
     */
    protected View.OnClickListener clickListener = new DebouncedClickListener() {
        @Override
        public void onNoDoubleClick(View view) {
            AdLogUtils.d("AbstractTemplateAd", " onNoDoubleClick adView");

            onAdClick();
        }
    };
     /**
     * refresh template ad view, return void.
     */
    @Override
    public void refreshTemplateView(Context context, TemplateAdViewAttributes templateAdViewAttributes) {
        if (templateAdViewRootContainer == null) {
            AdLogUtils.i("AbstractTemplateAd", "refreshTemplateView fail !!   templateAdViewRootContainer is null!! ");
            return;
        }
        buildTemplateView(context, templateAdViewAttributes);
    }

    @Override
    public void refreshTemplateView(Context context) {
        if (templateAdViewRootContainer == null) {
            AdLogUtils.i("AbstractTemplateAd", "refreshTemplateView fail !!   templateAdViewRootContainer is null!! ");
            return;
        }
        buildTemplateView(context);
    }

    public AbstractTemplateAd(Context context) {
        this.mContext = context;
    }

    @Override
    public void destroy() {
        mIsDestroy = true;
        if (templateAdViewRootContainer != null) {
            templateAdViewRootContainer.removeAllViews();
            templateAdViewRootContainer = null;
        }

        if (mMixAdActionTemplateDelegate != null) {
            mMixAdActionTemplateDelegate.onDestroy();
        }
        onAdDismissed();
        adListener = null;
    }

    @Override
    public String getPkg() {
        return null;
    }

    @Override
    public int getUiType() {
        return 1;
    }
    /**
     * whether the ad need to check the Ad 's window Coveringed.
     */
    public boolean needCheckAdViewCoverInsert() {
        return !needCheckScreenLock;
    }

    /**
     * onAdClick, onAdDismissed and onAdExpose are final and cannot be overridden, while onAdClose
     * and onAdError can.
     */
    @Override
    public final void onAdClick() {
        try {
            if (adListener != null) {
                adListener.onAdClick();
            }
        } catch (Exception e) {
            AdLogUtils.e("AbstractTemplateAd", e);
        }
    }

    @Override
    public void onAdClose() {
        try {
            if (adListener != null) {
                adListener.onAdClose();
            }
        } catch (Exception e) {
            AdLogUtils.e("AbstractTemplateAd", e);
        }
    }

    @Override
    public final void onAdDismissed() {
        try {
            if (adListener != null) {
                adListener.onAdDismissed();
            }
        } catch (Exception e) {
            AdLogUtils.e("AbstractTemplateAd", e);
        }
    }

    @Override
    public void onAdError(int errorCode, String errorMsg) {
        try {
            if (adListener != null) {
                adListener.onAdError(errorCode, errorMsg);
            }
        } catch (Exception e) {
            AdLogUtils.e("AbstractTemplateAd", e);
        }
    }

    @Override
    public final void onAdExpose() {
        try {
            if (adListener != null) {
                adListener.onAdExpose();
            }
        } catch (Exception e) {
            AdLogUtils.e("AbstractTemplateAd", e);
        }
    }

    @Override
    public void setAdListener(IAdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void setMixAdActionTemplateDelegate(IMixAdActionTemplateDelegate mixAdActionTemplateDelegate) {
        AdLogUtils.d("AbstractTemplateAd", "setMixAdActionTemplateDelegate...");
        this.mMixAdActionTemplateDelegate = mixAdActionTemplateDelegate;
    }

    @Override
    public void switchUiMode(boolean isNight) {
    }
}
