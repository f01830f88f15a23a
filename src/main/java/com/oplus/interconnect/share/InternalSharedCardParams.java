package com.oplus.interconnect.share;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MapEntryLite;
import com.google.protobuf.MapFieldLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.WireFormat;

import java.util.Collections;
import java.util.Map;

/**
 * The card shown on the receiving device. A protobuf-lite message of the share service's protocol.
 */
public final class InternalSharedCardParams extends GeneratedMessageLite<InternalSharedCardParams, InternalSharedCardParams.Builder> implements MessageLiteOrBuilder {
    private String type_ = "";
    private String title_ = "";
    private String description_ = "";
    private MapFieldLite<String, String> extras_ = MapFieldLite.emptyMapField();
    private InternalSharedButtonParams buttonParams_;
    private InternalSharedThumbnailParams thumbnailContentParams_;
    private InternalSharedCardContentParams cardContentParams_;
    private String titleAlignment_ = "";

    private InternalSharedCardParams() {
    }

    public String getType() {
        return type_;
    }

    public String getTitle() {
        return title_;
    }

    public String getDescription() {
        return description_;
    }

    public Map<String, String> getExtrasMap() {
        return Collections.unmodifiableMap(extras_);
    }

    private static final class ExtrasDefaultEntryHolder {
        static final MapEntryLite<String, String> DEFAULT_ENTRY = MapEntryLite.newDefaultInstance(
            WireFormat.FieldType.STRING, "", WireFormat.FieldType.STRING, "");
    }

    public InternalSharedButtonParams getButtonParams() {
        return buttonParams_ == null ? InternalSharedButtonParams.getDefaultInstance() : buttonParams_;
    }

    public InternalSharedThumbnailParams getThumbnailContentParams() {
        return thumbnailContentParams_ == null ? InternalSharedThumbnailParams.getDefaultInstance() : thumbnailContentParams_;
    }

    public InternalSharedCardContentParams getCardContentParams() {
        return cardContentParams_ == null ? InternalSharedCardContentParams.getDefaultInstance() : cardContentParams_;
    }

    public String getTitleAlignment() {
        return titleAlignment_;
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static InternalSharedCardParams parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static InternalSharedCardParams getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static final class Builder extends GeneratedMessageLite.Builder<InternalSharedCardParams, Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        public String getType() {
            return instance.getType();
        }

        public Builder setType(String value) {
            value.getClass();
            copyOnWrite();
            instance.type_ = value;
            return this;
        }

        public String getTitle() {
            return instance.getTitle();
        }

        public Builder setTitle(String value) {
            value.getClass();
            copyOnWrite();
            instance.title_ = value;
            return this;
        }

        public String getDescription() {
            return instance.getDescription();
        }

        public Builder setDescription(String value) {
            value.getClass();
            copyOnWrite();
            instance.description_ = value;
            return this;
        }

        public Builder putAllExtras(Map<String, String> values) {
            copyOnWrite();
            if (!instance.extras_.isMutable()) {
                instance.extras_ = instance.extras_.mutableCopy();
            }
            instance.extras_.putAll(values);
            return this;
        }

        public InternalSharedButtonParams getButtonParams() {
            return instance.getButtonParams();
        }

        public Builder setButtonParams(InternalSharedButtonParams value) {
            value.getClass();
            copyOnWrite();
            instance.buttonParams_ = value;
            return this;
        }

        public InternalSharedThumbnailParams getThumbnailContentParams() {
            return instance.getThumbnailContentParams();
        }

        public Builder setThumbnailContentParams(InternalSharedThumbnailParams value) {
            value.getClass();
            copyOnWrite();
            instance.thumbnailContentParams_ = value;
            return this;
        }

        public InternalSharedCardContentParams getCardContentParams() {
            return instance.getCardContentParams();
        }

        public Builder setCardContentParams(InternalSharedCardContentParams value) {
            value.getClass();
            copyOnWrite();
            instance.cardContentParams_ = value;
            return this;
        }

        public String getTitleAlignment() {
            return instance.getTitleAlignment();
        }

        public Builder setTitleAlignment(String value) {
            value.getClass();
            copyOnWrite();
            instance.titleAlignment_ = value;
            return this;
        }

    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new InternalSharedCardParams();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                Object[] objects = {"type_", "title_", "description_", "extras_", ExtrasDefaultEntryHolder.DEFAULT_ENTRY, "buttonParams_", "thumbnailContentParams_", "cardContentParams_", "titleAlignment_"};
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\000\010\000\000\001\010\010\001\000\000\001\u0208\002\u0208\003\u0208\004\062\005\011\006\011\007\011\010\u0208", objects);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<InternalSharedCardParams> parser = PARSER;
                if (parser == null) {
                    synchronized (InternalSharedCardParams.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            case GET_MEMOIZED_IS_INITIALIZED:
                return (byte) 1;
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }

    private static final InternalSharedCardParams DEFAULT_INSTANCE;
    private static volatile Parser<InternalSharedCardParams> PARSER;

    static {
        InternalSharedCardParams defaultInstance = new InternalSharedCardParams();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(InternalSharedCardParams.class, defaultInstance);
    }
}
