package com.oplus.interconnect.share;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

import java.util.List;

/**
 * The read side of InternalSharedData, shared by the message and its builder.
 */
public interface InternalSharedDataOrBuilder extends MessageLiteOrBuilder {
    String getName();

    ByteString getNameBytes();

    List<InternalSharedRecord> getRecordsList();

    int getRecordsCount();

    InternalSharedRecord getRecords(int index);

    List<String> getPackageNamesList();

    int getPackageNamesCount();

    String getPackageNames(int index);

    ByteString getPackageNamesBytes(int index);

    boolean getIsReShare();
}
