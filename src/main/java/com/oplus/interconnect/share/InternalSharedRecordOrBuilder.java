package com.oplus.interconnect.share;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * The read side of InternalSharedRecord.
 */
public interface InternalSharedRecordOrBuilder extends MessageLiteOrBuilder {
    String getType();

    String getContent();

    String getUri();

    ByteString getExtras();
}
