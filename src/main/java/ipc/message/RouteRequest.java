/*
 * Carries the context, action name, bundle, component name, extra Parcelable and flags of a route
 * call. Builder collects the values one setter at a time, and build() passes them to the
 * constructor. Any value left unset stays null, and flags stay 0. actionName and bundle have no
 * getters and are read through the public fields.
 */
package ipc.message;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

public class RouteRequest {
    public Context context;
    public String actionName;
    public Bundle bundle;
    public int flags;
    public String componentName;
    public Parcelable extra;

    /**
     * The parameter order differs from the field order. build() passes the arguments in this
     * constructor order, so a reordering must be made in both places.
     */
    public RouteRequest(Context context, String actionName, Bundle bundle, String componentName, Parcelable extra, int flags) {
        this.context = context;
        this.actionName = actionName;
        this.bundle = bundle;
        this.componentName = componentName;
        this.extra = extra;
        this.flags = flags;
    }

    public Context getContext() {
        return context;
    }

    public int getFlags() {
        return flags;
    }

    public String getComponentName() {
        return componentName;
    }

    public Parcelable getExtra() {
        return extra;
    }

    /**
     * Each setter returns the same Builder for chaining. Each build() call creates a new
     * RouteRequest that holds the same context, bundle and extra references, not copies of them.
     */
    public static class Builder {
        public String actionName;
        public Bundle bundle;
        public int flags;
        public Context context;
        public String componentName;
        public Parcelable extra;

        public RouteRequest build() {
            return new RouteRequest(context, actionName, bundle, componentName, extra, flags);
        }

        public Builder setActionName(String actionName) {
            this.actionName = actionName;
            return this;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setBundle(Bundle bundle) {
            this.bundle = bundle;
            return this;
        }

        public Builder setFlags(int flags) {
            this.flags = flags;
            return this;
        }

        public Builder setComponentName(String componentName) {
            this.componentName = componentName;
            return this;
        }

        public Builder setExtra(Parcelable extra) {
            this.extra = extra;
            return this;
        }
    }
}
