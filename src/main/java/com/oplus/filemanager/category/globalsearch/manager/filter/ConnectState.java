/*
 * Holds four mutable boolean flags, one each for dfm, otg, sdcard and remote PC, with getters and
 * setters. Copies come from the constructor-backed copy methods: the no-argument copy repeats all
 * four flags, the four-argument copy takes new values, and the static copy picks per flag between
 * the given value and the source's value by a bit mask. Equality and hashing read all four flags,
 * so the setters change both.
 */
package com.oplus.filemanager.category.globalsearch.manager.filter;

public final class ConnectState {
    public boolean hasDfm;
    public boolean hasOtg;
    public boolean hasRemotePC;
    public boolean hasSdcard;

    /**
     * Parameter order is dfm, otg, sdcard, remotePC, which differs from the field declaration
     * order, so positional calls must follow this order.
     */
    public ConnectState(boolean hasDfm, boolean hasOtg, boolean hasSdcard, boolean hasRemotePC) {
        this.hasDfm = hasDfm;
        this.hasOtg = hasOtg;
        this.hasSdcard = hasSdcard;
        this.hasRemotePC = hasRemotePC;
    }

    /**
     * Each set bit in i replaces the matching argument with the source's current flag: 1 dfm, 2
     * otg, 4 sdcard, 8 remotePC. For example, i = 5 keeps dfm and sdcard from connectState and
     * takes otg and remotePC from the arguments; i = 0 uses all four arguments. The result is
     * always a new instance.
     */
    public static ConnectState copy(ConnectState connectState, boolean hasDfm, boolean hasOtg, boolean hasSdcard, boolean hasRemotePC, int i, Object obj) {
        if ((i & 1) != 0) {
            hasDfm = connectState.hasDfm;
        }
        if ((i & 2) != 0) {
            hasOtg = connectState.hasOtg;
        }
        if ((i & 4) != 0) {
            hasSdcard = connectState.hasSdcard;
        }
        if ((i & 8) != 0) {
            hasRemotePC = connectState.hasRemotePC;
        }
        return connectState.copy(hasDfm, hasOtg, hasSdcard, hasRemotePC);
    }

    /** A copy with the same four flags. */
    public final ConnectState copy() {
        return copy(hasDfm, hasOtg, hasSdcard, hasRemotePC);
    }

    public final ConnectState copy(boolean hasDfm, boolean hasOtg, boolean hasSdcard, boolean hasRemotePC) {
        return new ConnectState(hasDfm, hasOtg, hasSdcard, hasRemotePC);
    }

    public final boolean getHasDfm() {
        return this.hasDfm;
    }

    public final boolean getHasOtg() {
        return this.hasOtg;
    }

    public final boolean getHasRemotePC() {
        return this.hasRemotePC;
    }

    public final boolean getHasSdcard() {
        return this.hasSdcard;
    }

    public final void setHasDfm(boolean hasDfm) {
        this.hasDfm = hasDfm;
    }

    public final void setHasOtg(boolean hasOtg) {
        this.hasOtg = hasOtg;
    }

    public final void setHasRemotePC(boolean hasRemotePC) {
        this.hasRemotePC = hasRemotePC;
    }

    public final void setHasSdcard(boolean hasSdcard) {
        this.hasSdcard = hasSdcard;
    }

    /**
     * An instance stored in a hash-based collection must not have its flags changed through the
     * setters while stored, since that changes what equals and hashCode return.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ConnectState)) {
            return false;
        }
        ConnectState that = (ConnectState) other;
        if (this.hasDfm != that.hasDfm) {
            return false;
        }
        if (this.hasOtg != that.hasOtg) {
            return false;
        }
        if (this.hasSdcard != that.hasSdcard) {
            return false;
        }
        if (this.hasRemotePC != that.hasRemotePC) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the flags in constructor order with multiplier 31.
        return ((((Boolean.hashCode(this.hasDfm) * 31 + Boolean.hashCode(this.hasOtg)) * 31) + Boolean.hashCode(this.hasSdcard)) * 31) + Boolean.hashCode(this.hasRemotePC);
    }

    @Override
    public String toString() {
        return "ConnectState(hasDfm=" + this.hasDfm + ", hasOtg=" + this.hasOtg + ", hasSdcard=" + this.hasSdcard + ", hasRemotePC=" + this.hasRemotePC + ')';
    }
}
