package onet.devicemanagement;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MapEntry;
import com.google.protobuf.MapField;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.RepeatedFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;
import com.google.protobuf.WireFormat;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class DeviceInfoOuterClass {

    public static Descriptors.FileDescriptor fileDescriptor;
    public static final Descriptors.Descriptor deviceInfoDescriptor;
    public static final GeneratedMessageV3.FieldAccessorTable deviceInfoFieldAccessorTable;
    public static final Descriptors.Descriptor metadataEntryDescriptor;
    public static final GeneratedMessageV3.FieldAccessorTable metadataEntryFieldAccessorTable;
    public static final Descriptors.Descriptor specEntryDescriptor;
    public static final GeneratedMessageV3.FieldAccessorTable specEntryFieldAccessorTable;
    public static final Descriptors.Descriptor statusEntryDescriptor;
    public static final GeneratedMessageV3.FieldAccessorTable statusEntryFieldAccessorTable;
    public static final Descriptors.Descriptor deviceInfosDescriptor;
    public static final GeneratedMessageV3.FieldAccessorTable deviceInfosFieldAccessorTable;

    static {
        String[] descr = new String[]{"\n\u0010deviceInfo.proto\u0012\u0015onet.devicemanagement\"\u00f5\u0002\n\nDeviceInfo\u0012\u000f\n\u0007version\u0018\u0001 \u0001(\t\u0012\f\n\u0004kind\u0018\u0002 \u0001(\t\u0012A\n\bmetadata\u0018\u0003 \u0003(\u000b2/.onet.devicemanagement.DeviceInfo.MetadataEntry\u00129\n\u0004spec\u0018\u0004 \u0003(\u000b2+.onet.devicemanagement.DeviceInfo.SpecEntry\u0012=\n\u0006status\u0018\u0005 \u0003(\u000b2-.onet.devicemanagement.DeviceInfo.StatusEntry\u001a/\n\rMetadataEntry\u0012\u000b\n\u0003key\u0018\u0001 \u0001(\t\u0012\r\n\u0005value\u0018\u0002 \u0001(\t:\u00028\u0001\u001a+\n\tSpecEntry\u0012\u000b\n\u0003key\u0018\u0001 \u0001(\t\u0012\r\n\u0005value\u0018\u0002 \u0001(\t:\u00028\u0001\u001a-\n\u000bStatusEntry\u0012\u000b\n\u0003key\u0018\u0001 \u0001(\t\u0012\r\n\u0005value\u0018\u0002 \u0001(\t:\u00028\u0001\"?\n\u000bDeviceInfos\u00120\n\u0005infos\u0018\u0001 \u0003(\u000b2!.onet.devicemanagement.DeviceInfob\u0006proto3"};
        fileDescriptor = Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descr, new Descriptors.FileDescriptor[0]);
        deviceInfoDescriptor = getFileDescriptor().getMessageTypes().get(0);
        deviceInfoFieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(deviceInfoDescriptor, new String[]{"Version", "Kind", "Metadata", "Spec", "Status"});
        metadataEntryDescriptor = deviceInfoDescriptor.getNestedTypes().get(0);
        metadataEntryFieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(metadataEntryDescriptor, new String[]{"Key", "Value"});
        specEntryDescriptor = deviceInfoDescriptor.getNestedTypes().get(1);
        specEntryFieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(specEntryDescriptor, new String[]{"Key", "Value"});
        statusEntryDescriptor = deviceInfoDescriptor.getNestedTypes().get(2);
        statusEntryFieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(statusEntryDescriptor, new String[]{"Key", "Value"});
        deviceInfosDescriptor = getFileDescriptor().getMessageTypes().get(1);
        deviceInfosFieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(deviceInfosDescriptor, new String[]{"Infos"});
    }

    public static Descriptors.Descriptor getDeviceInfoDescriptor() {
        return deviceInfoDescriptor;
    }

    public static GeneratedMessageV3.FieldAccessorTable getDeviceInfoFieldAccessorTable() {
        return deviceInfoFieldAccessorTable;
    }

    public static Descriptors.Descriptor getMetadataEntryDescriptor() {
        return metadataEntryDescriptor;
    }

    public static Descriptors.Descriptor getDeviceInfosDescriptor() {
        return deviceInfosDescriptor;
    }

    public static GeneratedMessageV3.FieldAccessorTable getDeviceInfosFieldAccessorTable() {
        return deviceInfosFieldAccessorTable;
    }

    public static Descriptors.Descriptor getSpecEntryDescriptor() {
        return specEntryDescriptor;
    }

    public static Descriptors.Descriptor getStatusEntryDescriptor() {
        return statusEntryDescriptor;
    }

    public static Descriptors.FileDescriptor getFileDescriptor() {
        return fileDescriptor;
    }

    public interface DeviceInfoOrBuilder extends MessageOrBuilder {
    }

    public static final class DeviceInfos extends GeneratedMessageV3 implements MessageOrBuilder {
        public static final int INFOS_FIELD_NUMBER = 1;
        private static final long serialVersionUID = 0L;
        private static final DeviceInfos DEFAULT_INSTANCE = new DeviceInfos();
        private static final Parser<DeviceInfos> PARSER = new AbstractParser<DeviceInfos>() {
            public DeviceInfos parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new DeviceInfos(input, extensionRegistry);
            }
        };
        private List<DeviceInfo> infos_;
        private byte memoizedIsInitialized;

        private DeviceInfos(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
            this.memoizedIsInitialized = -1;
        }

        private DeviceInfos() {
            this.memoizedIsInitialized = -1;
            this.infos_ = Collections.emptyList();
        }

        private DeviceInfos(CodedInputStream input, ExtensionRegistryLite extensionRegistry) {
            this();
            extensionRegistry.getClass();
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();

            try {
                int mutable_bitField0_ = 0;
                boolean done = false;

                try {
                    while(!done) {
                        int tag = input.readTag();
                        switch(tag) {
                            case 0:
                                done = true;
                                continue;
                            case 10:
                                if ((mutable_bitField0_ & 1) == 0) {
                                    this.infos_ = new ArrayList<>();
                                    mutable_bitField0_ |= 1;
                                }

                                this.infos_.add(input.readMessage(DeviceInfo.parser(), extensionRegistry));
                                continue;
                            default:
                                if (this.parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                                    continue;
                                }

                                done = true;
                                continue;
                        }
                    }
                } catch (InvalidProtocolBufferException e) {
                    throw e.setUnfinishedMessage(this);
                } catch (IOException e) {
                    throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
                } finally {
                    if ((mutable_bitField0_ & 1) != 0) {
                        this.infos_ = Collections.unmodifiableList(this.infos_);
                    }

                    this.unknownFields = unknownFields.build();
                    this.makeExtensionsImmutable();
                }
            } catch (Throwable e) {
                throw rethrow(e);
            }
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return DeviceInfoOuterClass.getDeviceInfosDescriptor();
        }

        public static DeviceInfos getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<DeviceInfos> parser() {
            return PARSER;
        }

        public static DeviceInfos parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static DeviceInfos parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static DeviceInfos parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static DeviceInfos parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static DeviceInfos parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static DeviceInfos parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static DeviceInfos parseFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static DeviceInfos parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static DeviceInfos parseDelimitedFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }

        public static DeviceInfos parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static DeviceInfos parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static DeviceInfos parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static DeviceInfos.DeviceInfosBuilder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static DeviceInfos.DeviceInfosBuilder newBuilder(DeviceInfos prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFromInfos(prototype);
        }

        public DeviceInfos.DeviceInfosBuilder newBuilderForType() {
            return newBuilder();
        }

        public DeviceInfos.DeviceInfosBuilder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            return new DeviceInfos.DeviceInfosBuilder(parent);
        }

        public DeviceInfos getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        public FieldAccessorTable internalGetFieldAccessorTable() {
            return DeviceInfoOuterClass.getDeviceInfosFieldAccessorTable().ensureFieldAccessorsInitialized(DeviceInfos.class, DeviceInfos.DeviceInfosBuilder.class);
        }

        public Parser<DeviceInfos> getParserForType() {
            return PARSER;
        }

        public DeviceInfos.DeviceInfosBuilder toBuilder() {
            return this == DEFAULT_INSTANCE ? new DeviceInfos.DeviceInfosBuilder() : (new DeviceInfos.DeviceInfosBuilder()).mergeFromInfos(this);
        }

        public List<DeviceInfo> getInfosList() {
            return this.infos_;
        }

        public List<? extends DeviceInfoOrBuilder> getInfosOrBuilderList() {
            return this.infos_;
        }

        public int getInfosCount() {
            return this.infos_.size();
        }

        public DeviceInfo getInfos(int index) {
            return this.infos_.get(index);
        }

        public DeviceInfoOrBuilder getInfosOrBuilder(int index) {
            return this.infos_.get(index);
        }

        public void writeTo(CodedOutputStream output) throws IOException {
            for(int i = 0; i < this.infos_.size(); ++i) {
                output.writeMessage(1, this.infos_.get(i));
            }

            this.unknownFields.writeTo(output);
        }

        public int getSerializedSize() {
            int size = this.memoizedSize;
            if (size != -1) {
                return size;
            } else {
                size = 0;

                for(int i = 0; i < this.infos_.size(); ++i) {
                    size += CodedOutputStream.computeMessageSize(1, this.infos_.get(i));
                }

                size += this.unknownFields.getSerializedSize();
                this.memoizedSize = size;
                return size;
            }
        }

        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            } else if (!(obj instanceof DeviceInfos)) {
                return super.equals(obj);
            } else {
                DeviceInfos other = (DeviceInfos)obj;
                if (!this.getInfosList().equals(other.getInfosList())) {
                    return false;
                } else {
                    return this.unknownFields.equals(other.unknownFields);
                }
            }
        }

        public int hashCode() {
            if (this.memoizedHashCode != 0) {
                return this.memoizedHashCode;
            } else {
                int hash = 779 + getDescriptor().hashCode();
                if (this.getInfosCount() > 0) {
                    hash = 37 * hash + 1;
                    hash = 53 * hash + this.getInfosList().hashCode();
                }

                hash = 29 * hash + this.unknownFields.hashCode();
                this.memoizedHashCode = hash;
                return hash;
            }
        }

        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        // Rethrows a checked exception without declaring it.
        private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
            throw (T) e;
        }

        public final boolean isInitialized() {
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized == 1) {
                return true;
            } else if (isInitialized == 0) {
                return false;
            } else {
                this.memoizedIsInitialized = 1;
                return true;
            }
        }

        public Object newInstance(UnusedPrivateParameter unused) {
            return new DeviceInfos();
        }

        public static final class DeviceInfosBuilder extends GeneratedMessageV3.Builder<DeviceInfosBuilder> implements MessageOrBuilder {
            public int bitField0;
            public List<DeviceInfo> infos_;
            public RepeatedFieldBuilderV3<DeviceInfo, DeviceInfo.DeviceInfoBuilder, DeviceInfoOrBuilder> infosBuilder_;

            private void maybeForceBuilderInitialization() {
                if (GeneratedMessageV3.alwaysUseFieldBuilders) {
                    this.getInfosFieldBuilder();
                }

            }

            public FieldAccessorTable internalGetFieldAccessorTable() {
                return DeviceInfoOuterClass.getDeviceInfosFieldAccessorTable().ensureFieldAccessorsInitialized(DeviceInfos.class, DeviceInfos.DeviceInfosBuilder.class);
            }

            public DeviceInfos.DeviceInfosBuilder clear() {
                super.clear();
                if (this.infosBuilder_ == null) {
                    this.infos_ = Collections.emptyList();
                    this.bitField0 &= -2;
                } else {
                    this.infosBuilder_.clear();
                }

                return this;
            }

            public Descriptors.Descriptor getDescriptorForType() {
                return DeviceInfoOuterClass.getDeviceInfosDescriptor();
            }

            public DeviceInfos getDefaultInstanceForType() {
                return DeviceInfos.getDefaultInstance();
            }

            public DeviceInfos build() {
                DeviceInfos result = this.buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                } else {
                    return result;
                }
            }

            public DeviceInfos buildPartial() {
                DeviceInfos result = new DeviceInfos(this);
                int from_bitField0_ = this.bitField0;
                if (this.infosBuilder_ == null) {
                    if ((from_bitField0_ & 1) != 0) {
                        this.infos_ = Collections.unmodifiableList(this.infos_);
                        this.bitField0 &= -2;
                    }

                    result.infos_ = this.infos_;
                } else {
                    result.infos_ = this.infosBuilder_.build();
                }

                this.onBuilt();
                return result;
            }

            public DeviceInfos.DeviceInfosBuilder clone() {
                return super.clone();
            }

            public DeviceInfos.DeviceInfosBuilder setField(Descriptors.FieldDescriptor field, Object value) {
                return super.setField(field, value);
            }

            public DeviceInfos.DeviceInfosBuilder clearField(Descriptors.FieldDescriptor field) {
                return super.clearField(field);
            }

            public DeviceInfos.DeviceInfosBuilder clearOneof(Descriptors.OneofDescriptor oneof) {
                return super.clearOneof(oneof);
            }

            public DeviceInfos.DeviceInfosBuilder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
                return super.setRepeatedField(field, index, value);
            }

            public DeviceInfos.DeviceInfosBuilder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                return super.addRepeatedField(field, value);
            }

            public DeviceInfos.DeviceInfosBuilder mergeFrom(Message other) {
                if (other instanceof DeviceInfos) {
                    return this.mergeFromInfos((DeviceInfos)other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            public final void ensureInfosIsMutable() {
                if ((this.bitField0 & 1) == 0) {
                    this.infos_ = new ArrayList<>(this.infos_);
                    this.bitField0 |= 1;
                }

            }

            public final RepeatedFieldBuilderV3<DeviceInfo, DeviceInfo.DeviceInfoBuilder, DeviceInfoOrBuilder> getInfosFieldBuilder() {
                if (this.infosBuilder_ == null) {
                    this.infosBuilder_ = new RepeatedFieldBuilderV3<>(this.infos_, (this.bitField0 & 1) != 0, this.getParentForChildren(), this.isClean());
                    this.infos_ = null;
                }

                return this.infosBuilder_;
            }

            public final DeviceInfos.DeviceInfosBuilder setUnknownFields(UnknownFieldSet unknownFields) {
                return super.setUnknownFields(unknownFields);
            }

            public final DeviceInfos.DeviceInfosBuilder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return super.mergeUnknownFields(unknownFields);
            }

            public final boolean isInitialized() {
                return true;
            }

            // Rethrows a checked exception without declaring it.
            private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
                throw (T) e;
            }

            public DeviceInfos.DeviceInfosBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                try {
                    DeviceInfos parsedMessage = null;

                    try {
                        parsedMessage = DeviceInfos.PARSER.parsePartialFrom(input, extensionRegistry);
                    } catch (InvalidProtocolBufferException e) {
                        parsedMessage = (DeviceInfos)e.getUnfinishedMessage();
                        throw e.unwrapIOException();
                    } finally {
                        if (parsedMessage != null) {
                            this.mergeFromInfos(parsedMessage);
                        }

                    }

                    return this;
                } catch (Throwable e) {
                    throw rethrow(e);
                }
            }

            public DeviceInfosBuilder() {
                this.infos_ = Collections.emptyList();
                this.maybeForceBuilderInitialization();
            }

            public DeviceInfos.DeviceInfosBuilder mergeFromInfos(DeviceInfos other) {
                if (other == DeviceInfos.getDefaultInstance()) {
                    return this;
                } else {
                    if (this.infosBuilder_ == null) {
                        if (!other.infos_.isEmpty()) {
                            if (this.infos_.isEmpty()) {
                                this.infos_ = other.infos_;
                                this.bitField0 &= -2;
                            } else {
                                this.ensureInfosIsMutable();
                                this.infos_.addAll(other.infos_);
                            }

                            this.onChanged();
                        }
                    } else if (!other.infos_.isEmpty()) {
                        if (this.infosBuilder_.isEmpty()) {
                            this.infosBuilder_.dispose();
                            this.infosBuilder_ = null;
                            this.infos_ = other.infos_;
                            this.bitField0 &= -2;
                            this.infosBuilder_ = GeneratedMessageV3.alwaysUseFieldBuilders ? this.getInfosFieldBuilder() : null;
                        } else {
                            this.infosBuilder_.addAllMessages(other.infos_);
                        }
                    }

                    this.mergeUnknownFields(other.unknownFields);
                    this.onChanged();
                    return this;
                }
            }

            public DeviceInfosBuilder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                this.infos_ = Collections.emptyList();
                this.maybeForceBuilderInitialization();
            }
        }
    }

    public static final class DeviceInfo extends GeneratedMessageV3 implements DeviceInfoOrBuilder {
        public static final int VERSION_FIELD_NUMBER = 1;
        public static final int KIND_FIELD_NUMBER = 2;
        public static final int METADATA_FIELD_NUMBER = 3;
        public static final int SPEC_FIELD_NUMBER = 4;
        public static final int STATUS_FIELD_NUMBER = 5;
        private static final long serialVersionUID = 0L;
        private static final DeviceInfo DEFAULT_INSTANCE = new DeviceInfo();
        private static final Parser<DeviceInfo> PARSER = new AbstractParser<DeviceInfo>() {
            public DeviceInfo parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new DeviceInfo(input, extensionRegistry);
            }
        };
        private byte memoizedIsInitialized;
        private volatile Object version_;
        private volatile Object kind_;
        private MapField<String, String> metadata_;
        private MapField<String, String> spec_;
        private MapField<String, String> status_;

        private DeviceInfo(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
            this.memoizedIsInitialized = -1;
        }

        private DeviceInfo() {
            this.memoizedIsInitialized = -1;
            this.version_ = "";
            this.kind_ = "";
        }

        private DeviceInfo(CodedInputStream input, ExtensionRegistryLite extensionRegistry) {
            this();
            extensionRegistry.getClass();
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();

            try {
                int mutable_bitField0_ = 0;
                boolean done = false;

                try {
                    while(!done) {
                        int tag = input.readTag();
                        MapEntry metadata;
                        switch(tag) {
                            case 0:
                                done = true;
                                continue;
                            case 10:
                                this.version_ = input.readStringRequireUtf8();
                                continue;
                            case 18:
                                this.kind_ = input.readStringRequireUtf8();
                                continue;
                            case 26:
                                if ((mutable_bitField0_ & 1) == 0) {
                                    this.metadata_ = MapField.newMapField(DeviceInfo.MetadataDefaultEntryHolder.defaultEntry);
                                    mutable_bitField0_ |= 1;
                                }

                                metadata = input.readMessage(DeviceInfo.MetadataDefaultEntryHolder.defaultEntry.getParserForType(), extensionRegistry);
                                this.metadata_.getMutableMap().put((String)metadata.getKey(), (String)metadata.getValue());
                                continue;
                            case 34:
                                if ((mutable_bitField0_ & 2) == 0) {
                                    this.spec_ = MapField.newMapField(DeviceInfo.SpecDefaultEntryHolder.defaultEntry);
                                    mutable_bitField0_ |= 2;
                                }

                                metadata = input.readMessage(DeviceInfo.SpecDefaultEntryHolder.defaultEntry.getParserForType(), extensionRegistry);
                                this.spec_.getMutableMap().put((String)metadata.getKey(), (String)metadata.getValue());
                                continue;
                            case 42:
                                if ((mutable_bitField0_ & 4) == 0) {
                                    this.status_ = MapField.newMapField(DeviceInfo.StatusDefaultEntryHolder.defaultEntry);
                                    mutable_bitField0_ |= 4;
                                }

                                metadata = input.readMessage(DeviceInfo.StatusDefaultEntryHolder.defaultEntry.getParserForType(), extensionRegistry);
                                this.status_.getMutableMap().put((String)metadata.getKey(), (String)metadata.getValue());
                                continue;
                            default:
                                if (this.parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                                    continue;
                                }

                                done = true;
                                continue;
                        }
                    }
                } catch (InvalidProtocolBufferException e) {
                    throw e.setUnfinishedMessage(this);
                } catch (IOException e) {
                    throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
                } finally {
                    this.unknownFields = unknownFields.build();
                    this.makeExtensionsImmutable();
                }
            } catch (Throwable e) {
                throw rethrow(e);
            }
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return DeviceInfoOuterClass.getDeviceInfoDescriptor();
        }

        public static DeviceInfo getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<DeviceInfo> parser() {
            return PARSER;
        }

        public static DeviceInfo parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static DeviceInfo parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static DeviceInfo parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static DeviceInfo parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static DeviceInfo parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static DeviceInfo parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static DeviceInfo parseFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static DeviceInfo parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static DeviceInfo parseDelimitedFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }

        public static DeviceInfo parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static DeviceInfo parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static DeviceInfo parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static DeviceInfo.DeviceInfoBuilder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static DeviceInfo.DeviceInfoBuilder newBuilder(DeviceInfo prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFromInfo(prototype);
        }

        public DeviceInfo.DeviceInfoBuilder newBuilderForType() {
            return newBuilder();
        }

        public DeviceInfo.DeviceInfoBuilder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            return new DeviceInfo.DeviceInfoBuilder(parent);
        }

        public DeviceInfo getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        public DeviceInfo.DeviceInfoBuilder toBuilder() {
            return this == DEFAULT_INSTANCE ? new DeviceInfo.DeviceInfoBuilder() : (new DeviceInfo.DeviceInfoBuilder()).mergeFromInfo(this);
        }

        private MapField<String, String> internalGetMetadata() {
            return this.metadata_ == null ? MapField.emptyMapField(DeviceInfo.MetadataDefaultEntryHolder.defaultEntry) : this.metadata_;
        }

        private MapField<String, String> internalGetSpec() {
            return this.spec_ == null ? MapField.emptyMapField(DeviceInfo.SpecDefaultEntryHolder.defaultEntry) : this.spec_;
        }

        private MapField<String, String> internalGetStatus() {
            return this.status_ == null ? MapField.emptyMapField(DeviceInfo.StatusDefaultEntryHolder.defaultEntry) : this.status_;
        }

        public MapField internalGetMapField(int number) {
            switch(number) {
                case 3:
                    return this.internalGetMetadata();
                case 4:
                    return this.internalGetSpec();
                case 5:
                    return this.internalGetStatus();
                default:
                    throw new RuntimeException("Invalid map field number: " + number);
            }
        }

        public FieldAccessorTable internalGetFieldAccessorTable() {
            return DeviceInfoOuterClass.getDeviceInfoFieldAccessorTable().ensureFieldAccessorsInitialized(DeviceInfo.class, DeviceInfo.DeviceInfoBuilder.class);
        }

        public Parser<DeviceInfo> getParserForType() {
            return PARSER;
        }

        public String getVersion() {
            Object ref = this.version_;
            if (ref instanceof String) {
                return (String)ref;
            } else {
                ByteString bs = (ByteString)ref;
                String s = bs.toStringUtf8();
                this.version_ = s;
                return s;
            }
        }

        public ByteString getVersionBytes() {
            Object ref = this.version_;
            if (ref instanceof String) {
                String s = (String)ref;
                ByteString b = ByteString.copyFromUtf8(s);
                this.version_ = b;
                return b;
            } else {
                return (ByteString)ref;
            }
        }

        public String getKind() {
            Object ref = this.kind_;
            if (ref instanceof String) {
                return (String)ref;
            } else {
                ByteString bs = (ByteString)ref;
                String s = bs.toStringUtf8();
                this.kind_ = s;
                return s;
            }
        }

        public ByteString getKindBytes() {
            Object ref = this.kind_;
            if (ref instanceof String) {
                String s = (String)ref;
                ByteString b = ByteString.copyFromUtf8(s);
                this.kind_ = b;
                return b;
            } else {
                return (ByteString)ref;
            }
        }

        public int getMetadataCount() {
            return this.internalGetMetadata().getMap().size();
        }

        public boolean containsMetadata(String key) {
            key.getClass();
            return this.internalGetMetadata().getMap().containsKey(key);
        }

        @Deprecated
        public Map<String, String> getMetadata() {
            return this.getMetadataMap();
        }

        public Map<String, String> getMetadataMap() {
            return this.internalGetMetadata().getMap();
        }

        public String getMetadataOrDefault(String key, String defaultValue) {
            key.getClass();
            Map<String, String> map = this.internalGetMetadata().getMap();
            return map.containsKey(key) ? map.get(key) : defaultValue;
        }

        public String getMetadataOrThrow(String key) {
            key.getClass();
            Map<String, String> map = this.internalGetMetadata().getMap();
            if (!map.containsKey(key)) {
                throw new IllegalArgumentException();
            } else {
                return map.get(key);
            }
        }

        public int getSpecCount() {
            return this.internalGetSpec().getMap().size();
        }

        public boolean containsSpec(String key) {
            key.getClass();
            return this.internalGetSpec().getMap().containsKey(key);
        }

        @Deprecated
        public Map<String, String> getSpec() {
            return this.getSpecMap();
        }

        public Map<String, String> getSpecMap() {
            return this.internalGetSpec().getMap();
        }

        public String getSpecOrDefault(String key, String defaultValue) {
            key.getClass();
            Map<String, String> map = this.internalGetSpec().getMap();
            return map.containsKey(key) ? map.get(key) : defaultValue;
        }

        public String getSpecOrThrow(String key) {
            key.getClass();
            Map<String, String> map = this.internalGetSpec().getMap();
            if (!map.containsKey(key)) {
                throw new IllegalArgumentException();
            } else {
                return map.get(key);
            }
        }

        public int getStatusCount() {
            return this.internalGetStatus().getMap().size();
        }

        public boolean containsStatus(String key) {
            key.getClass();
            return this.internalGetStatus().getMap().containsKey(key);
        }

        @Deprecated
        public Map<String, String> getStatus() {
            return this.getStatusMap();
        }

        public Map<String, String> getStatusMap() {
            return this.internalGetStatus().getMap();
        }

        public String getStatusOrDefault(String key, String defaultValue) {
            key.getClass();
            Map<String, String> map = this.internalGetStatus().getMap();
            return map.containsKey(key) ? map.get(key) : defaultValue;
        }

        public String getStatusOrThrow(String key) {
            key.getClass();
            Map<String, String> map = this.internalGetStatus().getMap();
            if (!map.containsKey(key)) {
                throw new IllegalArgumentException();
            } else {
                return map.get(key);
            }
        }

        public void writeTo(CodedOutputStream output) throws IOException {
            if (!this.getVersionBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 1, this.version_);
            }

            if (!this.getKindBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 2, this.kind_);
            }

            GeneratedMessageV3.serializeStringMapTo(output, this.internalGetMetadata(), DeviceInfo.MetadataDefaultEntryHolder.defaultEntry, 3);
            GeneratedMessageV3.serializeStringMapTo(output, this.internalGetSpec(), DeviceInfo.SpecDefaultEntryHolder.defaultEntry, 4);
            GeneratedMessageV3.serializeStringMapTo(output, this.internalGetStatus(), DeviceInfo.StatusDefaultEntryHolder.defaultEntry, 5);
            this.unknownFields.writeTo(output);
        }

        public int getSerializedSize() {
            int size = this.memoizedSize;
            if (size != -1) {
                return size;
            } else {
                size = 0;
                if (!this.getVersionBytes().isEmpty()) {
                    size += GeneratedMessageV3.computeStringSize(1, this.version_);
                }

                if (!this.getKindBytes().isEmpty()) {
                    size += GeneratedMessageV3.computeStringSize(2, this.kind_);
                }

                for (Map.Entry<String, String> entry : this.internalGetMetadata().getMap().entrySet()) {
                    MapEntry<String, String> metadata__ = MetadataDefaultEntryHolder.defaultEntry.newBuilderForType()
                            .setKey(entry.getKey())
                            .setValue(entry.getValue())
                            .build();
                    size += CodedOutputStream.computeMessageSize(3, metadata__);
                }

                for (Map.Entry<String, String> entry : this.internalGetSpec().getMap().entrySet()) {
                    MapEntry<String, String> spec__ = SpecDefaultEntryHolder.defaultEntry.newBuilderForType()
                            .setKey(entry.getKey())
                            .setValue(entry.getValue())
                            .build();
                    size += CodedOutputStream.computeMessageSize(4, spec__);
                }

                for (Map.Entry<String, String> entry : this.internalGetStatus().getMap().entrySet()) {
                    MapEntry<String, String> status__ = StatusDefaultEntryHolder.defaultEntry.newBuilderForType()
                            .setKey(entry.getKey())
                            .setValue(entry.getValue())
                            .build();
                    size += CodedOutputStream.computeMessageSize(5, status__);
                }

                size += this.unknownFields.getSerializedSize();
                this.memoizedSize = size;
                return size;
            }
        }

        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            } else if (!(obj instanceof DeviceInfo)) {
                return super.equals(obj);
            } else {
                boolean matches;
                compare: {
                    DeviceInfo other = (DeviceInfo)obj;
                    if (!this.getVersion().equals(other.getVersion())) {
                        matches = false;
                    } else if (!this.getKind().equals(other.getKind())) {
                        matches = false;
                    } else if (!this.internalGetMetadata().equals(other.internalGetMetadata())) {
                        matches = false;
                    } else if (!this.internalGetSpec().equals(other.internalGetSpec())) {
                        matches = false;
                    } else if (!this.internalGetStatus().equals(other.internalGetStatus())) {
                        matches = false;
                    } else {
                        if (this.unknownFields.equals(other.unknownFields)) {
                            matches = true;
                            break compare;
                        }

                        matches = false;
                    }
                }

                return matches;
            }
        }

        public int hashCode() {
            if (this.memoizedHashCode != 0) {
                return this.memoizedHashCode;
            } else {
                int hash = 779 + getDescriptor().hashCode();
                hash = 37 * hash + 1;
                hash = 53 * hash + this.getVersion().hashCode();
                hash = 37 * hash + 2;
                hash = 53 * hash + this.getKind().hashCode();
                if (!this.internalGetMetadata().getMap().isEmpty()) {
                    hash = 37 * hash + 3;
                    hash = 53 * hash + this.internalGetMetadata().hashCode();
                }

                if (!this.internalGetSpec().getMap().isEmpty()) {
                    hash = 37 * hash + 4;
                    hash = 53 * hash + this.internalGetSpec().hashCode();
                }

                if (!this.internalGetStatus().getMap().isEmpty()) {
                    hash = 37 * hash + 5;
                    hash = 53 * hash + this.internalGetStatus().hashCode();
                }

                hash = 29 * hash + this.unknownFields.hashCode();
                this.memoizedHashCode = hash;
                return hash;
            }
        }

        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        // Rethrows a checked exception without declaring it.
        private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
            throw (T) e;
        }

        public final boolean isInitialized() {
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized == 1) {
                return true;
            } else if (isInitialized == 0) {
                return false;
            } else {
                this.memoizedIsInitialized = 1;
                return true;
            }
        }

        public Object newInstance(UnusedPrivateParameter unused) {
            return new DeviceInfo();
        }

        public abstract static class SpecDefaultEntryHolder {
            public static final MapEntry<String, String> defaultEntry;

            static {
                defaultEntry = MapEntry.newDefaultInstance(DeviceInfoOuterClass.getSpecEntryDescriptor(), WireFormat.FieldType.STRING, "", WireFormat.FieldType.STRING, "");
            }
        }

        public abstract static class StatusDefaultEntryHolder {
            public static final MapEntry<String, String> defaultEntry;

            static {
                defaultEntry = MapEntry.newDefaultInstance(DeviceInfoOuterClass.getStatusEntryDescriptor(), WireFormat.FieldType.STRING, "", WireFormat.FieldType.STRING, "");
            }
        }

        public abstract static class MetadataDefaultEntryHolder {
            public static final MapEntry<String, String> defaultEntry;

            static {
                defaultEntry = MapEntry.newDefaultInstance(DeviceInfoOuterClass.getMetadataEntryDescriptor(), WireFormat.FieldType.STRING, "", WireFormat.FieldType.STRING, "");
            }
        }

        public static final class DeviceInfoBuilder extends GeneratedMessageV3.Builder<DeviceInfoBuilder> implements DeviceInfoOrBuilder {
            public Object version_ = "";
            public Object kind_ = "";
            public MapField<String, String> metadata_;
            public MapField<String, String> spec_;
            public MapField<String, String> status_;

            public DeviceInfoBuilder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                this.maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if (GeneratedMessageV3.alwaysUseFieldBuilders) {
                }

            }

            public MapField internalGetMapField(int number) {
                switch(number) {
                    case 3:
                        return this.internalGetMetadata();
                    case 4:
                        return this.internalGetSpec();
                    case 5:
                        return this.internalGetStatus();
                    default:
                        throw new RuntimeException("Invalid map field number: " + number);
                }
            }

            public MapField internalGetMutableMapField(int number) {
                switch(number) {
                    case 3:
                        return this.internalGetMutableMetadata();
                    case 4:
                        return this.internalGetMutableSpec();
                    case 5:
                        return this.internalGetMutableStatus();
                    default:
                        throw new RuntimeException("Invalid map field number: " + number);
                }
            }

            public FieldAccessorTable internalGetFieldAccessorTable() {
                return DeviceInfoOuterClass.getDeviceInfoFieldAccessorTable().ensureFieldAccessorsInitialized(DeviceInfo.class, DeviceInfo.DeviceInfoBuilder.class);
            }

            public DeviceInfo.DeviceInfoBuilder clear() {
                super.clear();
                this.version_ = "";
                this.kind_ = "";
                this.internalGetMutableMetadata().clear();
                this.internalGetMutableSpec().clear();
                this.internalGetMutableStatus().clear();
                return this;
            }

            public Descriptors.Descriptor getDescriptorForType() {
                return DeviceInfoOuterClass.getDeviceInfoDescriptor();
            }

            public DeviceInfo getDefaultInstanceForType() {
                return DeviceInfo.getDefaultInstance();
            }

            public DeviceInfo build() {
                DeviceInfo result = this.buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                } else {
                    return result;
                }
            }

            public DeviceInfo buildPartial() {
                DeviceInfo result = new DeviceInfo(this);
                result.version_ = this.version_;
                result.kind_ = this.kind_;
                result.metadata_ = this.internalGetMetadata();
                result.metadata_.makeImmutable();
                result.spec_ = this.internalGetSpec();
                result.spec_.makeImmutable();
                result.status_ = this.internalGetStatus();
                result.status_.makeImmutable();
                this.onBuilt();
                return result;
            }

            public DeviceInfo.DeviceInfoBuilder clone() {
                return super.clone();
            }

            public DeviceInfo.DeviceInfoBuilder setField(Descriptors.FieldDescriptor field, Object value) {
                return super.setField(field, value);
            }

            public DeviceInfo.DeviceInfoBuilder clearField(Descriptors.FieldDescriptor field) {
                return super.clearField(field);
            }

            public DeviceInfo.DeviceInfoBuilder clearOneof(Descriptors.OneofDescriptor oneof) {
                return super.clearOneof(oneof);
            }

            public DeviceInfo.DeviceInfoBuilder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
                return super.setRepeatedField(field, index, value);
            }

            public DeviceInfo.DeviceInfoBuilder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                return super.addRepeatedField(field, value);
            }

            public DeviceInfo.DeviceInfoBuilder mergeFrom(Message other) {
                if (other instanceof DeviceInfo) {
                    return this.mergeFromInfo((DeviceInfo)other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            public DeviceInfo.DeviceInfoBuilder mergeFromInfo(DeviceInfo other) {
                if (other == DeviceInfo.getDefaultInstance()) {
                    return this;
                } else {
                    if (!other.getVersion().isEmpty()) {
                        this.version_ = other.version_;
                        this.onChanged();
                    }

                    if (!other.getKind().isEmpty()) {
                        this.kind_ = other.kind_;
                        this.onChanged();
                    }

                    this.internalGetMutableMetadata().mergeFrom(other.internalGetMetadata());
                    this.internalGetMutableSpec().mergeFrom(other.internalGetSpec());
                    this.internalGetMutableStatus().mergeFrom(other.internalGetStatus());
                    this.mergeUnknownFields(other.unknownFields);
                    this.onChanged();
                    return this;
                }
            }

            public final MapField<String, String> internalGetMetadata() {
                return this.metadata_ == null ? MapField.emptyMapField(DeviceInfo.MetadataDefaultEntryHolder.defaultEntry) : this.metadata_;
            }

            public final MapField<String, String> internalGetMutableMetadata() {
                this.onChanged();
                if (this.metadata_ == null) {
                    this.metadata_ = MapField.newMapField(DeviceInfo.MetadataDefaultEntryHolder.defaultEntry);
                }

                if (!this.metadata_.isMutable()) {
                    this.metadata_ = this.metadata_.copy();
                }

                return this.metadata_;
            }

            public final MapField<String, String> internalGetSpec() {
                return this.spec_ == null ? MapField.emptyMapField(DeviceInfo.SpecDefaultEntryHolder.defaultEntry) : this.spec_;
            }

            public final MapField<String, String> internalGetMutableSpec() {
                this.onChanged();
                if (this.spec_ == null) {
                    this.spec_ = MapField.newMapField(DeviceInfo.SpecDefaultEntryHolder.defaultEntry);
                }

                if (!this.spec_.isMutable()) {
                    this.spec_ = this.spec_.copy();
                }

                return this.spec_;
            }

            public final MapField<String, String> internalGetStatus() {
                return this.status_ == null ? MapField.emptyMapField(DeviceInfo.StatusDefaultEntryHolder.defaultEntry) : this.status_;
            }

            public final MapField<String, String> internalGetMutableStatus() {
                this.onChanged();
                if (this.status_ == null) {
                    this.status_ = MapField.newMapField(DeviceInfo.StatusDefaultEntryHolder.defaultEntry);
                }

                if (!this.status_.isMutable()) {
                    this.status_ = this.status_.copy();
                }

                return this.status_;
            }

            public final DeviceInfo.DeviceInfoBuilder setUnknownFields(UnknownFieldSet unknownFields) {
                return super.setUnknownFields(unknownFields);
            }

            public final DeviceInfo.DeviceInfoBuilder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return super.mergeUnknownFields(unknownFields);
            }

            public final boolean isInitialized() {
                return true;
            }

            // Rethrows a checked exception without declaring it.
            private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
                throw (T) e;
            }

            public DeviceInfo.DeviceInfoBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                try {
                    DeviceInfo parsedMessage = null;

                    try {
                        parsedMessage = DeviceInfo.PARSER.parsePartialFrom(input, extensionRegistry);
                    } catch (InvalidProtocolBufferException e) {
                        parsedMessage = (DeviceInfo)e.getUnfinishedMessage();
                        throw e.unwrapIOException();
                    } finally {
                        if (parsedMessage != null) {
                            this.mergeFromInfo(parsedMessage);
                        }

                    }

                    return this;
                } catch (Throwable e) {
                    throw rethrow(e);
                }
            }

            public DeviceInfoBuilder() {
                this.maybeForceBuilderInitialization();
            }
        }
    }
}
