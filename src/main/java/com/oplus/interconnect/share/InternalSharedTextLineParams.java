package com.oplus.interconnect.share;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;


/**
 * One text line of a card. A protobuf-lite message of the share service's protocol.
 */
public final class InternalSharedTextLineParams extends GeneratedMessageLite<InternalSharedTextLineParams, InternalSharedTextLineParams.Builder> implements MessageLiteOrBuilder {
    private String lineType_ = "";
    private String content_ = "";
    private InternalThumbnailParams icon_;
    private String alignment_ = "";

    private InternalSharedTextLineParams() {
    }

    public String getLineType() {
        return lineType_;
    }

    public String getContent() {
        return content_;
    }

    public InternalThumbnailParams getIcon() {
        return icon_ == null ? InternalThumbnailParams.getDefaultInstance() : icon_;
    }

    public String getAlignment() {
        return alignment_;
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static InternalSharedTextLineParams parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static InternalSharedTextLineParams getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static final class Builder extends GeneratedMessageLite.Builder<InternalSharedTextLineParams, Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        public String getLineType() {
            return instance.getLineType();
        }

        public Builder setLineType(String value) {
            value.getClass();
            copyOnWrite();
            instance.lineType_ = value;
            return this;
        }

        public String getContent() {
            return instance.getContent();
        }

        public Builder setContent(String value) {
            value.getClass();
            copyOnWrite();
            instance.content_ = value;
            return this;
        }

        public InternalThumbnailParams getIcon() {
            return instance.getIcon();
        }

        public Builder setIcon(InternalThumbnailParams value) {
            value.getClass();
            copyOnWrite();
            instance.icon_ = value;
            return this;
        }

        public String getAlignment() {
            return instance.getAlignment();
        }

        public Builder setAlignment(String value) {
            value.getClass();
            copyOnWrite();
            instance.alignment_ = value;
            return this;
        }

    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new InternalSharedTextLineParams();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                Object[] objects = {"lineType_", "content_", "icon_", "alignment_"};
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\000\004\000\000\001\004\004\000\000\000\001\u0208\002\u0208\003\011\004\u0208", objects);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<InternalSharedTextLineParams> parser = PARSER;
                if (parser == null) {
                    synchronized (InternalSharedTextLineParams.class) {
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

    private static final InternalSharedTextLineParams DEFAULT_INSTANCE;
    private static volatile Parser<InternalSharedTextLineParams> PARSER;

    static {
        InternalSharedTextLineParams defaultInstance = new InternalSharedTextLineParams();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(InternalSharedTextLineParams.class, defaultInstance);
    }
}
