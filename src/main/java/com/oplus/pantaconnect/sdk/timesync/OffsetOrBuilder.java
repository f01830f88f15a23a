package com.oplus.pantaconnect.sdk.timesync;

import com.google.protobuf.MessageOrBuilder;

/** The fields {@link Offset} and its builder read. */
public interface OffsetOrBuilder extends MessageOrBuilder {

    long getWallTimeOffset();

    long getBootTimeOffset();

    long getRttTime();

    long getDeviation();
}
