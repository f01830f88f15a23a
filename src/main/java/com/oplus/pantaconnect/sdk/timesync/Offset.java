/*
 * Holds one time-synchronization measurement as a protobuf message with four signed 64-bit values
 * (wall-clock offset, boot-time offset, round-trip time and deviation), and converts it to and
 * from the protobuf wire format. An Offset cannot be changed once built. Values are set on the
 * nested Builder, whose bitField0_ records which setters or parsed tags have run, and build() or
 * buildPartial() copies those values into a new Offset. Parsing goes through the shared PARSER,
 * which fills a Builder tag by tag and keeps unrecognised fields so they are written back out
 * unchanged. A zero value counts as unset: it is never serialized, and mergeFrom(Offset) never
 * copies it.
 */
package com.oplus.pantaconnect.sdk.timesync;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.UninitializedMessageException;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * 时间偏移
 *
 * Protobuf type {@code com.oplus.pantaconnect.sdk.timesync.Offset}
 */
public final class Offset extends GeneratedMessageV3 implements
        OffsetOrBuilder {
    private static final long serialVersionUID = 0L;

    // Use Offset.newBuilder() to construct.
    private Offset(GeneratedMessageV3.Builder<?> builder) {
        // The base constructor takes the builder's unknown fields; the four values stay 0L here
        // and are copied afterwards by buildPartial0 for each bit set in the builder.
        super(builder);
    }

    /**
     * Used for DEFAULT_INSTANCE and newInstance, so all four values keep their 0L initialisers.
     */
    private Offset() {
    }

    @Override
    public Object newInstance(
            UnusedPrivateParameter unused) {
        // Lets the protobuf base class create an empty instance reflectively without going through
        // a Builder.
        return new Offset();
    }

    public static final Descriptors.Descriptor
    getDescriptor() {
        // The schema lives in Timesync, so field names and numbers there must match the constants
        // and tags used in this class.
        return Timesync.internal_static_com_oplus_pantaconnect_sdk_timesync_Offset_descriptor;
    }

    @Override
    public FieldAccessorTable
    internalGetFieldAccessorTable() {
        // Binds the reflective field accessors to Offset and Builder on first use, so reflective
        // get and set calls work for both classes.
        return Timesync.internal_static_com_oplus_pantaconnect_sdk_timesync_Offset_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        Offset.class, Offset.Builder.class);
    }

    /**
     * The field numbers feed hashCode and, shifted left by three bits, form the wire tags matched
     * in Builder.mergeFrom (for example 1 << 3 = 8).
     */
    public static final int WALLTIMEOFFSET_FIELD_NUMBER = 1;
    private long wallTimeOffset_ = 0L;
    /**
     * 墙上时间偏移
     * <code>int64 wallTimeOffset = 1;</code>
     * @return The wallTimeOffset.
     */
    @Override
    public long getWallTimeOffset() {
        return wallTimeOffset_;
    }

    public static final int BOOTTIMEOFFSET_FIELD_NUMBER = 2;
    private long bootTimeOffset_ = 0L;
    /**
     * 开机时间偏移
     * <code>int64 bootTimeOffset = 2;</code>
     * @return The bootTimeOffset.
     */
    @Override
    public long getBootTimeOffset() {
        return bootTimeOffset_;
    }

    public static final int RTTTIME_FIELD_NUMBER = 3;
    private long rttTime_ = 0L;
    /**
     * 传输往返时间
     * <code>int64 rttTime = 3;</code>
     * @return The rttTime.
     */
    @Override
    public long getRttTime() {
        return rttTime_;
    }

    public static final int DEVIATION_FIELD_NUMBER = 4;
    private long deviation_ = 0L;
    /**
     * 波动值
     * <code>int64 deviation = 4;</code>
     * @return The deviation.
     */
    @Override
    public long getDeviation() {
        return deviation_;
    }

    /**
     * Caches the result of isInitialized: -1 not yet checked, 0 false, 1 true.
     */
    private byte memoizedIsInitialized = -1;
    @Override
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) return true;
        if (isInitialized == 0) return false;

        // No field is required, so the check always ends here with true and caches 1.
        memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public void writeTo(CodedOutputStream output)
            throws IOException {
        // A zero value is skipped, so a message whose four values are all 0L and that has no
        // unknown fields serializes to zero bytes.
        if (wallTimeOffset_ != 0L) {
            output.writeInt64(1, wallTimeOffset_);
        }
        if (bootTimeOffset_ != 0L) {
            output.writeInt64(2, bootTimeOffset_);
        }
        if (rttTime_ != 0L) {
            output.writeInt64(3, rttTime_);
        }
        if (deviation_ != 0L) {
            output.writeInt64(4, deviation_);
        }
        // Unknown fields read by the parser are written after the known ones, which keeps them
        // when a message is parsed and written back.
        getUnknownFields().writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // memoizedSize starts at -1, and an Offset cannot change, so the first computed size can
        // be reused.
        int size = memoizedSize;
        if (size != -1) return size;

        size = 0;
        if (wallTimeOffset_ != 0L) {
            // Each present field costs one tag byte plus its varint: a value of 300 adds 1 + 2 = 3
            // bytes, while any negative value is sign-extended to 64 bits and adds 1 + 10 = 11
            // bytes.
            size += CodedOutputStream
                    .computeInt64Size(1, wallTimeOffset_);
        }
        if (bootTimeOffset_ != 0L) {
            size += CodedOutputStream
                    .computeInt64Size(2, bootTimeOffset_);
        }
        if (rttTime_ != 0L) {
            size += CodedOutputStream
                    .computeInt64Size(3, rttTime_);
        }
        if (deviation_ != 0L) {
            size += CodedOutputStream
                    .computeInt64Size(4, deviation_);
        }
        size += getUnknownFields().getSerializedSize();
        memoizedSize = size;
        return size;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Offset)) {
            // An object that is not an Offset goes to the base equals rather than being rejected
            // here.
            return super.equals(obj);
        }
        Offset other = (Offset) obj;

        if (getWallTimeOffset()
                != other.getWallTimeOffset()) return false;
        if (getBootTimeOffset()
                != other.getBootTimeOffset()) return false;
        if (getRttTime()
                != other.getRttTime()) return false;
        if (getDeviation()
                != other.getDeviation()) return false;
        // Two messages with equal values still differ if they carry different unknown fields.
        if (!getUnknownFields().equals(other.getUnknownFields())) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Zero means not yet computed, so a hash that happens to come out as 0 is computed again
        // on every call.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        int hash = 41;
        // The descriptor, each field number and each value are mixed in with fixed multipliers, so
        // equal messages (as defined by equals) give equal hashes.
        hash = (19 * hash) + getDescriptor().hashCode();
        hash = (37 * hash) + WALLTIMEOFFSET_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashLong(
                getWallTimeOffset());
        hash = (37 * hash) + BOOTTIMEOFFSET_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashLong(
                getBootTimeOffset());
        hash = (37 * hash) + RTTTIME_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashLong(
                getRttTime());
        hash = (37 * hash) + DEVIATION_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashLong(
                getDeviation());
        hash = (29 * hash) + getUnknownFields().hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    public static Offset parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        // All byte-based overloads delegate to PARSER, which throws InvalidProtocolBufferException
        // on malformed input.
        return PARSER.parseFrom(data);
    }
    public static Offset parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static Offset parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static Offset parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static Offset parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static Offset parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static Offset parseFrom(InputStream input)
            throws IOException {
        // parseWithIOException lets read failures from the stream surface as IOException rather
        // than wrapped inside InvalidProtocolBufferException.
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }
    public static Offset parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }
    @Override
    public Builder toBuilder() {
        // Skips the merge for the default instance, since it has nothing to copy.
        return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(Offset prototype) {
        // The new builder gets only the prototype's non-zero values and its unknown fields,
        // because mergeFrom(Offset) skips zeros.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    public static Offset parseDelimitedFrom(InputStream input)
            throws IOException {
        // Expects a varint length prefix before the message bytes, so several messages can be read
        // one after another from one stream.
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input);
    }

    public static Offset parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static Offset parseFrom(
            CodedInputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static Offset parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() {
        return newBuilder();
    }
    @Override
    public Builder newBuilderForType(
            BuilderParent parent) {
        // A builder with a parent reports its changes through onChanged, which lets a parent
        // builder see edits made through this nested builder.
        return new Builder(parent);
    }
    /**
     * <pre>
     * 时间偏移
     * </pre>
     *
     * Protobuf type {@code com.oplus.pantaconnect.sdk.timesync.Offset}
     */
    public static final class Builder extends
            GeneratedMessageV3.Builder<Builder> implements
            OffsetOrBuilder {
        public static final Descriptors.Descriptor
        getDescriptor() {
            return Timesync.internal_static_com_oplus_pantaconnect_sdk_timesync_Offset_descriptor;
        }

        @Override
        public FieldAccessorTable
        internalGetFieldAccessorTable() {
            return Timesync.internal_static_com_oplus_pantaconnect_sdk_timesync_Offset_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            Offset.class, Builder.class);
        }

        // Construct using com.oplus.pantaconnect.sdk.timesync.Offset.newBuilder()
        private Builder() {

        }

        private Builder(
                BuilderParent parent) {
            super(parent);

        }
        @Override
        public Builder clear() {
            super.clear();
            // Clearing all bits means a later buildPartial copies nothing and yields all-zero
            // values.
            bitField0_ = 0;
            wallTimeOffset_ = 0L;
            bootTimeOffset_ = 0L;
            rttTime_ = 0L;
            deviation_ = 0L;
            return this;
        }

        @Override
        public Descriptors.Descriptor
        getDescriptorForType() {
            return Timesync.internal_static_com_oplus_pantaconnect_sdk_timesync_Offset_descriptor;
        }

        @Override
        public Offset getDefaultInstanceForType() {
            return Offset.getDefaultInstance();
        }

        @Override
        public Offset build() {
            // isInitialized never fails for this type, so build() returns the same result as
            // buildPartial().
            Offset result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        @Override
        public Offset buildPartial() {
            Offset result = new Offset(this);
            // With no bit set, every value is still zero, so the copy step is skipped and the new
            // message keeps its 0L defaults.
            if (bitField0_ != 0) { buildPartial0(result); }
            onBuilt();
            return result;
        }

        /**
         * Bits map to fields as 0x1 wall-clock offset, 0x2 boot-time offset, 0x4 round-trip time
         * and 0x8 deviation; a value is copied only when its bit is set.
         */
        private void buildPartial0(Offset result) {
            int from_bitField0_ = bitField0_;
            if (((from_bitField0_ & 0x00000001) != 0)) {
                result.wallTimeOffset_ = wallTimeOffset_;
            }
            if (((from_bitField0_ & 0x00000002) != 0)) {
                result.bootTimeOffset_ = bootTimeOffset_;
            }
            if (((from_bitField0_ & 0x00000004) != 0)) {
                result.rttTime_ = rttTime_;
            }
            if (((from_bitField0_ & 0x00000008) != 0)) {
                result.deviation_ = deviation_;
            }
        }

        @Override
        public Builder mergeFrom(Message other) {
            if (other instanceof Offset) {
                return mergeFrom((Offset)other);
            } else {
                // A message of another type is merged by the base class through reflection on its
                // descriptor.
                super.mergeFrom(other);
                return this;
            }
        }

        public Builder mergeFrom(Offset other) {
            // Merging the default instance changes nothing, so the builder is returned at once.
            if (other == Offset.getDefaultInstance()) return this;
            // Only non-zero values overwrite the builder: if the builder holds a round-trip time
            // of 5 and other holds 0, the builder keeps 5, so a merge can never reset a value to
            // zero.
            if (other.getWallTimeOffset() != 0L) {
                setWallTimeOffset(other.getWallTimeOffset());
            }
            if (other.getBootTimeOffset() != 0L) {
                setBootTimeOffset(other.getBootTimeOffset());
            }
            if (other.getRttTime() != 0L) {
                setRttTime(other.getRttTime());
            }
            if (other.getDeviation() != 0L) {
                setDeviation(other.getDeviation());
            }
            this.mergeUnknownFields(other.getUnknownFields());
            // Notifies any parent builder once after all fields and unknown fields have been
            // merged.
            onChanged();
            return this;
        }

        @Override
        public final boolean isInitialized() {
            return true;
        }

        @Override
        public Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            // A null registry is rejected up front; callers without extensions pass an empty
            // registry instead.
            if (extensionRegistry == null) {
                throw new NullPointerException();
            }
            try {
                boolean done = false;
                while (!done) {
                    // readTag returns 0 at the end of the input, which ends the loop in case 0.
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        // Tag 8 is field 1 with varint wire type 0 (1 << 3 | 0); likewise 16, 24
                        // and 32 are fields 2, 3 and 4. A value read again later in the stream
                        // overwrites the earlier one.
                        case 8: {
                            wallTimeOffset_ = input.readInt64();
                            bitField0_ |= 0x00000001;
                            break;
                        } // case 8
                        case 16: {
                            bootTimeOffset_ = input.readInt64();
                            bitField0_ |= 0x00000002;
                            break;
                        } // case 16
                        case 24: {
                            rttTime_ = input.readInt64();
                            bitField0_ |= 0x00000004;
                            break;
                        } // case 24
                        case 32: {
                            deviation_ = input.readInt64();
                            bitField0_ |= 0x00000008;
                            break;
                        } // case 32
                        default: {
                            // Any other tag is kept as an unknown field; parseUnknownField returns
                            // false only for an end-group tag, which also ends the loop.
                            if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                                done = true; // was an endgroup tag
                            }
                            break;
                        } // default:
                    } // switch (tag)
                } // while (!done)
            } catch (InvalidProtocolBufferException e) {
                // Rethrows the underlying IOException when the parse error came from an I/O
                // failure, so I/O errors are not reported as bad data.
                throw e.unwrapIOException();
            } finally {
                // Runs on success and on failure, so a parent builder still learns of fields read
                // before an error.
                onChanged();
            } // finally
            return this;
        }
        /**
         * One bit per field in the order of the field numbers; it decides which values
         * buildPartial0 copies into the built message.
         */
        private int bitField0_;

        private long wallTimeOffset_ ;
        /**
         * 墙上时间偏移
         * <code>int64 wallTimeOffset = 1;</code>
         * @return The wallTimeOffset.
         */
        @Override
        public long getWallTimeOffset() {
            return wallTimeOffset_;
        }
        /**
         * 墙上时间偏移
         * <code>int64 wallTimeOffset = 1;</code>
         * @param value The wallTimeOffset to set.
         * @return This builder for chaining.
         */
        public Builder setWallTimeOffset(long value) {

            wallTimeOffset_ = value;
            // The bit is set even when value is 0, so a zero set here is still copied, giving the
            // same 0L the message would have had anyway.
            bitField0_ |= 0x00000001;
            onChanged();
            return this;
        }
        /**
         * 墙上时间偏移
         * <code>int64 wallTimeOffset = 1;</code>
         * @return This builder for chaining.
         */
        public Builder clearWallTimeOffset() {
            // Clears the bit as well as the value, so buildPartial no longer copies this field.
            bitField0_ = (bitField0_ & ~0x00000001);
            wallTimeOffset_ = 0L;
            onChanged();
            return this;
        }

        private long bootTimeOffset_ ;
        /**
         * 开机时间偏移
         * <code>int64 bootTimeOffset = 2;</code>
         * @return The bootTimeOffset.
         */
        @Override
        public long getBootTimeOffset() {
            return bootTimeOffset_;
        }
        /**
         * 开机时间偏移
         * <code>int64 bootTimeOffset = 2;</code>
         * @param value The bootTimeOffset to set.
         * @return This builder for chaining.
         */
        public Builder setBootTimeOffset(long value) {

            bootTimeOffset_ = value;
            // Marks bit 0x2 so buildPartial0 copies the boot-time offset.
            bitField0_ |= 0x00000002;
            onChanged();
            return this;
        }
        /**
         * 开机时间偏移
         * <code>int64 bootTimeOffset = 2;</code>
         * @return This builder for chaining.
         */
        public Builder clearBootTimeOffset() {
            // Removes bit 0x2 and zeroes the value, leaving the built message at its default.
            bitField0_ = (bitField0_ & ~0x00000002);
            bootTimeOffset_ = 0L;
            onChanged();
            return this;
        }

        private long rttTime_;
        /**
         * 传输往返时间
         * <code>int64 rttTime = 3;</code>
         * @return The rttTime.
         */
        @Override
        public long getRttTime() {
            return rttTime_;
        }
        /**
         * 传输往返时间
         * <code>int64 rttTime = 3;</code>
         * @param value The rttTime to set.
         * @return This builder for chaining.
         */
        public Builder setRttTime(long value) {

            rttTime_ = value;
            // Marks bit 0x4 so buildPartial0 copies the round-trip time.
            bitField0_ |= 0x00000004;
            onChanged();
            return this;
        }
        /**
         * 传输往返时间
         * <code>int64 rttTime = 3;</code>
         * @return This builder for chaining.
         */
        public Builder clearRttTime() {
            // Removes bit 0x4 and zeroes the value, leaving the built message at its default.
            bitField0_ = (bitField0_ & ~0x00000004);
            rttTime_ = 0L;
            onChanged();
            return this;
        }

        private long deviation_ ;
        /**
         * 波动值
         * <code>int64 deviation = 4;</code>
         * @return The deviation.
         */
        @Override
        public long getDeviation() {
            return deviation_;
        }
        /**
         * 波动值
         * <code>int64 deviation = 4;</code>
         * @param value The deviation to set.
         * @return This builder for chaining.
         */
        public Builder setDeviation(long value) {

            deviation_ = value;
            // Marks bit 0x8 so buildPartial0 copies the deviation.
            bitField0_ |= 0x00000008;
            onChanged();
            return this;
        }
        /**
         * 波动值
         * <code>int64 deviation = 4;</code>
         * @return This builder for chaining.
         */
        public Builder clearDeviation() {
            // Removes bit 0x8 and zeroes the value, leaving the built message at its default.
            bitField0_ = (bitField0_ & ~0x00000008);
            deviation_ = 0L;
            onChanged();
            return this;
        }
        @Override
        public final Builder setUnknownFields(
                final UnknownFieldSet unknownFields) {
            // Replaces, rather than merges, any unknown fields already held by this builder.
            return super.setUnknownFields(unknownFields);
        }

        @Override
        public final Builder mergeUnknownFields(
                final UnknownFieldSet unknownFields) {
            // Combines the given unknown fields with those already held; mergeFrom(Offset) uses
            // this to carry over the other message's unknown fields.
            return super.mergeUnknownFields(unknownFields);
        }
    }

    private static final Offset DEFAULT_INSTANCE;
    static {
        // The shared all-zero instance, used by toBuilder, newBuilder and mergeFrom to recognise
        // an empty message by identity.
        DEFAULT_INSTANCE = new Offset();
    }

    public static Offset getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static final Parser<Offset>
            PARSER = new AbstractParser<Offset>() {
        @Override
        public Offset parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            // Every parse starts from a fresh builder, so values left over from an earlier parse
            // cannot leak into the result.
            Builder builder = newBuilder();
            try {
                builder.mergeFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                // Attaches whatever was read before the error, so a caller catching the exception
                // can still inspect the partly parsed message.
                throw e.setUnfinishedMessage(builder.buildPartial());
            } catch (UninitializedMessageException e) {
                throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
            } catch (IOException e) {
                // Any other I/O failure is wrapped so that every failure from this parser is
                // reported as InvalidProtocolBufferException.
                throw new InvalidProtocolBufferException(e)
                        .setUnfinishedMessage(builder.buildPartial());
            }
            // buildPartial is used because this type has no required fields to check, so the
            // result never fails as uninitialized.
            return builder.buildPartial();
        }
    };

    public static Parser<Offset> parser() {
        return PARSER;
    }

    @Override
    public Parser<Offset> getParserForType() {
        // Returns the same shared PARSER as parser(), so both paths parse identically.
        return PARSER;
    }

    @Override
    public Offset getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

}
