/*
 * Builds and styles the view for a native template ad. Both buildTemplateView variants lead to
 * getTemplateView. That method creates the template implementation through TemplateViewManager,
 * wraps its root in a subclass-supplied container or uses the root directly, and hands each
 * element view to the abstract setters for subclasses to bind. It then applies colour and
 * text-size overrides from the attributes. The implementation and the container are created only
 * once and then reused, so a later build or refresh binds and restyles the same views again. A
 * debounced click listener pulses the call-to-action button, and switchUiMode resets styling to
 * fixed resources.
 */
package com.ixtavio.overseas.ad.api.template;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.ixtavio.ad.overseas.base.utils.DisplayUtils;
import com.ixtavio.overseas.ad.api.utils.AdLogUtils;
import com.ixtavio.overseas.ad.api.utils.OvAdStyleUtil;
import com.ixtavio.overseas.ad.api.utils.OverseasAdLoaderLogger;
import com.ixtavio.overseas.ad.biz.strategy.proto.ChannelPlacement;
import com.ixtavio.overseas.ad.cmn.base.ColorRes;
import com.ixtavio.overseas.ad.cmn.base.DrawableRes;
import com.ixtavio.overseas.ad.cmn.base.IdRes;
import com.ixtavio.overseas.ad.cmn.base.utils.DebouncedClickListener;
import com.ixtavio.overseas.ad.cmn.base.widget.DownloadProgressButton;

/**
 * Manage the components of native ads
 *
 */
public abstract class AbstractNativeTemplateAd extends AbstractTemplateAd {
    /**
     * posType and posStyle choose the template layout and decide whether the root container gets
     * the pulse click listener.
     */
    protected final int posType;
    protected final int posStyle;
    /**
     * Created lazily on the first successful getTemplateView and kept for later calls.
     */
    protected ITemplateAdView templateAdViewImpl;
    /**
     * Set only by the two-argument build, including to null. The one-argument build leaves the
     * earlier value, which getOsStyle and switchUiMode still read.
     */
    protected TemplateAdViewAttributes mTemplateAdViewAttributes;
    /**
     * Re-read from the template on every getTemplateView, because animClickListener animates this
     * view.
     */
    protected DownloadProgressButton mDownloadButton;

    /**
     * Builds with no overrides and does not touch mTemplateAdViewAttributes or
     * needCheckScreenLock.
     */
    @Override
    public View buildTemplateView(Context context) {
        return getTemplateView(context, null);
    }

    @Override
    public View buildTemplateView(Context context, TemplateAdViewAttributes templateAdViewAttributes) {
        mTemplateAdViewAttributes = templateAdViewAttributes;
        if (templateAdViewAttributes != null) {
            // Scene 4 sets needCheckScreenLock, which makes needCheckAdViewCoverInsert return
            // false. Any other scene clears it, and null attributes leave it as it was.
            needCheckScreenLock = (templateAdViewAttributes.scene == 4);
        }
        return getTemplateView(context, templateAdViewAttributes);
    }

    public AbstractNativeTemplateAd(Context context, int posType, int posStyle) {
        super(context);
        this.posType = posType;
        this.posStyle = posStyle;
    }

    /**
     * build the template view and apply the view attributes
     */
    private View getTemplateView(Context context, TemplateAdViewAttributes templateAdViewAttributes) {
        // Any exception is logged and falls through to the null return at the end.
        try {
            // If generateTemplateView returns null, the later checks fail and the method returns
            // null.
            if (templateAdViewImpl == null) {
                templateAdViewImpl = TemplateViewManager.generateTemplateView(context, posType, posStyle, templateAdViewAttributes);
            }
            // The container is built once. If the subclass returns null, the template's own root
            // view becomes the container. Otherwise the root is added as a child with full width
            // and its content height.
            if (templateAdViewRootContainer == null && templateAdViewImpl != null) {
                templateAdViewRootContainer = generateAdViewRootContainer(context);
                if (templateAdViewRootContainer == null) {
                    templateAdViewRootContainer = templateAdViewImpl.getAdRootView();
                } else {
                    templateAdViewRootContainer.addView(templateAdViewImpl.getAdRootView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }
            // Binding runs on every call, even when the views already existed, so the subclass
            // setters see the same views again on a refresh.
            if (templateAdViewRootContainer != null && templateAdViewImpl != null) {
                mDownloadButton = templateAdViewImpl.getCallToActionView();
                setHeadlineView(templateAdViewImpl.getHeadlineView());
                setCallToActionView(mDownloadButton, templateAdViewAttributes);
                TextView adDescView = templateAdViewImpl.getAdDescView();
                setAdDescView(adDescView);
                setMoreBtnView(templateAdViewImpl.getMoreBtnView());
                TextView adAdvertiserView = templateAdViewImpl.getAdvertiserView();
                setAdvertiserView(adAdvertiserView);
                TextView adTextView = templateAdViewImpl.getAdLogoView();
                setAdTextView(adTextView);
                // The media and ad-choices containers are emptied before being handed over, so
                // children from an earlier binding do not pile up.
                if (templateAdViewImpl.getMediaView() != null) {
                    templateAdViewImpl.getMediaView().removeAllViews();
                    setMediaView(templateAdViewImpl.getMediaView());
                }
                if (templateAdViewImpl.getAdChoicesView() != null) {
                    templateAdViewImpl.getAdChoicesView().removeAllViews();
                    setAdChoicesView(templateAdViewImpl.getAdChoicesView());
                }
                ImageView ivClose = templateAdViewImpl.getCloseView();
                setCloseView(ivClose);
                // The root gets animClickListener unless the ad is NATIVE and its style is
                // VERTICAL_LARGE_1 or VERTICAL_LARGE_2. For example, NATIVE with VERTICAL_LARGE_2
                // gets no listener here, while NATIVE with any other style does.
                boolean isNative = ChannelPlacement.PosType.fromValue(posType) == ChannelPlacement.PosType.NATIVE;
                ChannelPlacement.PosStyle posStyleTemp = ChannelPlacement.PosStyle.fromValue(posStyle);
                boolean is750_1200 = (posStyleTemp == ChannelPlacement.PosStyle.VERTICAL_LARGE_1 || posStyleTemp == ChannelPlacement.PosStyle.VERTICAL_LARGE_2);
                if (isNative == false || is750_1200 == false) {
                    templateAdViewRootContainer.setOnClickListener(animClickListener);
                }
                // Each attribute equal to Integer.MAX_VALUE or Float.MAX_VALUE counts as unset and
                // leaves that part of the view as it is. With null attributes, no overrides are
                // applied at all.
                if (templateAdViewAttributes != null) {
                    int backgroundColor = templateAdViewAttributes.backgroundColor;
                    if (backgroundColor != Integer.MAX_VALUE) {
                        if (templateAdViewRootContainer != null) {
                            // The background colour is applied only when the view with id
                            // ad_container is a CardView, and is skipped silently otherwise.
                            View adContainer = templateAdViewRootContainer.findViewById(IdRes.ad_container);
                            if (adContainer instanceof CardView) {
                                ((CardView) adContainer).setCardBackgroundColor(backgroundColor);
                            }
                        }
                    }
                    TextView headlineView = templateAdViewImpl.getHeadlineView();
                    int titleTextColor = templateAdViewAttributes.titleTextColor;
                    if (titleTextColor != Integer.MAX_VALUE && headlineView != null) {
                        headlineView.setTextColor(titleTextColor);
                    }
                    // The unit and the size go together into TextView.setTextSize(int, float), so
                    // the unit must be one of the TypedValue complex-unit constants.
                    int titleTextSizeUnit = templateAdViewAttributes.titleTextSizeUnit;
                    float titleTextSize = templateAdViewAttributes.titleTextSize;
                    if (titleTextSize != Float.MAX_VALUE && headlineView != null) {
                        headlineView.setTextSize(titleTextSizeUnit, titleTextSize);
                    }
                    int adDescTextColor = templateAdViewAttributes.adDescTextColor;
                    if (adDescTextColor != Integer.MAX_VALUE && adDescView != null) {
                        adDescView.setTextColor(adDescTextColor);
                    }
                    int adDescTextSizeUnit = templateAdViewAttributes.adDescTextSizeUnit;
                    float adDescTextSize = templateAdViewAttributes.adDescTextSize;
                    if (adDescTextSize != Float.MAX_VALUE && adDescView != null) {
                        adDescView.setTextSize(adDescTextSizeUnit, adDescTextSize);
                    }
                    // osStyle has no unset value and is always passed to the button.
                    if (mDownloadButton != null)
                        mDownloadButton.setOsStyle(templateAdViewAttributes.osStyle);
                    int buttonBackgroundColorNormal = templateAdViewAttributes.buttonBackgroundColorNormal;
                    if (buttonBackgroundColorNormal != Integer.MAX_VALUE) {
                        if (mDownloadButton != null)
                            mDownloadButton.setBackgroundColorNormal(buttonBackgroundColorNormal);
                    }
                    int buttonBackgroundColorFinish = templateAdViewAttributes.buttonBackgroundColorFinish;
                    if (buttonBackgroundColorFinish != Integer.MAX_VALUE) {
                        if (mDownloadButton != null)
                            mDownloadButton.setBackgroundColorFinish(buttonBackgroundColorFinish);
                    }
                    // buttonBackgroundColor and buttonBackgroundSecondColor set the progress
                    // colours, which are separate from the normal and finish backgrounds above.
                    int buttonBackgroundColor = templateAdViewAttributes.buttonBackgroundColor;
                    if (buttonBackgroundColor != Integer.MAX_VALUE) {
                        if (mDownloadButton != null)
                            mDownloadButton.setProgressBackgroundColor(buttonBackgroundColor);
                    }
                    int buttonBackgroundSecondColor = templateAdViewAttributes.buttonBackgroundSecondColor;
                    if (buttonBackgroundSecondColor != Integer.MAX_VALUE) {
                        if (mDownloadButton != null)
                            mDownloadButton.setProgressBackgroundSecondColor(buttonBackgroundSecondColor);
                    }
                    int buttonTextColorNormal = templateAdViewAttributes.buttonTextColorNormal;
                    if (buttonTextColorNormal != Integer.MAX_VALUE) {
                        if (mDownloadButton != null)
                            mDownloadButton.setTextColorNormal(buttonTextColorNormal);
                    }
                    int buttonTextColorFinish = templateAdViewAttributes.buttonTextColorFinish;
                    if (buttonTextColorFinish != Integer.MAX_VALUE) {
                        if (mDownloadButton != null)
                            mDownloadButton.setTextColorFinish(buttonTextColorFinish);
                    }
                    // buttonTextColor goes to the text that the progress does not cover, and
                    // buttonTextCoverColor goes to the covered part.
                    int buttonTextColor = templateAdViewAttributes.buttonTextColor;
                    if (buttonTextColor != Integer.MAX_VALUE) {
                        if (mDownloadButton != null)
                            mDownloadButton.setTextNotCoverColor(buttonTextColor);
                    }
                    int buttonTextCoverColor = templateAdViewAttributes.buttonTextCoverColor;
                    if (buttonTextCoverColor != Integer.MAX_VALUE) {
                        if (mDownloadButton != null)
                            mDownloadButton.setTextCoverColor(buttonTextCoverColor);
                    }
                    int buttonTextSizeUnit = templateAdViewAttributes.buttonTextSizeUnit;
                    float buttonTextSize = templateAdViewAttributes.buttonTextSize;
                    if (buttonTextSize != Float.MAX_VALUE) {
                        if (mDownloadButton != null) {
                            mDownloadButton.setTextSize(buttonTextSizeUnit, buttonTextSize);
                        }
                    }
                    if (adTextView != null) {
                        // The tag background is replaced with a drawable that fills the whole
                        // canvas as a rounded rectangle with 3 dp corners. The paint is shared
                        // with the drawable's alpha and colour-filter setters.
                        int tagBackgroundColor = templateAdViewAttributes.adLogoBgColor;
                        if (tagBackgroundColor != Integer.MAX_VALUE) {
                            Paint paint = new Paint();
                            paint.setStyle(Paint.Style.FILL);
                            paint.setColor(tagBackgroundColor);
                            int radius = DisplayUtils.dpToPx(context, 3);
                            adTextView.setBackground(new Drawable() {
                                @Override
                                public void draw(Canvas canvas) {
                                    int w = canvas.getWidth();
                                    int h = canvas.getHeight();
                                    //Rounded rectangle filling
                                    canvas.drawRoundRect(0, 0, w, h, radius, radius, paint);
                                }

                                @Override
                                public void setAlpha(int alpha) {
                                    paint.setAlpha(alpha);
                                }

                                @Override
                                public void setColorFilter(ColorFilter colorFilter) {
                                    paint.setColorFilter(colorFilter);
                                }

                                @Override
                                public int getOpacity() {
                                    return PixelFormat.UNKNOWN;
                                }
                            });
                        }
                        // The tag text colour is applied on its own, even when no tag background
                        // colour is given.
                        int tagTextColor = templateAdViewAttributes.adLogoTextColor;
                        if (tagTextColor != Integer.MAX_VALUE) {
                            adTextView.setTextColor(tagTextColor);
                        }
                    }
                    if (adAdvertiserView != null) {
                        int tagTextColor = templateAdViewAttributes.advertiserTextColor;
                        if (tagTextColor != Integer.MAX_VALUE) {
                            adAdvertiserView.setTextColor(tagTextColor);
                        }
                    }

                    // The tint takes the bitmap from the image drawable, or else from the
                    // background, and puts a new tinted BitmapDrawable back in the same slot. If
                    // neither drawable is a BitmapDrawable, no tint is applied.
                    int closeMeButtonTintColor = templateAdViewAttributes.closeButtonTintColor;
                    if (ivClose != null) {
                        if (closeMeButtonTintColor != Integer.MAX_VALUE) {
                            Drawable dr = ivClose.getDrawable();
                            Drawable bgDr = ivClose.getBackground();
                            BitmapDrawable bgDb = null;
                            if (dr instanceof BitmapDrawable) {
                                bgDb = (BitmapDrawable) dr;
                            } else if (bgDr instanceof BitmapDrawable) {
                                bgDb = (BitmapDrawable) bgDr;
                            }
                            if (bgDb != null) {
                                Bitmap bitmap = bgDb.getBitmap();
                                Drawable bgDr2 = new BitmapDrawable(bitmap);
                                bgDr2.setTint(closeMeButtonTintColor);
                                // An identity check tells which slot the bitmap came from, so the
                                // tinted copy replaces the right drawable.
                                if (bgDb == dr) {
                                    ivClose.setImageDrawable(bgDr2);
                                } else {
                                    ivClose.setBackground(bgDr2);
                                }
                            }
                        }
                    }
                }
                // Returned even when no attributes were given, so an unstyled view still counts as
                // a successful build.
                return templateAdViewRootContainer;
            }
        } catch (Exception e) {
            OverseasAdLoaderLogger.w("AbstractNativeTemplateAd", "buildTemplateView error!!! posId:" + getPosId(), e);
        }
        // Reached after an exception, or when no template or container could be made. Callers get
        // null and must handle it.
        String posTypeStyleName = OvAdStyleUtil.getPosTypeAndStyleName(posType, posStyle);
        OverseasAdLoaderLogger.e("AbstractNativeTemplateAd", " getTemplateView ====>  return null!!!! posId:" + getPosId() + " posType and posStyle = " + posTypeStyleName +
                " templateAdViewAttributes:" + templateAdViewAttributes);
        return null;
    }

    /**
     * raw material attribute binding
     */
    public abstract void setHeadlineView(TextView headlineTextView);

    /**
     * raw material attribute binding
     */
    public abstract void setMediaView(ViewGroup mediaView);

    /**
     * raw material attribute binding
     */
    public abstract void setAdvertiserView(TextView adAdvertiserView);

    /**
     * raw material attribute binding
     */

    public abstract void setAdTextView(TextView adTextView);

    /**
     * raw material attribute binding
     */

    public abstract void setAdDescView(TextView adDesc);

    /**
     * Unlike the other setters, this one and setCloseView can receive null when the template has
     * no such view.
     */
    public abstract void setMoreBtnView(TextView adMoreBtn);

    public abstract void setCloseView(ImageView closeBtn);

    /**
     * raw material attribute binding
     */
    public abstract void setCallToActionView(DownloadProgressButton callToActionView, TemplateAdViewAttributes templateAdViewAttributes);

    /**
     * raw material attribute binding
     */
    public abstract void setAdChoicesView(ViewGroup adChoice);

    /**
     * generate AdView root Container
     */
    public abstract ViewGroup generateAdViewRootContainer(Context context);

    /**
     * Returns 3 when no attributes have been stored; otherwise it returns the stored osStyle.
     */
    public int getOsStyle() {
        if (mTemplateAdViewAttributes == null) {
            return 3;
        }
        return mTemplateAdViewAttributes.osStyle;
    }

    /**
     * Only animates and does not call onAdClick. X scales 1 to 0.6 to 1 and Y scales 1 to 0.8 to
     * 1, each child runs 600 ms per pass, and with a repeat count of 1 the pulse plays twice.
     */
    protected View.OnClickListener animClickListener = new DebouncedClickListener() {
        @Override
        public void onNoDoubleClick(View view) {
            AdLogUtils.d("AbstractNativeTemplateAd", " onClick adView");


            // Does nothing when the template has no call-to-action button.
            if (mDownloadButton != null) {
                ValueAnimator scaleXAnim = ObjectAnimator.ofFloat(mDownloadButton, "scaleX", new float[]{1f, 0.6f, 1f});
                scaleXAnim.setRepeatCount(1);
                ValueAnimator scaleYAnim = ObjectAnimator.ofFloat(mDownloadButton, "scaleY", new float[]{1f, 0.8f, 1f});
                scaleYAnim.setRepeatCount(1);

                AnimatorSet animatorSet = new AnimatorSet();

                animatorSet.play(scaleXAnim).with(scaleYAnim);
                animatorSet.setDuration(600);
                animatorSet.start();
            }
        }
    };

    /**
     * set mode is night or not
     * @param isNight
     */
    @Override
    public void switchUiMode(boolean isNight) {
        // Applies the same fixed resources from mContext for either value of isNight. Colours or
        // backgrounds set earlier from attributes on these views are overwritten. Does nothing
        // before the template exists.
        if (templateAdViewImpl != null) {
            AdLogUtils.d("AbstractNativeTemplateAd", "switchUiMode...nightMode=" + isNight);
            templateAdViewImpl.getContainerView().setBackground(mContext.getDrawable(DrawableRes.ad_bg_container));
            if (templateAdViewImpl.getHeadlineView() != null) {
                templateAdViewImpl.getHeadlineView().setTextColor(mContext.getResources().getColor(ColorRes.ad_header_text_color_os15));
            }
            if (templateAdViewImpl.getAdLogoView() != null) {
                templateAdViewImpl.getAdLogoView().setTextColor(mContext.getResources().getColor(ColorRes.ad_logo_text_color_os15));
                templateAdViewImpl.getAdLogoView().setBackground(mContext.getDrawable(DrawableRes.ad_logo_background_os15));
            }
            if (templateAdViewImpl.getAdvertiserView() != null) {
                templateAdViewImpl.getAdvertiserView().setTextColor(mContext.getResources().getColor(ColorRes.ad_publish_text_color_os15));
            }
            // Scene defaults to 0 when no attributes are stored.
            int creative = getCreative();
            int scene = mTemplateAdViewAttributes != null ? mTemplateAdViewAttributes.scene : 0;
            // Returns early when there is no close view, after the other views have already been
            // restyled.
            if (templateAdViewImpl.getCloseView() == null) {
                return;
            }
            // Creative 3, 4 or 5, or creative 2 in scene 1, gets the feed close icon. For example,
            // creative 2 in scene 0 falls to the default icon.
            if (creative == 3 || creative == 4 || creative == 5 || (creative == 2 && scene == 1)) {
                templateAdViewImpl.getCloseView().setImageResource(DrawableRes.ad_ic_close_o15_feed);
            } else {
                templateAdViewImpl.getCloseView().setImageResource(DrawableRes.ad_ic_close_o15);
            }
        }
    }
}
