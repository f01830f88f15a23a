/*
 * Lists download states, each with an int code that records store; valueOf maps a code back to its
 * state.
 */
package com.fenrenia.oaps.api.download;

public enum DownloadStatus {
    UNINITIALIZED(-1),
    STARTED(0),
    PREPARE(1),
    PAUSED(2),
    FINISHED(3),
    INSTALLING(4),
    INSTALLED(5),
    FAILED(8),
    UPDATE(11),
    RESERVED(12);
    
    private int index;

    /**
     * Codes with no state, such as 6, 7, 9 or 10, map to UNINITIALIZED, the same as -1. Example:
     * valueOf(11) returns UPDATE, while valueOf(7) returns UNINITIALIZED.
     */
    public static DownloadStatus valueOf(int index) {
        if (index == 8) {
            return FAILED;
        }
        if (index == 11) {
            return UPDATE;
        }
        if (index == 12) {
            return RESERVED;
        }
        switch (index) {
            case -1:
                return UNINITIALIZED;
            case 0:
                return STARTED;
            case 1:
                return PREPARE;
            case 2:
                return PAUSED;
            case 3:
                return FINISHED;
            case 4:
                return INSTALLING;
            case 5:
                return INSTALLED;
            default:
                return UNINITIALIZED;
        }
    }

    private DownloadStatus(int index) {
        this.index = index;
    }

    public int index() {
        return this.index;
    }
}
