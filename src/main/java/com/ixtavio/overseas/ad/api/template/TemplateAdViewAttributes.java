package com.ixtavio.overseas.ad.api.template;

import android.util.TypedValue;

/**
 * How a host styles a template ad. Integer.MAX_VALUE (Float.MAX_VALUE for sizes) keeps the
 * template's own value.
 */
public class TemplateAdViewAttributes {
    public int osStyle = 3;
    public int scene = 0;
    public int backgroundColor = Integer.MAX_VALUE;
    public int titleTextColor = Integer.MAX_VALUE;
    public int titleTextSizeUnit = TypedValue.COMPLEX_UNIT_SP;
    public float titleTextSize = Float.MAX_VALUE;
    public int adDescTextColor = Integer.MAX_VALUE;
    public int adDescTextSizeUnit = TypedValue.COMPLEX_UNIT_SP;
    public float adDescTextSize = Float.MAX_VALUE;
    public int buttonBackgroundColorNormal = Integer.MAX_VALUE;
    public int buttonBackgroundColorFinish = Integer.MAX_VALUE;
    public int buttonBackgroundColor = Integer.MAX_VALUE;
    public int buttonBackgroundSecondColor = Integer.MAX_VALUE;
    public int buttonTextColorNormal = Integer.MAX_VALUE;
    public int buttonTextColorFinish = Integer.MAX_VALUE;
    public int buttonTextColor = Integer.MAX_VALUE;
    public int buttonTextCoverColor = Integer.MAX_VALUE;
    public int buttonTextSizeUnit = TypedValue.COMPLEX_UNIT_SP;
    public float buttonTextSize = Float.MAX_VALUE;
    public int adLogoBgColor = Integer.MAX_VALUE;
    public int adLogoTextColor = Integer.MAX_VALUE;
    public int advertiserTextColor = Integer.MAX_VALUE;
    public int closeButtonTintColor = Integer.MAX_VALUE;

    @Override
    public String toString() {
        return "TemplateAdViewAttributes{osStyle=" + osStyle + ", scene=" + scene + "}";
    }
}
