package com.oplus.interconnect.share;

import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;


/**
 * One shared item: its MIME type, text content, uri and extra bytes. A protobuf-lite message of the share service's protocol.
 */
public final class InternalSharedRecord extends GeneratedMessageLite<InternalSharedRecord, InternalSharedRecord.Builder> implements InternalSharedRecordOrBuilder {
    private String type_ = "";
    private String content_ = "";
    private String uri_ = "";
    private ByteString extras_ = ByteString.EMPTY;

    private InternalSharedRecord() {
    }

    public String getType() {
        return type_;
    }

    public String getContent() {
        return content_;
    }

    public String getUri() {
        return uri_;
    }

    public ByteString getExtras() {
        return extras_;
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static InternalSharedRecord parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static InternalSharedRecord getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static final class Builder extends GeneratedMessageLite.Builder<InternalSharedRecord, Builder> implements MessageLiteOrBuilder {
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

        public String getContent() {
            return instance.getContent();
        }

        public Builder setContent(String value) {
            value.getClass();
            copyOnWrite();
            instance.content_ = value;
            return this;
        }

        public String getUri() {
            return instance.getUri();
        }

        public Builder setUri(String value) {
            value.getClass();
            copyOnWrite();
            instance.uri_ = value;
            return this;
        }

        public ByteString getExtras() {
            return instance.getExtras();
        }

        public Builder setExtras(ByteString value) {
            value.getClass();
            copyOnWrite();
            instance.extras_ = value;
            return this;
        }

    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new InternalSharedRecord();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                Object[] objects = {"type_", "content_", "uri_", "extras_"};
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\000\004\000\000\001\004\004\000\000\000\001\u0208\002\u0208\003\u0208\004\012", objects);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<InternalSharedRecord> parser = PARSER;
                if (parser == null) {
                    synchronized (InternalSharedRecord.class) {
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

    private static final InternalSharedRecord DEFAULT_INSTANCE;
    private static volatile Parser<InternalSharedRecord> PARSER;

    static {
        InternalSharedRecord defaultInstance = new InternalSharedRecord();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(InternalSharedRecord.class, defaultInstance);
    }
}
