package com.heytap.epona;

/*
 * Stand-in for the request of the phone maker's IPC framework (Epona; no registry serves it; minified
 * names kept as the code calls them). It works in this process only: providers and channels are
 * registered and looked up here, and a call runs through the interceptors to its provider.
 */
import android.os.Bundle;

public class Request {
    private final String componentName;
    private final String actionName;
    private Bundle bundle = new Bundle();

    Request(String componentName, String actionName) {
        this.componentName = componentName;
        this.actionName = actionName;
    }

    public String getComponentName() {
        return componentName;
    }

    public String getActionName() {
        return actionName;
    }

    public Bundle getBundle() {
        return bundle;
    }

    /** Sets the arguments. */
    public void f(Bundle bundle) {
        this.bundle = bundle == null ? new Bundle() : bundle;
    }

    /** The builder: c sets the component, b the action, a builds. */
    public static class b_2 {
        private String componentName;
        private String actionName;

        public b_2 c(String componentName) {
            this.componentName = componentName;
            return this;
        }

        public b_2 b(String actionName) {
            this.actionName = actionName;
            return this;
        }

        public Request a() {
            return new Request(componentName, actionName);
        }
    }
}
