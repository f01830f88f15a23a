package com.oplus.questionnaire.data.bean;

/**
 * Card layout values the host may set in CdpConfig: contentGravity 13, 14 or 15 (centre,
 * horizontal, vertical) and sizes in pixels; a null value keeps the layout's own.
 */
public class CardStyleInfo {
    private Float contentGravity;
    private Float iconWidth;
    private Float iconHeight;
    private Float textContentMarginStart;

    public Float getContentGravity() {
        return contentGravity;
    }

    public void setContentGravity(Float value) {
        contentGravity = value;
    }

    public Float getIconWidth() {
        return iconWidth;
    }

    public void setIconWidth(Float value) {
        iconWidth = value;
    }

    public Float getIconHeight() {
        return iconHeight;
    }

    public void setIconHeight(Float value) {
        iconHeight = value;
    }

    public Float getTextContentMarginStart() {
        return textContentMarginStart;
    }

    public void setTextContentMarginStart(Float value) {
        textContentMarginStart = value;
    }
}
