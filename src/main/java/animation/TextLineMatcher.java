/*
 * Stores a line of text with two offsets and tests whether another string matches that text,
 * ignoring case.
 */
package animation;

import strings.StringHelper;

public class TextLineMatcher {
    public final float offsetX;
    public final float offsetY;
    public final String text;

    public TextLineMatcher(String text, float offsetX, float offsetY) {
        this.text = text;
        this.offsetY = offsetY;
        this.offsetX = offsetX;
    }

    /**
     * E.g. text "Ab\r" matches "ab" through the second check after the first check fails; a null
     * argument returns false.
     */
    public boolean matches(String other) {
        if (this.text.equalsIgnoreCase(other)) {
            return true;
        }
        // A trailing carriage return is ignored when comparing
        if (StringHelper.endsWith(this.text, "\r")) {
            String value = this.text;
            if (value.substring(0, value.length() - 1).equalsIgnoreCase(other)) {
                return true;
            }
        }
        return false;
    }
}
