package com.oplus.interconnect.share;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;


/**
 * Continues a share with the given data. A protobuf-lite message of the share service's protocol.
 */
public final class ResumeShareParams extends GeneratedMessageLite<ResumeShareParams, ResumeShareParams.Builder> implements MessageLiteOrBuilder {
    private InternalShareAgentClient client_;
    private InternalSharedData data_;

    private ResumeShareParams() {
    }

    public InternalShareAgentClient getClient() {
        return client_ == null ? InternalShareAgentClient.getDefaultInstance() : client_;
    }

    public InternalSharedData getData() {
        return data_ == null ? InternalSharedData.getDefaultInstance() : data_;
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static ResumeShareParams parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static ResumeShareParams getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static final class Builder extends GeneratedMessageLite.Builder<ResumeShareParams, Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        public InternalShareAgentClient getClient() {
            return instance.getClient();
        }

        public Builder setClient(InternalShareAgentClient value) {
            value.getClass();
            copyOnWrite();
            instance.client_ = value;
            return this;
        }

        public InternalSharedData getData() {
            return instance.getData();
        }

        public Builder setData(InternalSharedData value) {
            value.getClass();
            copyOnWrite();
            instance.data_ = value;
            return this;
        }

    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new ResumeShareParams();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                Object[] objects = {"client_", "data_"};
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\000\002\000\000\001\002\002\000\000\000\001\011\002\011", objects);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<ResumeShareParams> parser = PARSER;
                if (parser == null) {
                    synchronized (ResumeShareParams.class) {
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

    private static final ResumeShareParams DEFAULT_INSTANCE;
    private static volatile Parser<ResumeShareParams> PARSER;

    static {
        ResumeShareParams defaultInstance = new ResumeShareParams();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(ResumeShareParams.class, defaultInstance);
    }
}
