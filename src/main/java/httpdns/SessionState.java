/*
 * Holds an active flag, a pending flag and a label for one session, with plain accessors; the
 * fields are public too, so they can be changed without the setters.
 */
package httpdns;

/**
 * 会话状态
 */
public final class SessionState {
    public boolean active;
    public boolean pending;
    public String label;

    public final String getLabel() {
        return this.label;
    }

    public final boolean isActive() {
        return this.active;
    }

    public final boolean isPending() {
        return this.pending;
    }

    /**
     * Returns all three fields to their Java defaults, false and null.
     */
    public final void reset() {
        this.active = false;
        this.pending = false;
        this.label = null;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    public final void setPending(boolean pending) {
        this.pending = pending;
    }
}
