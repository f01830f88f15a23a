/*
 * Shared singleton plus static getters returning an empty string as the default title and summary.
 */
package app.common;

public final class DefaultStrings {

    public static final DefaultStrings INSTANCE = new DefaultStrings();

    public static final String getDefaultTitle() {
        return "";
    }

    public static final String getDefaultSummary() {
        return "";
    }
}
