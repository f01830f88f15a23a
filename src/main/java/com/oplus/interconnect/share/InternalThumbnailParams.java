package com.oplus.interconnect.share;

import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;


/**
 * One thumbnail: its bytes or uri and its template. A protobuf-lite message of the share service's protocol.
 */
public final class InternalThumbnailParams extends GeneratedMessageLite<InternalThumbnailParams, InternalThumbnailParams.Builder> implements MessageLiteOrBuilder {
    private ByteString bytesIcon_ = ByteString.EMPTY;
    private String uriIcon_ = "";
    private String template_ = "";

    private InternalThumbnailParams() {
    }

    public ByteString getBytesIcon() {
        return bytesIcon_;
    }

    public String getUriIcon() {
        return uriIcon_;
    }

    public String getTemplate() {
        return template_;
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static InternalThumbnailParams parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static InternalThumbnailParams getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static final class Builder extends GeneratedMessageLite.Builder<InternalThumbnailParams, Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        public ByteString getBytesIcon() {
            return instance.getBytesIcon();
        }

        public Builder setBytesIcon(ByteString value) {
            value.getClass();
            copyOnWrite();
            instance.bytesIcon_ = value;
            return this;
        }

        public String getUriIcon() {
            return instance.getUriIcon();
        }

        public Builder setUriIcon(String value) {
            value.getClass();
            copyOnWrite();
            instance.uriIcon_ = value;
            return this;
        }

        public String getTemplate() {
            return instance.getTemplate();
        }

        public Builder setTemplate(String value) {
            value.getClass();
            copyOnWrite();
            instance.template_ = value;
            return this;
        }

    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new InternalThumbnailParams();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                Object[] objects = {"bytesIcon_", "uriIcon_", "template_"};
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\000\003\000\000\001\003\003\000\000\000\001\012\002\u0208\003\u0208", objects);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<InternalThumbnailParams> parser = PARSER;
                if (parser == null) {
                    synchronized (InternalThumbnailParams.class) {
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

    private static final InternalThumbnailParams DEFAULT_INSTANCE;
    private static volatile Parser<InternalThumbnailParams> PARSER;

    static {
        InternalThumbnailParams defaultInstance = new InternalThumbnailParams();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(InternalThumbnailParams.class, defaultInstance);
    }
}
