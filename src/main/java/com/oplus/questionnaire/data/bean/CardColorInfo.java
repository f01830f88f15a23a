package com.oplus.questionnaire.data.bean;

/**
 * Card colours the host may set in CdpConfig; a null colour keeps the card's default.
 */
public class CardColorInfo {
    private Integer cardActionLightColor;
    private Integer cardActionDarkColor;
    private Integer cardIgnoreLightColor;
    private Integer cardIgnoreDarkColor;
    private Integer cardContentLightColor;
    private Integer cardContentDarkColor;
    private Integer cardBgLightColor;
    private Integer cardBgDarkColor;

    public Integer getCardActionLightColor() {
        return cardActionLightColor;
    }

    public void setCardActionLightColor(Integer color) {
        cardActionLightColor = color;
    }

    public Integer getCardActionDarkColor() {
        return cardActionDarkColor;
    }

    public void setCardActionDarkColor(Integer color) {
        cardActionDarkColor = color;
    }

    public Integer getCardIgnoreLightColor() {
        return cardIgnoreLightColor;
    }

    public void setCardIgnoreLightColor(Integer color) {
        cardIgnoreLightColor = color;
    }

    public Integer getCardIgnoreDarkColor() {
        return cardIgnoreDarkColor;
    }

    public void setCardIgnoreDarkColor(Integer color) {
        cardIgnoreDarkColor = color;
    }

    public Integer getCardContentLightColor() {
        return cardContentLightColor;
    }

    public void setCardContentLightColor(Integer color) {
        cardContentLightColor = color;
    }

    public Integer getCardContentDarkColor() {
        return cardContentDarkColor;
    }

    public void setCardContentDarkColor(Integer color) {
        cardContentDarkColor = color;
    }

    public Integer getCardBgLightColor() {
        return cardBgLightColor;
    }

    public void setCardBgLightColor(Integer color) {
        cardBgLightColor = color;
    }

    public Integer getCardBgDarkColor() {
        return cardBgDarkColor;
    }

    public void setCardBgDarkColor(Integer color) {
        cardBgDarkColor = color;
    }
}
