/*
 * Immutable value holding two flags, whether the small window is shown and whether it is portrait,
 * with equals and hashCode both built from the two flags.
 */
package app.fold;

/**
 * 小窗布局属性
 */
public final class ZoomWindowConfig implements FoldConfig {
    /**
     * 是否显示小窗
     */
    public final boolean windowShow;

    /**
     * 是否是竖屏小窗
     */
    public final boolean windowPortrait;

    public ZoomWindowConfig(boolean windowShow, boolean windowPortrait) {
        this.windowShow = windowShow;
        this.windowPortrait = windowPortrait;
    }

    /**
     * Only windowShow has an accessor; windowPortrait is read from its public field.
     */
    public final boolean getWindowShow() {
        return this.windowShow;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // instanceof also rejects null.
        if (!(obj instanceof ZoomWindowConfig)) {
            return false;
        }
        ZoomWindowConfig zoomWindowConfig = (ZoomWindowConfig) obj;
        if (this.windowShow != zoomWindowConfig.windowShow) {
            return false;
        }
        return this.windowPortrait == zoomWindowConfig.windowPortrait;
    }

    @Override
    public int hashCode() {
        int hashCode = Boolean.hashCode(windowShow);
        // 31 times the hash of windowShow plus the hash of windowPortrait; with both true that is
        // 31 × 1231 + 1231 = 39392.
        return (hashCode * 31) + Boolean.hashCode(windowPortrait);
    }

    @Override
    public String toString() {
        return "ZoomWindowConfig(windowShow=" + windowShow + ", windowPortrait=" + windowPortrait + ")";
    }
}
