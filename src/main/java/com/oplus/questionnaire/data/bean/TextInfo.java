package com.oplus.questionnaire.data.bean;

import java.util.Map;

/**
 * One text of a card or banner: its texts by locale ("zh-CN" → text), an optional colour string
 * and its role ("title", "desc", "btnClose", "btnJump").
 */
public class TextInfo {
    private Map<String, String> text;
    private String color;
    private String type;

    public Map<String, String> getText() {
        return text;
    }

    public void setText(Map<String, String> text) {
        this.text = text;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
