package com.oplus.interconnect.share;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;


/**
 * Identifies the process that registers with the share service, or the agent it found. A protobuf-lite message of the share service's protocol.
 */
public final class InternalShareAgentClient extends GeneratedMessageLite<InternalShareAgentClient, InternalShareAgentClient.Builder> implements MessageLiteOrBuilder {
    private String agentId_ = "";
    private String pkg_ = "";
    private int pid_;
    private String appName_ = "";

    private InternalShareAgentClient() {
    }

    public String getAgentId() {
        return agentId_;
    }

    public String getPkg() {
        return pkg_;
    }

    public int getPid() {
        return pid_;
    }

    public String getAppName() {
        return appName_;
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static InternalShareAgentClient parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static InternalShareAgentClient getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static final class Builder extends GeneratedMessageLite.Builder<InternalShareAgentClient, Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        public String getAgentId() {
            return instance.getAgentId();
        }

        public Builder setAgentId(String value) {
            value.getClass();
            copyOnWrite();
            instance.agentId_ = value;
            return this;
        }

        public String getPkg() {
            return instance.getPkg();
        }

        public Builder setPkg(String value) {
            value.getClass();
            copyOnWrite();
            instance.pkg_ = value;
            return this;
        }

        public int getPid() {
            return instance.getPid();
        }

        public Builder setPid(int value) {
            copyOnWrite();
            instance.pid_ = value;
            return this;
        }

        public String getAppName() {
            return instance.getAppName();
        }

        public Builder setAppName(String value) {
            value.getClass();
            copyOnWrite();
            instance.appName_ = value;
            return this;
        }

    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new InternalShareAgentClient();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                Object[] objects = {"agentId_", "pkg_", "pid_", "appName_"};
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\000\004\000\000\001\004\004\000\000\000\001\u0208\002\u0208\003\004\004\u0208", objects);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<InternalShareAgentClient> parser = PARSER;
                if (parser == null) {
                    synchronized (InternalShareAgentClient.class) {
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

    private static final InternalShareAgentClient DEFAULT_INSTANCE;
    private static volatile Parser<InternalShareAgentClient> PARSER;

    static {
        InternalShareAgentClient defaultInstance = new InternalShareAgentClient();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(InternalShareAgentClient.class, defaultInstance);
    }
}
