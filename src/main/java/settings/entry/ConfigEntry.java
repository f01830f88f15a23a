package settings.entry;

import app.base.BaseFileBean;

public final class ConfigEntry extends BaseFileBean {
    /**
     * The entry's id is the bean's timestamp. enabled defaults to false.
     */
    public boolean enabled;

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final void setEnabled(boolean z) {
        this.enabled = z;
    }
}
