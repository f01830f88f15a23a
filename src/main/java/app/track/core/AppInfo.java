/*
 * Holds an app's package name, version name, display label, flags and type. It is built either
 * with the no-arg constructor, whose strings start empty, or through AppInfoBuilder. equals is not
 * overridden, so two instances compare equal only when they are the same object.
 */
package app.track.core;

public class AppInfo {

    /**
     * One shared instance that marks missing data. Its setters are public, so changing it changes
     * it for every holder of EMPTY.
     */
    public static final AppInfo EMPTY = new AppInfo();

    public int flags;

    public String appName = "";

    public String packageName = "";

    public String versionName = "";

    public int type;

    public int getFlags() {
        return flags;
    }

    public int getType() {
        return type;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public AppInfo() {
    }

    /**
     * Copies the builder's values as they stand. Strings never set on the builder stay null here
     * rather than empty, and flags and type stay 0 because the builder has no setters for them.
     */
    private AppInfo(AppInfoBuilder appInfoBuilder) {
        flags = appInfoBuilder.flags;
        packageName = appInfoBuilder.packageName;
        versionName = appInfoBuilder.versionName;
        appName = appInfoBuilder.appName;
        type = appInfoBuilder.type;
    }

    public static class AppInfoBuilder {
        public int flags = 0;
        public String packageName;
        public String versionName;
        public String appName;
        public int type;

        public AppInfoBuilder() {
        }

        public AppInfoBuilder withAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public AppInfoBuilder withPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public AppInfoBuilder withVersionName(String versionName) {
            this.versionName = versionName;
            return this;
        }

        public AppInfo build() {
            return new AppInfo(this);
        }
    }
}
