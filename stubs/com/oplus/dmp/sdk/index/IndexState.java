/*
 * Stand-in for part of the DMP search SDK (com.oplus.dmp.sdk, the client library of the content-index
 * service; absent from the tree): the states the service reports for an index (IndexProtocol's values).
 */
package com.oplus.dmp.sdk.index;

public enum IndexState {
    INDEX_STATE_OUT_OF_SERVICE(IndexProtocol.INDEX_STATE_OUT_OF_SERVICE),
    INDEX_STATE_NO_PERMISSION(IndexProtocol.INDEX_STATE_NO_PERMISSION),
    INDEX_STATE_BLOCKED(IndexProtocol.INDEX_STATE_BLOCKED),
    INDEX_STATE_NOT_SUPPORTED(IndexProtocol.INDEX_STATE_NOT_SUPPORTED),
    INDEX_STATE_OK(IndexProtocol.INDEX_STATE_OK),
    INDEX_STATE_CLIENT_NOT_MATCH_INDEX(IndexProtocol.INDEX_STATE_CLIENT_NOT_MATCH_INDEX),
    INDEX_STATE_INDEX_STRUCTURE_CHANGED(IndexProtocol.INDEX_STATE_INDEX_STRUCTURE_CHANGED),
    INDEX_STATE_INDEX_CORRUPTED(IndexProtocol.INDEX_STATE_INDEX_CORRUPTED),
    INDEX_STATE_INDEX_NOT_READY(IndexProtocol.INDEX_STATE_INDEX_NOT_READY);

    private final String mValue;

    IndexState(String value) {
        mValue = value;
    }

    /** The state of a protocol value, or null for an unknown one. */
    public static IndexState fromValue(String value) {
        for (IndexState state : values()) {
            if (state.mValue.equals(value)) {
                return state;
            }
        }
        return null;
    }
}
