/*
 * Holds a device record as a protocol buffer message with twelve fields: integers, UTF-8 strings,
 * enum numbers, a boolean and a packed list of int32 values. Messages are made through the nested
 * Builder, which marks set fields in bitField0_ and copies only those into a new DeviceInfo in
 * buildPartial. PARSER reads bytes by feeding them into such a Builder through mergeFrom. For
 * output, getSerializedSize memoizes the packed list's byte length, and writeTo uses it as that
 * list's length prefix, so writeTo calls it first. Scalar and string fields at their default are
 * left out of the output.
 */
package coconut;

import com.google.protobuf.AbstractMessageLite;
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
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.UninitializedMessageException;
import com.google.protobuf.UnknownFieldSet;

import descriptors.OptionsProto;

/**
 * Instances come from Builder.buildPartial, from the no-argument constructor (DEFAULT_INSTANCE) or
 * from newInstance. The memoized size and hash assume fields are not changed after the first call
 * to getSerializedSize or hashCode.
 */
public final class DeviceInfo extends GeneratedMessageV3
  implements MessageOrBuilder {
  public int version_ = 0;
  /**
   * Holds either a String or a ByteString. getSerialNumber replaces a ByteString with its decoded
   * String on first read, and volatile makes that replacement visible to other threads.
   */
  public volatile java.lang.Object serialNumber_ = "";
  public volatile java.lang.Object firmware_ = "";
  public volatile java.lang.Object label_ = "";
  /**
   * status_, accountType_ and bleState_ store the enum's number rather than the constant, and are
   * compared against the enum's getNumber in writeTo and getSerializedSize.
   */
  public int status_ = 0;
  public int accountType_ = 0;
  public boolean enabled_ = false;
  public int interval_ = 0;
  // packed byte size of values_, computed in getSerializedSize() and used by writeTo()
  public int valuesMemoizedSerializedSize = -1;
  public int batteryLevel_ = 0;
  public volatile java.lang.Object modelId_ = "";
  public int bleState_ = 0;
  /**
   * -1 means not yet checked, 1 means true and 0 means false; see isInitialized.
   */
  public byte memoizedIsInitialized = -1;
  /**
   * Set to the empty list by the no-argument constructor and to the builder's list by
   * buildPartial. On the builder constructor path it stays null until buildPartial assigns it.
   */
  public Internal.IntList values_;

  /**
   * Used by Builder.buildPartial, which then assigns the set fields. The field initializers supply
   * defaults for anything the builder did not mark as set.
   */
  public DeviceInfo(GeneratedMessageV3.Builder<?> builder) {
    super(builder);
  }
  public DeviceInfo() {
    serialNumber_ = "";
    firmware_ = "";
    label_ = "";
    status_ = 0;
    accountType_ = 0;
    values_ = emptyIntList();
    modelId_ = "";
    bleState_ = 0;
  }

  /**
   * Writes enabled_ directly on the given message and returns the value it was passed.
   */
  public static boolean setEnabled(DeviceInfo message, boolean enabled) {
    message.enabled_ = enabled;
    return enabled;
  }

  /**
   * Returns the library's shared empty list; the builder copies it before adding, see
   * ensureValuesIsMutable.
   */
  public static Internal.IntList emptyValuesList() {
    return GeneratedMessageV3.emptyIntList();
  }

  /**
   * Returns a mutable copy that the builder may append to, leaving the source list untouched.
   */
  public static Internal.IntList mutableValuesCopy(Internal.IntList list) {
    return GeneratedMessageV3.mutableCopy(list);
  }

  /**
   * Same shared empty list as emptyValuesList, used when the builder is cleared.
   */
  public static Internal.IntList clearedValuesList() {
    return GeneratedMessageV3.emptyIntList();
  }

  @Override
  @SuppressWarnings({"unused"})
  public Object newInstance(
      UnusedPrivateParameter unused) {
    return new DeviceInfo();
  }
  @Override
  public FieldAccessorTable
      internalGetFieldAccessorTable() {
    return OptionsProto.deviceInfoFieldAccessorTable
        .ensureFieldAccessorsInitialized(
            DeviceInfo.class, DeviceInfo.Builder.class);
  }
  /**
   * Performs no field checks. The first call caches 1 and returns true, and only a cached 0 makes
   * it return false.
   */
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;
    memoizedIsInitialized = 1;
    return true;
  }
  /**
   * Decodes lazily: a ByteString is decoded as UTF-8 once and the String is cached back into
   * serialNumber_, so later calls take the fast branch.
   */
  public final java.lang.String getSerialNumber() {
    java.lang.Object ref = serialNumber_;
    if (ref instanceof java.lang.String) {
      return (java.lang.String) ref;
    } else {
      ByteString bs = 
          (ByteString) ref;
      java.lang.String s = bs.toStringUtf8();
      serialNumber_ = s;
      return s;
    }
  }
  @Override
  public final void writeTo(CodedOutputStream output)
                      throws java.io.IOException {
    // Called for its side effect. It sets valuesMemoizedSerializedSize, which is written below as
    // the length prefix of the packed list.
    getSerializedSize();
    if (version_ != 0) {
      output.writeInt32(1, version_);
    }
    if (!isStringEmpty(serialNumber_)) {
      GeneratedMessageV3.writeString(output, 2, serialNumber_);
    }
    if (!isStringEmpty(firmware_)) {
      GeneratedMessageV3.writeString(output, 3, firmware_);
    }
    if (!isStringEmpty(label_)) {
      GeneratedMessageV3.writeString(output, 4, label_);
    }
    // Enum fields are omitted when they equal the named default constant.
    if (status_ != Status.DISCOVERED.getNumber()) {
      output.writeEnum(5, status_);
    }
    if (accountType_ != AccountType.NO_ACCOUNT.getNumber()) {
      output.writeEnum(6, accountType_);
    }
    if (enabled_) {
      output.writeBool(7, enabled_);
    }
    if (interval_ != 0) {
      output.writeInt32(8, interval_);
    }
    // Packed encoding writes one tag, then the byte length of all values, then each value as a
    // varint without its own tag. For values [1, 300] this writes 74, then 3, then 1 byte for 1
    // and 2 bytes for 300.
    if (values_.size() > 0) {
      // tag of the packed field 9
      output.writeUInt32NoTag(74);
      output.writeUInt32NoTag(valuesMemoizedSerializedSize);
    }
    // Runs zero times for an empty list, so nothing about field 9 is emitted then.
    for (int i = 0; i < values_.size(); i++) {
      output.writeInt32NoTag(values_.getInt(i));
    }
    if (batteryLevel_ != 0) {
      output.writeInt32(10, batteryLevel_);
    }
    if (!isStringEmpty(modelId_)) {
      GeneratedMessageV3.writeString(output, 11, modelId_);
    }
    if (bleState_ != BLEState.BLE.getNumber()) {
      output.writeEnum(12, bleState_);
    }
    // Fields that were read but are not known to this message are written back unchanged at the
    // end.
    getUnknownFields().writeTo(output);
  }

  /**
   * Compares field by field, using the decoding getters for strings, so a String and a ByteString
   * holding the same UTF-8 text compare equal. Objects of another type fall back to the superclass
   * comparison.
   */
  @Override
  public final boolean equals(final java.lang.Object obj) {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof DeviceInfo)) {
      return super.equals(obj);
    }
    DeviceInfo other = (DeviceInfo) obj;

    if (version_ != other.version_) return false;
    if (!getSerialNumber().equals(other.getSerialNumber())) return false;
    if (!getFirmware().equals(other.getFirmware())) return false;
    if (!getLabel().equals(other.getLabel())) return false;
    if (status_ != other.status_) return false;
    if (accountType_ != other.accountType_) return false;
    if (enabled_ != other.enabled_) return false;
    if (interval_ != other.interval_) return false;
    if (!values_.equals(other.values_)) return false;
    if (batteryLevel_ != other.batteryLevel_) return false;
    if (!getModelId().equals(other.getModelId())) return false;
    if (bleState_ != other.bleState_) return false;
    if (!getUnknownFields().equals(other.getUnknownFields())) return false;
    return true;
  }

  @Override

  public final int hashCode() {

    // A memoizedHashCode of 0 means not yet computed, so a hash that happens to be 0 is recomputed
    // on every call.
    int hash = memoizedHashCode;

    if (hash != 0) {

      return hash;

    }

    // Seeded with the descriptor's hash. Each field then multiplies by 37 and adds its field
    // number, then multiplies by 53 and adds its value.
    hash = 41;

    hash = (19 * hash) + OptionsProto.deviceInfoDescriptor.hashCode();

    hash = (37 * hash) + 1;

    hash = (53 * hash) + version_;

    hash = (37 * hash) + 2;

    hash = (53 * hash) + getSerialNumber().hashCode();

    hash = (37 * hash) + 3;

    hash = (53 * hash) + getFirmware().hashCode();

    hash = (37 * hash) + 4;

    hash = (53 * hash) + getLabel().hashCode();

    hash = (37 * hash) + 5;

    hash = (53 * hash) + status_;

    hash = (37 * hash) + 6;

    hash = (53 * hash) + accountType_;

    hash = (37 * hash) + 7;

    hash = (53 * hash) + Internal.hashBoolean(
        enabled_);

    hash = (37 * hash) + 8;

    hash = (53 * hash) + interval_;

    // The list contributes only when non-empty, which agrees with equals, where two empty lists
    // are equal.
    if (values_.size() > 0) {

      hash = (37 * hash) + 9;

      hash = (53 * hash) + values_.hashCode();

    }

    hash = (37 * hash) + 10;

    hash = (53 * hash) + batteryLevel_;

    hash = (37 * hash) + 11;

    hash = (53 * hash) + getModelId().hashCode();

    hash = (37 * hash) + 12;

    hash = (53 * hash) + bleState_;

    hash = (29 * hash) + getUnknownFields().hashCode();

    memoizedHashCode = hash;

    return hash;

  }

  /**
   * Same lazy ByteString-to-String caching as getSerialNumber.
   */
  public final java.lang.String getFirmware() {
    java.lang.Object ref = firmware_;
    if (ref instanceof java.lang.String) {
      return (java.lang.String) ref;
    } else {
      ByteString bs = 
          (ByteString) ref;
      java.lang.String s = bs.toStringUtf8();
      firmware_ = s;
      return s;
    }
  }

  public final java.lang.String getLabel() {
    java.lang.Object ref = label_;
    if (ref instanceof java.lang.String) {
      return (java.lang.String) ref;
    } else {
      ByteString bs = 
          (ByteString) ref;
      java.lang.String s = bs.toStringUtf8();
      label_ = s;
      return s;
    }
  }

  public final java.lang.String getModelId() {
    java.lang.Object ref = modelId_;
    if (ref instanceof java.lang.String) {
      return (java.lang.String) ref;
    } else {
      ByteString bs = 
          (ByteString) ref;
      java.lang.String s = bs.toStringUtf8();
      modelId_ = s;
      return s;
    }
  }

  @Override
  @SuppressWarnings("unchecked")
  public final Parser<DeviceInfo> getParserForType() {
    return PARSER;
  }

  /**
   * The result is cached in memoizedSize after the first call, with -1 meaning not yet computed.
   * Because of this cache, valuesMemoizedSerializedSize is only refreshed on that first call.
   */
  @Override
  public final int getSerializedSize() {
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    if (version_ != 0) {
      size += CodedOutputStream
        .computeInt32Size(1, version_);
    }
    if (!isStringEmpty(serialNumber_)) {
      size += GeneratedMessageV3.computeStringSize(2, serialNumber_);
    }
    if (!isStringEmpty(firmware_)) {
      size += GeneratedMessageV3.computeStringSize(3, firmware_);
    }
    if (!isStringEmpty(label_)) {
      size += GeneratedMessageV3.computeStringSize(4, label_);
    }
    if (status_ != Status.DISCOVERED.getNumber()) {
      size += CodedOutputStream
        .computeEnumSize(5, status_);
    }
    if (accountType_ != AccountType.NO_ACCOUNT.getNumber()) {
      size += CodedOutputStream
        .computeEnumSize(6, accountType_);
    }
    if (enabled_) {
      size += CodedOutputStream
        .computeBoolSize(7, enabled_);
    }
    if (interval_ != 0) {
      size += CodedOutputStream
        .computeInt32Size(8, interval_);
    }
    {
      // dataSize is the body of the packed list. Each int32 takes 1 to 5 bytes as a varint when
      // non-negative and 10 bytes when negative. For [1, 300], dataSize is 1 + 2 = 3.
      int dataSize = 0;
      for (int i = 0; i < values_.size(); i++) {
        dataSize += CodedOutputStream
          .computeInt32SizeNoTag(values_.getInt(i));
      }
      size += dataSize;
      // Adds one byte for tag 74 plus the varint size of the length. For [1, 300] the list costs 3
      // + 1 + 1 = 5 bytes.
      if (!values_.isEmpty()) {  
        size += 1;
        size += CodedOutputStream
            .computeInt32SizeNoTag(dataSize);
      }
      // Stored even when the list is empty (as 0), for writeTo to read.
      valuesMemoizedSerializedSize = dataSize;
    }
    if (batteryLevel_ != 0) {
      size += CodedOutputStream
        .computeInt32Size(10, batteryLevel_);
    }
    if (!isStringEmpty(modelId_)) {
      size += GeneratedMessageV3.computeStringSize(11, modelId_);
    }
    if (bleState_ != BLEState.BLE.getNumber()) {
      size += CodedOutputStream
        .computeEnumSize(12, bleState_);
    }
    size += getUnknownFields().getSerializedSize();
    memoizedSize = size;
    return size;
  }

  @Override
  public final DeviceInfo getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

  @Override

  public final Builder newBuilderForType() {
    return DEFAULT_INSTANCE.toBuilder();
  }

  @Override

  public final Builder toBuilder() {
    // The default instance needs no merging, so a blank builder is returned; any other message is
    // copied in with mergeFields.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFields(this);
  }
  public static DeviceInfo parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }

  /**
   * Creates a builder tied to a parent builder, which is notified through onChanged when this one
   * changes.
   */
  @Override
  public final Builder newBuilderForType(
      GeneratedMessageV3.BuilderParent parent) {
    Builder builder = new Builder(parent);
    return builder;
  }

  /**
   * Shared empty message, returned by getDefaultInstanceForType and used as the starting point for
   * toBuilder and parsing.
   */
  public static final DeviceInfo DEFAULT_INSTANCE = new DeviceInfo();
  public static final Parser<DeviceInfo>
      PARSER = new AbstractParser<DeviceInfo>() {
    @Override
    public DeviceInfo parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Parsing merges into a fresh builder. On any failure, the fields read so far are attached
      // to the exception as an unfinished message. On success, buildPartial skips the
      // initialization check.
      Builder builder = DeviceInfo.DEFAULT_INSTANCE.toBuilder();
      try {
        builder.mergeFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        throw e.setUnfinishedMessage(builder.buildPartial());
      } catch (UninitializedMessageException e) {
        throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
      } catch (java.io.IOException e) {
        throw new InvalidProtocolBufferException(e)
            .setUnfinishedMessage(builder.buildPartial());
      }
      return builder.buildPartial();
    }
  };

  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements MessageOrBuilder {
    /**
     * Bits 0x1 through 0x800 stand for fields 1 to 12 in order and mark which were set. Bit 0x100
     * (field 9) instead means values_ is this builder's own mutable copy, not that values are
     * present.
     */
    public int bitField0_;

    public int version_;

    public java.lang.Object serialNumber_ = "";

    public java.lang.Object firmware_ = "";

    public java.lang.Object label_ = "";

    public int status_ = 0;

    public int accountType_ = 0;

    public boolean enabled_;

    public int interval_;

    /**
     * Starts as the shared empty list; ensureValuesIsMutable must run before any add.
     */
    public Internal.IntList values_ = DeviceInfo.emptyValuesList();

    public int batteryLevel_;

    public java.lang.Object modelId_ = "";

    public int bleState_ = 0;

    public Builder() {
    }

    public Builder(
        GeneratedMessageV3.BuilderParent parent) {
      super(parent);
    }

    @Override

    public final Builder setUnknownFields(
        final UnknownFieldSet unknownFields) {
      return super.setUnknownFields(unknownFields);
    }

    @Override
    public final Builder mergeUnknownFields(
        final UnknownFieldSet unknownFields) {
      return super.mergeUnknownFields(unknownFields);
    }

    @Override
    public final Descriptors.Descriptor getDescriptorForType() {
      return OptionsProto.deviceInfoDescriptor;
    }

    @Override
    public final Message getDefaultInstanceForType() {
      return DeviceInfo.DEFAULT_INSTANCE;
    }

    @Override
    public FieldAccessorTable
        internalGetFieldAccessorTable() {
      return OptionsProto.deviceInfoFieldAccessorTable
          .ensureFieldAccessorsInitialized(
              DeviceInfo.class, DeviceInfo.Builder.class);
    }

    /**
     * Always true; no field is checked.
     */
    @Override
    public final boolean isInitialized() {
      return true;
    }
    @Override
    public final Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws java.io.IOException {
      // The registry must be non-null even though nothing here reads extensions from it.
      if (extensionRegistry == null) {
        throw new java.lang.NullPointerException();
      }
      try {
        boolean done = false;
        while (!done) {
          // A tag is the field number shifted left by three, or-ed with the wire type, and 0 means
          // end of input. For example, 18 is field 2 with wire type 2 (length-delimited), and 8 is
          // field 1 as a varint.
          int tag = input.readTag();

          switch (tag) {
            case 0:
              done = true;
              break;
            case 8: {
              version_ = input.readInt32();

              bitField0_ |= 0x00000001;
              break;
            } 
            case 18: {
              // Throws if the bytes are not valid UTF-8.
              serialNumber_ = input.readStringRequireUtf8();

              bitField0_ |= 0x00000002;
              break;
            } 
            case 26: {
              firmware_ = input.readStringRequireUtf8();

              bitField0_ |= 0x00000004;
              break;
            } 
            case 34: {
              label_ = input.readStringRequireUtf8();

              bitField0_ |= 0x00000008;
              break;
            }

            case 40: {
              status_ = input.readEnum();
              bitField0_ |= 0x00000010;
              break;
            }

            case 48: {
              accountType_ = input.readEnum();
              bitField0_ |= 0x00000020;
              break;
            }

            case 56: {
              enabled_ = input.readBool();
              bitField0_ |= 0x00000040;
              break;
            }

            case 64: {
              interval_ = input.readInt32();
              bitField0_ |= 0x00000080;
              break;
            }

            // Field 9 sent unpacked, one varint per tag (9 << 3 | 0). Both this and the packed
            // form 74 append to the list, and neither sets a presence bit, since buildPartial
            // always copies values_.
            case 72: {
              int v = input.readInt32();
              ensureValuesIsMutable();
              values_.addInt(v);
              break;
            }

            case 74: {
              // Packed form: the length prefix bounds a sub-stream through pushLimit, and values
              // are read until it is used up. popLimit then restores the outer limit so reading
              // continues after the list.
              int length = input.readRawVarint32();
              int limit = input.pushLimit(length);
              ensureValuesIsMutable();
              while (input.getBytesUntilLimit() > 0) {
                values_.addInt(input.readInt32());
              }
              input.popLimit(limit);
              break;
            }

            case 80: {
              batteryLevel_ = input.readInt32();
              bitField0_ |= 0x00000200;
              break;
            }

            case 90: {
              modelId_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000400;
              break;
            }

            case 96: {
              bleState_ = input.readEnum();
              bitField0_ |= 0x00000800;
              break;
            }

            // Unrecognized tags are kept as unknown fields. parseUnknownField returns false on an
            // end-group tag, which ends this message.
            default:
              if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                done = true;
              }
              break;
          }
        }
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        // Rethrows the underlying IOException when the parse error wraps one.
        throw e.unwrapIOException();
      } finally {
        // Runs even after an exception, so a parent builder learns of the fields merged so far.
        onChanged();
      }
      return this;
    }

    @Override
    public final Builder mergeFrom(Message other) {
      if (other instanceof DeviceInfo) {
        return mergeFields((DeviceInfo)other);
      }
      super.mergeFrom(other);
      return this;
    }
    /**
     * Overwrites a field only when other's value is non-zero or non-empty, so a merge never resets
     * a field to its default; the values list is appended instead. Merging the default instance
     * changes nothing.
     */
    public final Builder mergeFields(DeviceInfo other) {
      if (other == DeviceInfo.DEFAULT_INSTANCE) return this;
      if (other.version_ != 0) {
        setVersion(other.version_);
      }
      if (!other.getSerialNumber().isEmpty()) {
        // Copies the raw reference, which may still be an undecoded ByteString.
        serialNumber_ = other.serialNumber_;

        bitField0_ |= 0x00000002;
        onChanged();
      }
      if (!other.getFirmware().isEmpty()) {
        firmware_ = other.firmware_;

        bitField0_ |= 0x00000004;
        onChanged();
      }
      if (!other.getLabel().isEmpty()) {
        label_ = other.label_;

        bitField0_ |= 0x00000008;
        onChanged();
      }
      if (other.status_ != 0) {
        status_ = other.status_;
        bitField0_ |= 0x00000010;
        onChanged();
      }
      if (other.accountType_ != 0) {
        accountType_ = other.accountType_;
        bitField0_ |= 0x00000020;
        onChanged();
      }
      if (other.enabled_) {
        setEnabled(other.enabled_);
      }
      if (other.interval_ != 0) {
        setInterval(other.interval_);
      }

      // If this list is empty, other's list is shared and the mutable bit cleared, so the next add
      // copies it first. Otherwise other's values are appended after this builder's; for example,
      // [1] merged with [2, 3] gives [1, 2, 3].
      if (!other.values_.isEmpty()) {
        if (values_.isEmpty()) {
          values_ = other.values_;
          bitField0_ = (bitField0_ & ~0x00000100);
        } else {
          ensureValuesIsMutable();
          values_.addAll(other.values_);
        }
        onChanged();
      }

      if (other.batteryLevel_ != 0) {
        setBatteryLevel(other.batteryLevel_);
      }
      if (!other.getModelId().isEmpty()) {
        modelId_ = other.modelId_;

        bitField0_ |= 0x00000400;
        onChanged();
      }
      if (other.bleState_ != 0) {
        bleState_ = other.bleState_;
        bitField0_ |= 0x00000800;
        onChanged();
      }
      this.mergeUnknownFields(other.getUnknownFields());
      onChanged();
      return this;
    }

    /**
     * Copy-on-write guard: copies the list once, then sets bit 0x100 so later adds reuse that copy
     * until buildPartial hands the list to a message.
     */
    public final void ensureValuesIsMutable() {
      if (!((bitField0_ & 0x00000100) != 0)) {
        values_ = DeviceInfo.mutableValuesCopy(values_);
        bitField0_ |= 0x00000100;
      }
    }

    /**
     * Stores the enum's number; a null constant throws NullPointerException before any state
     * changes.
     */
    public final Builder setStatus(Status value) {
      if (value == null) {
        throw new NullPointerException();
      }
      bitField0_ |= 0x00000010;
      status_ = value.getNumber();
      onChanged();
      return this;
    }

    public final Builder setAccountType(AccountType value) {
      if (value == null) {
        throw new NullPointerException();
      }
      bitField0_ |= 0x00000020;
      accountType_ = value.getNumber();
      onChanged();
      return this;
    }

    public final Builder setEnabled(boolean value) {

      enabled_ = value;
      bitField0_ |= 0x00000040;
      onChanged();
      return this;
    }

    public final Builder setInterval(int value) {

      interval_ = value;
      bitField0_ |= 0x00000080;
      onChanged();
      return this;
    }
    /**
     * Null is rejected. An empty string is accepted and is later omitted from the output.
     */
    public final Builder setLabel(
        java.lang.String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  label_ = value;
      bitField0_ |= 0x00000008;
      onChanged();
      return this;
    }

    public final Builder setSerialNumber(
        java.lang.String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  serialNumber_ = value;
      bitField0_ |= 0x00000002;
      onChanged();
      return this;
    }
    public final Builder setFirmware(
        java.lang.String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  firmware_ = value;
      bitField0_ |= 0x00000004;
      onChanged();
      return this;
    }
    public final Builder setVersion(int value) {

      version_ = value;
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }

    public final Builder setBatteryLevel(int value) {

      batteryLevel_ = value;
      bitField0_ |= 0x00000200;
      onChanged();
      return this;
    }

    public final Builder setModelId(
        java.lang.String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  modelId_ = value;
      bitField0_ |= 0x00000400;
      onChanged();
      return this;
    }

    public final Builder setBleState(BLEState value) {
      if (value == null) {
        throw new NullPointerException();
      }
      bitField0_ |= 0x00000800;
      bleState_ = value.getNumber();
      onChanged();
      return this;
    }

    /**
     * Appends each element of values after the current ones, copying the list first if it is
     * shared.
     */
    public final Builder addAllValues(Iterable<? extends Integer> values) {
      ensureValuesIsMutable();
      AbstractMessageLite.Builder.addAll(values, values_);
      onChanged();
      return this;
    }

    /**
     * A newly built message starts with memoizedIsInitialized at -1, so the check passes and this
     * behaves like buildPartial.
     */
    @Override
    public final DeviceInfo build() {
      DeviceInfo result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public final DeviceInfo buildPartial() {
      DeviceInfo result = new DeviceInfo(this);
      // The list is frozen and passes to the message. Clearing bit 0x100 makes the builder copy
      // before its next change, so later edits don't reach the built message.
      if (((bitField0_ & 0x00000100) != 0)) {
        values_.makeImmutable();
        bitField0_ = (bitField0_ & ~0x00000100);
      }
      result.values_ = values_;
      int from_bitField0_ = bitField0_;
      // Fields without a set bit keep the message's field-initializer defaults.
      if (from_bitField0_ != 0) {
        if (((from_bitField0_ & 0x00000001) != 0)) {
          result.version_ = version_;
        }
        if (((from_bitField0_ & 0x00000002) != 0)) {
          result.serialNumber_ = serialNumber_;
        }
        if (((from_bitField0_ & 0x00000004) != 0)) {
          result.firmware_ = firmware_;
        }
        if (((from_bitField0_ & 0x00000008) != 0)) {
          result.label_ = label_;
        }
        if (((from_bitField0_ & 0x00000010) != 0)) {
          result.status_ = status_;
        }
        if (((from_bitField0_ & 0x00000020) != 0)) {
          result.accountType_ = accountType_;
        }
        if (((from_bitField0_ & 0x00000040) != 0)) {
          result.enabled_ = enabled_;
        }
        if (((from_bitField0_ & 0x00000080) != 0)) {
          result.interval_ = interval_;
        }
        if (((from_bitField0_ & 0x00000200) != 0)) {
          result.batteryLevel_ = batteryLevel_;
        }
        if (((from_bitField0_ & 0x00000400) != 0)) {
          result.modelId_ = modelId_;
        }
        if (((from_bitField0_ & 0x00000800) != 0)) {
          result.bleState_ = bleState_;
        }
      }
      onBuilt();
      return result;
    }

    @Override

    public final Builder clear() {
      super.clear();
      // Clears every presence bit, including the list's mutable bit, then resets each field,
      // returning the list to the shared empty list.
      bitField0_ = (bitField0_ & ~0x00000001);
      bitField0_ = (bitField0_ & ~0x00000002);
      bitField0_ = (bitField0_ & ~0x00000004);
      bitField0_ = (bitField0_ & ~0x00000008);
      bitField0_ = (bitField0_ & ~0x00000010);
      bitField0_ = (bitField0_ & ~0x00000020);
      bitField0_ = (bitField0_ & ~0x00000040);
      bitField0_ = (bitField0_ & ~0x00000080);
      bitField0_ = (bitField0_ & ~0x00000100);
      bitField0_ = (bitField0_ & ~0x00000200);
      bitField0_ = (bitField0_ & ~0x00000400);
      bitField0_ = (bitField0_ & ~0x00000800);
      version_ = 0;
      serialNumber_ = "";
      firmware_ = "";
      label_ = "";
      status_ = 0;
      accountType_ = 0;
      enabled_ = false;
      interval_ = 0;
      values_ = DeviceInfo.clearedValuesList();
      batteryLevel_ = 0;
      modelId_ = "";
      bleState_ = 0;
      return this;
    }
  }
}
