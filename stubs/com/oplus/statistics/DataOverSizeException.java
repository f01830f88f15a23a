package com.oplus.statistics;

/*
 * Stand-in for the statistics SDK's error (vendor SDK, not served by a registry): an event's data
 * is larger than one record may hold.
 */
public class DataOverSizeException extends Exception {
    public DataOverSizeException(String message) {
        super(message);
    }
}
