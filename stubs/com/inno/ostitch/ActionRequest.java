package com.inno.ostitch;

/*
 * Stand-in for the phone maker's component router (com.inno.ostitch; no registry serves it): a request
 * to call the action (method) of a component by name. The wrappers reach it under several minified
 * package names (model, request, b6, stitch, ...): each of those holds a small subclass.
 */
public class ActionRequest {
    private final String componentName;
    private final String actionName;
    private final Object[] params;

    public ActionRequest(String componentName, String actionName, Object[] params) {
        this.componentName = componentName;
        this.actionName = actionName;
        this.params = params;
    }

    public String getComponentName() {
        return componentName;
    }

    public String getActionName() {
        return actionName;
    }

    /** The arguments of the action, or null when the request carries none. */
    public Object[] getParams() {
        return params;
    }

    // The wrappers read the same three values under these names too.
    public Object[] getArgs() {
        return params;
    }

    public String getModuleName() {
        return componentName;
    }

    public String getClassName() {
        return componentName;
    }

    public String getMethodName() {
        return actionName;
    }

    public String component() {
        return componentName;
    }

    public String action() {
        return actionName;
    }

    public Object[] params() {
        return params;
    }

    @Override
    public String toString() {
        return componentName + "#" + actionName;
    }

    /** Builds a request; B is the concrete builder, R the request type it builds. */
    public abstract static class BaseBuilder<B extends BaseBuilder<B, R>, R> {
        protected final String componentName;
        protected final String actionName;
        protected Object[] params;

        protected BaseBuilder(String componentName, String actionName) {
            this.componentName = componentName;
            this.actionName = actionName;
        }

        @SuppressWarnings("unchecked")
        public B param(Object... params) {
            this.params = params;
            return (B) this;
        }

        public B params(Object... params) {
            return param(params);
        }

        public B args(Object... params) {
            return param(params);
        }

        public B withArgs(Object... params) {
            return param(params);
        }

        /** A request whose only argument is the given context. */
        public B setContext(Object context) {
            return param(context);
        }

        public abstract R build();
    }

    public static class Builder extends BaseBuilder<Builder, ActionRequest> {
        public Builder(String componentName, String actionName) {
            super(componentName, actionName);
        }

        @Override
        public ActionRequest build() {
            return new ActionRequest(componentName, actionName, params);
        }
    }
}
