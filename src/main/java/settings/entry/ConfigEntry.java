package settings.entry;

import app.base.BaseFileBean;

public final class ConfigEntry extends BaseFileBean {
    /**
     * Boxed, so the timestamp stays null until set. enabled defaults to false.
     */
    public Long timestamp;
    public boolean enabled;

    public final Long getTimestamp() {
        return this.timestamp;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final void setTimestamp(Long l) {
        this.timestamp = l;
    }

    public final void setEnabled(boolean z) {
        this.enabled = z;
    }
}
