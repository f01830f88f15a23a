/*
 * Stand-in for part of the DMP search SDK (com.oplus.dmp.sdk, the client library of the content-index
 * service; absent from the tree): the data types of index fields, known by their wire names.
 */
package com.oplus.dmp.sdk.index.config;

public enum DataType {
    DATA_TYPE_BOOL("bool"),
    DATA_TYPE_BYTE("byte"),
    DATA_TYPE_SHORT("short"),
    DATA_TYPE_INT("int"),
    DATA_TYPE_LONG("long"),
    DATA_TYPE_FLOAT("float"),
    DATA_TYPE_DOUBLE("double"),
    DATA_TYPE_BYTES("bytes"),
    DATA_TYPE_STRING("string"),
    DATA_TYPE_ENUM_STRING("enum_string");

    private final String mName;

    DataType(String name) {
        mName = name;
    }

    /** The type of a wire name, or null for an unknown one. */
    public static DataType fromValue(String name) {
        for (DataType type : values()) {
            if (type.mName.equals(name)) {
                return type;
            }
        }
        return null;
    }

    public String getName() {
        return mName;
    }
}
