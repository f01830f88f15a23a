/*
 * Starts a StringBuilder holding the message so callers can chain appends.
 */
package com.oplus.onet;

public abstract class LogMessageBuilder {
    public static StringBuilder buildLogMessage(String message) {
        return new StringBuilder().append(message);
    }
}
