package com.oplus.interconnect.share;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

public final class InternalSharedData extends GeneratedMessageLite<InternalSharedData, InternalSharedData.Builder> implements InternalSharedDataOrBuilder {
    public static final int ISRESHARE_FIELD_NUMBER = 4;
    public static final int NAME_FIELD_NUMBER = 1;
    public static final int PACKAGENAMES_FIELD_NUMBER = 3;
    public static final int RECORDS_FIELD_NUMBER = 2;
    private static final InternalSharedData DEFAULT_INSTANCE;
    private static volatile Parser<InternalSharedData> PARSER = null;
    private boolean isReShare_;
    private String name_ = "";
    private Internal.ProtobufList<InternalSharedRecord> records_ = emptyProtobufList();
    private Internal.ProtobufList<String> packageNames_ = emptyProtobufList();

    private InternalSharedData() {
    }

    @Override // com.oplus.interconnect.share.InternalSharedDataOrBuilder
    public String getName() {
        return this.name_;
    }

    @Override // com.oplus.interconnect.share.InternalSharedDataOrBuilder
    public ByteString getNameBytes() {
        return ByteString.copyFromUtf8(this.name_);
    }

    private void setName(String value) {
        value.getClass();
        this.name_ = value;
    }

    private void clearName() {
        this.name_ = getDefaultInstance().getName();
    }

    private void setNameBytes(ByteString value) {
        AbstractMessageLite.checkByteStringIsUtf8(value);
        this.name_ = value.toStringUtf8();
    }

    @Override // com.oplus.interconnect.share.InternalSharedDataOrBuilder
    public List<InternalSharedRecord> getRecordsList() {
        return this.records_;
    }

    public List<? extends InternalSharedRecordOrBuilder> getRecordsOrBuilderList() {
        return this.records_;
    }

    @Override // com.oplus.interconnect.share.InternalSharedDataOrBuilder
    public int getRecordsCount() {
        return this.records_.size();
    }

    @Override // com.oplus.interconnect.share.InternalSharedDataOrBuilder
    public InternalSharedRecord getRecords(int index) {
        return this.records_.get(index);
    }

    public InternalSharedRecordOrBuilder getRecordsOrBuilder(int index) {
        return this.records_.get(index);
    }

    private void ensureRecordsIsMutable() {
        Internal.ProtobufList<InternalSharedRecord> tmp = this.records_;
        if (tmp.isModifiable()) {
            return;
        }
        this.records_ = GeneratedMessageLite.mutableCopy(tmp);
    }

    private void setRecords(int index, InternalSharedRecord value) {
        value.getClass();
        ensureRecordsIsMutable();
        this.records_.set(index, value);
    }

    private void addRecords(InternalSharedRecord value) {
        value.getClass();
        ensureRecordsIsMutable();
        this.records_.add(value);
    }

    private void addRecords(int index, InternalSharedRecord value) {
        value.getClass();
        ensureRecordsIsMutable();
        this.records_.add(index, value);
    }

    private void addAllRecords(Iterable<? extends InternalSharedRecord> values) {
        ensureRecordsIsMutable();
        AbstractMessageLite.addAll(values, this.records_);
    }

    private void clearRecords() {
        this.records_ = emptyProtobufList();
    }

    private void removeRecords(int index) {
        ensureRecordsIsMutable();
        this.records_.remove(index);
    }

    @Override // com.oplus.interconnect.share.InternalSharedDataOrBuilder
    public List<String> getPackageNamesList() {
        return this.packageNames_;
    }

    @Override // com.oplus.interconnect.share.InternalSharedDataOrBuilder
    public int getPackageNamesCount() {
        return this.packageNames_.size();
    }

    @Override // com.oplus.interconnect.share.InternalSharedDataOrBuilder
    public String getPackageNames(int index) {
        return this.packageNames_.get(index);
    }

    @Override // com.oplus.interconnect.share.InternalSharedDataOrBuilder
    public ByteString getPackageNamesBytes(int index) {
        return ByteString.copyFromUtf8(this.packageNames_.get(index));
    }

    private void ensurePackageNamesIsMutable() {
        Internal.ProtobufList<String> tmp = this.packageNames_;
        if (tmp.isModifiable()) {
            return;
        }
        this.packageNames_ = GeneratedMessageLite.mutableCopy(tmp);
    }

    private void setPackageNames(int index, String value) {
        value.getClass();
        ensurePackageNamesIsMutable();
        this.packageNames_.set(index, value);
    }

    private void addPackageNames(String value) {
        value.getClass();
        ensurePackageNamesIsMutable();
        this.packageNames_.add(value);
    }

    private void addAllPackageNames(Iterable<String> values) {
        ensurePackageNamesIsMutable();
        AbstractMessageLite.addAll(values, this.packageNames_);
    }

    private void clearPackageNames() {
        this.packageNames_ = emptyProtobufList();
    }

    private void addPackageNamesBytes(ByteString value) {
        AbstractMessageLite.checkByteStringIsUtf8(value);
        ensurePackageNamesIsMutable();
        this.packageNames_.add(value.toStringUtf8());
    }

    @Override // com.oplus.interconnect.share.InternalSharedDataOrBuilder
    public boolean getIsReShare() {
        return this.isReShare_;
    }

    private void setIsReShare(boolean value) {
        this.isReShare_ = value;
    }

    private void clearIsReShare() {
        this.isReShare_ = false;
    }

    public static InternalSharedData parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static InternalSharedData parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static InternalSharedData parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static InternalSharedData parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static InternalSharedData parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static InternalSharedData parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static InternalSharedData parseFrom(InputStream input) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static InternalSharedData parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static InternalSharedData parseDelimitedFrom(InputStream input) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static InternalSharedData parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static InternalSharedData parseFrom(CodedInputStream input) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static InternalSharedData parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static Builder newBuilder(InternalSharedData prototype) {
        return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static final class Builder extends GeneratedMessageLite.Builder<InternalSharedData, Builder> implements InternalSharedDataOrBuilder {
        private Builder() {
            super(InternalSharedData.DEFAULT_INSTANCE);
        }

        @Override // com.oplus.interconnect.share.InternalSharedDataOrBuilder
        public String getName() {
            return this.instance.getName();
        }

        @Override // com.oplus.interconnect.share.InternalSharedDataOrBuilder
        public ByteString getNameBytes() {
            return this.instance.getNameBytes();
        }

        public Builder setName(String value) {
            copyOnWrite();
            this.instance.setName(value);
            return this;
        }

        public Builder clearName() {
            copyOnWrite();
            this.instance.clearName();
            return this;
        }

        public Builder setNameBytes(ByteString value) {
            copyOnWrite();
            this.instance.setNameBytes(value);
            return this;
        }

        @Override // com.oplus.interconnect.share.InternalSharedDataOrBuilder
        public List<InternalSharedRecord> getRecordsList() {
            return Collections.unmodifiableList(this.instance.getRecordsList());
        }

        @Override // com.oplus.interconnect.share.InternalSharedDataOrBuilder
        public int getRecordsCount() {
            return this.instance.getRecordsCount();
        }

        @Override // com.oplus.interconnect.share.InternalSharedDataOrBuilder
        public InternalSharedRecord getRecords(int index) {
            return this.instance.getRecords(index);
        }

        public Builder setRecords(int index, InternalSharedRecord value) {
            copyOnWrite();
            this.instance.setRecords(index, value);
            return this;
        }

        public Builder setRecords(int index, InternalSharedRecord.Builder builderForValue) {
            copyOnWrite();
            this.instance.setRecords(index, builderForValue.build());
            return this;
        }

        public Builder addRecords(InternalSharedRecord value) {
            copyOnWrite();
            this.instance.addRecords(value);
            return this;
        }

        public Builder addRecords(int index, InternalSharedRecord value) {
            copyOnWrite();
            this.instance.addRecords(index, value);
            return this;
        }

        public Builder addRecords(InternalSharedRecord.Builder builderForValue) {
            copyOnWrite();
            this.instance.addRecords(builderForValue.build());
            return this;
        }

        public Builder addRecords(int index, InternalSharedRecord.Builder builderForValue) {
            copyOnWrite();
            this.instance.addRecords(index, builderForValue.build());
            return this;
        }

        public Builder addAllRecords(Iterable<? extends InternalSharedRecord> values) {
            copyOnWrite();
            this.instance.addAllRecords(values);
            return this;
        }

        public Builder clearRecords() {
            copyOnWrite();
            this.instance.clearRecords();
            return this;
        }

        public Builder removeRecords(int index) {
            copyOnWrite();
            this.instance.removeRecords(index);
            return this;
        }

        @Override // com.oplus.interconnect.share.InternalSharedDataOrBuilder
        public List<String> getPackageNamesList() {
            return Collections.unmodifiableList(this.instance.getPackageNamesList());
        }

        @Override // com.oplus.interconnect.share.InternalSharedDataOrBuilder
        public int getPackageNamesCount() {
            return this.instance.getPackageNamesCount();
        }

        @Override // com.oplus.interconnect.share.InternalSharedDataOrBuilder
        public String getPackageNames(int index) {
            return this.instance.getPackageNames(index);
        }

        @Override // com.oplus.interconnect.share.InternalSharedDataOrBuilder
        public ByteString getPackageNamesBytes(int index) {
            return this.instance.getPackageNamesBytes(index);
        }

        public Builder setPackageNames(int index, String value) {
            copyOnWrite();
            this.instance.setPackageNames(index, value);
            return this;
        }

        public Builder addPackageNames(String value) {
            copyOnWrite();
            this.instance.addPackageNames(value);
            return this;
        }

        public Builder addAllPackageNames(Iterable<String> values) {
            copyOnWrite();
            this.instance.addAllPackageNames(values);
            return this;
        }

        public Builder clearPackageNames() {
            copyOnWrite();
            this.instance.clearPackageNames();
            return this;
        }

        public Builder addPackageNamesBytes(ByteString value) {
            copyOnWrite();
            this.instance.addPackageNamesBytes(value);
            return this;
        }

        @Override // com.oplus.interconnect.share.InternalSharedDataOrBuilder
        public boolean getIsReShare() {
            return this.instance.getIsReShare();
        }

        public Builder setIsReShare(boolean value) {
            copyOnWrite();
            this.instance.setIsReShare(value);
            return this;
        }

        public Builder clearIsReShare() {
            copyOnWrite();
            this.instance.clearIsReShare();
            return this;
        }
    }

    @Override // com.google.protobuf.GeneratedMessageLite
    public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new InternalSharedData();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                Object[] objects = {"name_", "records_", InternalSharedRecord.class, "packageNames_", "isReShare_"};
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\0\u0004\0\0\u0001\u0004\u0004\0\u0002\0\u0001\u0208\u0002\u001b\u0003\u021a\u0004\u0007", objects);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<InternalSharedData> tmp = PARSER;
                if (tmp == null) {
                    synchronized (InternalSharedData.class) {
                        tmp = PARSER;
                        if (tmp == null) {
                            tmp = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            PARSER = tmp;
                        }
                    }
                    return tmp;
                }
                return tmp;
            case GET_MEMOIZED_IS_INITIALIZED:
                return (byte) 1;
            default:
                throw null;
        }
    }

    static {
        InternalSharedData defaultInstance = new InternalSharedData();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(InternalSharedData.class, defaultInstance);
    }

    public static InternalSharedData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<InternalSharedData> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
