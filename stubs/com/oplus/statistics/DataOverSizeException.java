package com.oplus.statistics;

/*
 * Stand-in for the statistics SDK's error (vendor SDK, not served by a registry): an event's data
 * is larger than one record may hold. Unchecked: DfsTracking lets a retry's error reach its caller.
 */
public class DataOverSizeException extends RuntimeException {
    public DataOverSizeException(String message) {
        super(message);
    }
}
