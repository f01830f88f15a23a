package com.oplus.pantaconnect.sdk.timesync;

import com.google.protobuf.DescriptorProtos.DescriptorProto;
import com.google.protobuf.DescriptorProtos.FieldDescriptorProto;
import com.google.protobuf.DescriptorProtos.FileDescriptorProto;
import com.google.protobuf.Descriptors;
import com.google.protobuf.GeneratedMessageV3;

/**
 * Outer class of the time sync protocol: the descriptor of {@link Offset}, built from the fields its
 * message declares ({@code int64 wallTimeOffset = 1; bootTimeOffset = 2; rttTime = 3; deviation = 4}).
 */
public final class Timesync {

    private static final Descriptors.FileDescriptor descriptor;
    static final Descriptors.Descriptor internal_static_com_oplus_pantaconnect_sdk_timesync_Offset_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_com_oplus_pantaconnect_sdk_timesync_Offset_fieldAccessorTable;

    private Timesync() {
    }

    private static FieldDescriptorProto int64Field(String name, int number) {
        return FieldDescriptorProto.newBuilder().setName(name).setNumber(number).setJsonName(name)
                .setLabel(FieldDescriptorProto.Label.LABEL_OPTIONAL)
                .setType(FieldDescriptorProto.Type.TYPE_INT64).build();
    }

    static {
        FileDescriptorProto file = FileDescriptorProto.newBuilder()
                .setName("timesync.proto")
                .setPackage("com.oplus.pantaconnect.sdk.timesync")
                .setSyntax("proto3")
                .addMessageType(DescriptorProto.newBuilder().setName("Offset")
                        .addField(int64Field("wallTimeOffset", 1))
                        .addField(int64Field("bootTimeOffset", 2))
                        .addField(int64Field("rttTime", 3))
                        .addField(int64Field("deviation", 4)))
                .build();
        try {
            descriptor = Descriptors.FileDescriptor.buildFrom(file, new Descriptors.FileDescriptor[0]);
        } catch (Descriptors.DescriptorValidationException e) {
            throw new ExceptionInInitializerError(e);
        }
        internal_static_com_oplus_pantaconnect_sdk_timesync_Offset_descriptor = descriptor.getMessageTypes().get(0);
        internal_static_com_oplus_pantaconnect_sdk_timesync_Offset_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
                internal_static_com_oplus_pantaconnect_sdk_timesync_Offset_descriptor,
                new String[]{"WallTimeOffset", "BootTimeOffset", "RttTime", "Deviation"});
    }
}
