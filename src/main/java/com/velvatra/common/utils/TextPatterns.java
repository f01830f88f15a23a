/*
 * Detects emoji-like characters and characters that are unsafe in file names using two regex
 * patterns, each compiled lazily on first use and then cached in a static field. The static
 * initializer assembles the emoji regex in emojiRegexBuilder as alternatives joined by "|", mostly
 * bracketed classes or ranges. containsEmoji compiles that builder only once, so text appended to
 * it after the first call is not seen. Both checks return false for null or empty input and use
 * find, so a single matching character anywhere is enough.
 */
package com.velvatra.common.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Regex checks for emoji and for characters not allowed in file names.
 */
public abstract class TextPatterns {
    public static Pattern emojiPattern;
    public static Pattern illegalFileNamePattern;
    public static StringBuilder emojiRegexBuilder;

    static {
        StringBuilder sb = new StringBuilder("\u2b55|\u2b50|[\u2600-\u27ff]");
        emojiRegexBuilder = sb;

        sb.append("|[\ud83c\udc00-\ud83c\udfff]");
        emojiRegexBuilder.append("|[\ud83d\udc00-\ud83d\udfff]");
        emojiRegexBuilder.append("|[\ud83e\udd00-\ud83e\udfff]");
        emojiRegexBuilder.append("|[\u2600-\u27ff]");
        emojiRegexBuilder.append("|[\ue000-\uf8ff]");
        appendEmojiRegex(emojiRegexBuilder, "\u00ae");
        appendEmojiRegex(emojiRegexBuilder, "\u00a9");
        appendEmojiRegex(emojiRegexBuilder, "\u20e3");
        appendEmojiRegex(emojiRegexBuilder, "\u2122");
        appendEmojiRegex(emojiRegexBuilder, "\u2196-\u2199");
        appendEmojiRegex(emojiRegexBuilder, "\u23e9");
        appendEmojiRegex(emojiRegexBuilder, "\u23ea");
        appendEmojiRegex(emojiRegexBuilder, "\u23eb");
        appendEmojiRegex(emojiRegexBuilder, "\u23ec");
        appendEmojiRegex(emojiRegexBuilder, "\u231b");
        appendEmojiRegex(emojiRegexBuilder, "\u23f3");
        appendEmojiRegex(emojiRegexBuilder, "\u23f9");
        appendEmojiRegex(emojiRegexBuilder, "\u23f8");
        appendEmojiRegex(emojiRegexBuilder, "\u23fa");
        appendEmojiRegex(emojiRegexBuilder, "\u231a");
        appendEmojiRegex(emojiRegexBuilder, "\u23f0");
        appendEmojiRegex(emojiRegexBuilder, "\u2328");
        appendEmojiRegex(emojiRegexBuilder, "\u25aa");
        appendEmojiRegex(emojiRegexBuilder, "\u25b6");
        appendEmojiRegex(emojiRegexBuilder, "\u25c0");
        appendEmojiRegex(emojiRegexBuilder, "\u25fd");
        appendEmojiRegex(emojiRegexBuilder, "\u25fe");
        appendEmojiRegex(emojiRegexBuilder, "\u2b1b");
        appendEmojiRegex(emojiRegexBuilder, "\u2b1c");
        appendEmojiRegex(emojiRegexBuilder, "\u2b05-\u2b07");
        appendEmojiRegex(emojiRegexBuilder, "\u303d");
        appendEmojiRegex(emojiRegexBuilder, "\u3297");
        appendEmojiRegex(emojiRegexBuilder, "\u3299");
        appendEmojiRegex(emojiRegexBuilder, "\ufe0f");
        appendEmojiRegex(emojiRegexBuilder, "*\ufe0f\u20e3");
    }

    /**
     * Wraps str as "|[...]", so a multi-character argument matches any one of its characters and a
     * hyphen between two characters forms a range; a null builder is ignored.
     */
    public static void appendEmojiRegex(StringBuilder sb, String str) {
        if (sb == null) {
            return;
        }
        sb.append("|[");
        sb.append(str);
        sb.append("]");
    }

    public static boolean containsIllegalFileNameChars(CharSequence charSequence) {
        if (TextUtils.isEmpty(charSequence)) {
            return false;
        }
        if (illegalFileNamePattern == null) {
            // Matches a backslash, slash, asterisk, colon, question mark, angle bracket, pipe or
            // double quote; for example, "a:b.txt" returns true.
            illegalFileNamePattern = Pattern.compile(".*[\\\\/*:?<>|\"]+?.*");
        }
        return illegalFileNamePattern.matcher(charSequence).find();
    }

    public static boolean containsEmoji(CharSequence charSequence) {
        if (TextUtils.isEmpty(charSequence)) {
            return false;
        }
        if (emojiPattern == null) {
            // Reads the builder that the static initializer has already filled, since class
            // initialization finishes before any static method runs.
            emojiPattern = Pattern.compile(emojiRegexBuilder.toString());
        }
        return emojiPattern.matcher(charSequence).find();
    }
}
